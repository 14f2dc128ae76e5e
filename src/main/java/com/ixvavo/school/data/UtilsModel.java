/*
 * Body of getUtils, whose single object sits under the utils key.
 */
package com.ixvavo.school.data;

public class UtilsModel {
    private Utils utils;

    public Utils getUtils() {
        return utils;
    }
}
