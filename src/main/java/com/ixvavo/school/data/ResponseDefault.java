/*
 * Reply to sendFees. Only its message string is read from the body.
 */
package com.ixvavo.school.data;

public class ResponseDefault {
    private String message;

    public String getMessage() {
        return message;
    }
}
