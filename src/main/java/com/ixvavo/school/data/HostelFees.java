/*
 * One hostel charge, which Gson reads as a whole-number fareAmount.
 */
package com.ixvavo.school.data;

public class HostelFees {
    private int fareAmount;

    public int getFareAmount() {
        return fareAmount;
    }
}
