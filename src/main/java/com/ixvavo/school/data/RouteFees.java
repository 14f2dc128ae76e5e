/*
 * One route charge, which Gson reads as a whole-number fareAmount.
 */
package com.ixvavo.school.data;

public class RouteFees {
    private int fareAmount;

    public int getFareAmount() {
        return fareAmount;
    }
}
