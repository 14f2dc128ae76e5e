/*
 * Opens whichever app handles a UPI "pay" deep link, built from values fixed in the code, and then
 * closes itself. It does not wait for the payment app to return a result.
 */
package com.ixvavo.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PaytmUPIActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The payee, order and amount are constants; nothing is read from the Intent.
        String merchantId = "MERCHANT_ID_PLACEHOLDER";
        String paymentAddress = "payee@oksbi";
        String paymentDescription = "Payment for goods/services";
        String orderId = "TXN123456789";
        // UPI's am parameter is a decimal rupee amount, not the smallest currency unit.
        String paymentAmount = "1.00";

        // Build the UPI deep link URL
        String upiUrl = "upi://pay?pa=" + paymentAddress +
                "&pn=Paytm%20Merchant" +
                "&mc=" + merchantId +
                "&tid=" + orderId +
                "&tr=" + orderId +
                "&tn=" + paymentDescription +
                "&am=" + paymentAmount +
                "&cu=INR";
        // Create an Intent to open the UPI app
        Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upiUrl));

        // Start the Intent
        if (upiIntent.resolveActivity(getPackageManager()) != null) {
            // The check above confirms an installed app can handle the link, so starting it does
            // not fail.
            startActivity(upiIntent);
        } else {
            Toast.makeText(this, "Paytm app not installed", Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches, so this activity never shows its own screen.
        finish();
    }
}
