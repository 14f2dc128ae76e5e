/*
 * School details and payment key from getUtils, nested under utils in UtilsModel. Every field is a
 * string, and Gson leaves it null when its key is missing.
 */
package com.ixvavo.school.data;

public class Utils {
    private String schoolName;
    private String description;
    private String email;
    private String mobile;
    private String paymentKey;

    public String getSchoolName() {
        return schoolName;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPaymentKey() {
        return paymentKey;
    }
}
