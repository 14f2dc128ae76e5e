/*
 * Body of getReceiptNo. Gson needs the JSON key spelled exactly receiptId.
 */
package com.ixvavo.school.api;

public class ReceiptNoModel {
    private int receiptId;

    public int getReceiptId() {
        return receiptId;
    }
}
