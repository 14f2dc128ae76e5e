/*
 * Holds the server root and the string keys that writers and readers of preferences and intent
 * extras share. schoolUrl is a mutable static that ApiClient.getClient reads again on every call,
 * so assigning it, as FakeSchoolServer.before does, redirects each client built afterwards but not
 * one already built. What gets stored is each key's string value, not the field name, and several
 * values differ from their field names in case, so code should use these constants rather than
 * retype the keys.
 */
package com.ixvavo.school.utils;

public class Constants {

    /** The school's site root; every API path and download is relative to it. */
    public static String schoolUrl = "http://localhost:8080/";

    // Preference keys left by a signed-in session
    public static final String studentSessionId = "studentSessionId";
    /**
     * StudentFeesActivity reads this for the session_id query; when it is not set, an empty string
     * is sent.
     */
    public static final String sessionId = "sessionId";
    public static final String onlinePayment = "onlinePayment";
    public static final String paymentKey = "paymentKey";

    // Intent extras handed to PayActivity
    public static final String StudentInvoiceNo = "studentInvoiceNo";
    public static final String studentDepositeFeeID = "studentDepositeFeeID";
    public static final String sentToPayAmount = "sentToPayAmount";
    public static final String sentToPayFeeGroupId = "sentToPayFeeGroupId";
    public static final String sentToPayFeeMasterID = "sentToPayFeeMasterID";
    public static final String sentToPayAmountDiscount = "sentToPayAmountDiscount";
    public static final String sentToPayAmountFine = "sentToPayAmountFine";
    public static final String sentToPayroutefees = "sentToPayRouteFees";
    public static final String sentToPayhostelfees = "sentToPayHostelFees";
    public static final String sentToPayFeeCode = "sentToPayFeeCode";
    public static final String sentToPayExamFee = "sentToPayExamFee";
    public static final String sentToPayTutionFee = "sentToPayTutionFee";
    public static final String sentToPayTutionFeeName = "sentToPayTutionFeeName";
    public static final String sentToPayExamFeeName = "sentToPayExamFeeName";
    public static final String sentToPayFeeName = "sentToPayFeeName";
    public static final String sentToPayJsonfine = "sentToPayJsonFine";
    public static final String sentToPayJsonTuitionFee = "sentToPayJsonTuitionFee";
    public static final String sentToPayJsonTranspotFee = "sentToPayJsonTransportFee";
    public static final String sentToPayJsonHostelFee = "sentToPayJsonHostelFee";
    public static final String sentToPayJsonExamFee = "sentToPayJsonExamFee";
    public static final String sentToPayPaidAmount = "sentToPayPaidAmount";
}
