/*
 * One fee line. The same class serves the rows of FeesModel's studentFees and the rows nested in
 * each StudentFeeBalance. Gson fills every field from the JSON key of the same spelling, so
 * assigned_discount and master_Id need exactly those keys, and a missing key leaves 0, false or
 * null. Only paid, fined, paidAmount and deductedAmount have setters, so those four are the only
 * fields that code can change after parsing.
 */
package com.ixvavo.school.data;

public class StudentFee {
    private String name;
    private String type;
    private String code;
    /**
     * Amount is the only fractional money field. fineAmount, paidAmount and deductedAmount are
     * int, so arithmetic that mixes them with amount is done in double.
     */
    private double amount;
    private int miscellaneous;
    private int fineAmount;
    private String dueDate;
    private String amountDetail;
    private int assigned_discount;
    private int monthsFeeGroupId;
    private int feeGroupsId;
    private int feeGroupsFeeTypeId;
    private int master_Id;
    private int studentFeesDepositId;
    private boolean paid;
    private boolean fined;
    private int paidAmount;
    private int deductedAmount;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public double getAmount() {
        return amount;
    }

    public int getMiscellaneous() {
        return miscellaneous;
    }

    public int getFineAmount() {
        return fineAmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getAmountDetail() {
        return amountDetail;
    }

    public int getAssigned_discount() {
        return assigned_discount;
    }

    public int getMonthsFeeGroupId() {
        return monthsFeeGroupId;
    }

    public int getFeeGroupsId() {
        return feeGroupsId;
    }

    public int getFeeGroupsFeeTypeId() {
        return feeGroupsFeeTypeId;
    }

    public int getMaster_Id() {
        return master_Id;
    }

    public int getStudentFeesDepositId() {
        return studentFeesDepositId;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isFined() {
        return fined;
    }

    public int getPaidAmount() {
        return paidAmount;
    }

    public int getDeductedAmount() {
        return deductedAmount;
    }

    /**
     * Changes only this object in memory; the setter itself sends nothing to the server.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setFined(boolean fined) {
        this.fined = fined;
    }

    public void setPaidAmount(int paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setDeductedAmount(int deductedAmount) {
        this.deductedAmount = deductedAmount;
    }
}
