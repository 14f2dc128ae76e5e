/*
 * Stand-in for Razorpay's checkout SDK (a billing service that can't be had here). No payment is
 * ever taken: open() answers the activity's onPaymentError, unless a test's own call to
 * setNextPaymentSuccess has made the next checkout succeed with that payment id.
 */
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {

    private static String nextPaymentId;

    /** For tests only: the next open() succeeds, once, with this payment id. */
    public static void setNextPaymentSuccess(String paymentId) {
        nextPaymentId = paymentId;
    }

    /** The key is not checked: no payment is taken here. */
    public void setKeyID(String keyId) {
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        String paymentId = nextPaymentId;
        nextPaymentId = null;
        if (paymentId != null) {
            listener.onPaymentSuccess(paymentId);
        } else {
            listener.onPaymentError(0, "Payment not made: this checkout is a stand-in");
        }
    }
}
