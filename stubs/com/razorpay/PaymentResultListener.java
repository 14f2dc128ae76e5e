/*
 * Stand-in for Razorpay's checkout SDK (a billing service that can't be had here): the callback
 * that an activity implements to hear how a checkout ended.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
