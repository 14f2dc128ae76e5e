/*
 * Reads the fee details passed in the launching Intent, loads the school's display details and
 * payment key from the API, and then opens a Razorpay checkout for the fee amount. Razorpay
 * reports the result through onPaymentSuccess or onPaymentError. On success,
 * generateAmountDetailJson builds a JSON breakdown of the payment and sendFees posts it. Both
 * outcomes start StudentFeesActivity. The fields are state shared across these steps: onCreate
 * fills them before getUtils runs, and every later callback reads them.
 */
package com.ixvavo.school;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvavo.school.api.ApiClient;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.data.ResponseDefault;
import com.ixvavo.school.data.StudentFee;
import com.ixvavo.school.data.UtilsModel;
import com.ixvavo.school.students.StudentFeesActivity;
import com.ixvavo.school.utils.Constants;
import com.ixvavo.school.utils.Utility;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressWarnings("ALL")
public class PayActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Replaced in getUtils on every path before startPayment passes it to Checkout.setKeyID.
     */
    String paymentKey = "";
    String schoolName,description,email,phone;
     /**
      * Identifiers taken from the Intent and passed unchanged to the server in sendFees.
      */
     int feeGroupId = 0;
     int feeMasterID = 0;
    /**
     * Fee amount in whole rupees. startPayment multiplies it by 100 for the checkout, and sendFees
     * records it in whole rupees.
     */
    int amount = 0;
    /**
     * Deposit record id, sent as the first argument of the sendFees API call.
     */
    int studentFeeDepositeId = 0;
    int amountDiscount = 0;
    /**
     * Fine for this fee. It is only counted when json_fine is "0"; see sendFees and
     * generateAmountDetailJson.
     */
    int amountFine = 0;
     /**
      * Totals due for transport and hostel. When the fee is TUITION FEE, the payment is split into
      * these after tuition is covered.
      */
     int routeFees=0;
    int hostelFees=0;
    /**
     * Only "MARCH MONTH FEE", "AUG MONTH FEE" and "NOV MONTH FEE" bring the exam fee into the
     * tuition allocation.
     */
    String feecode="";
     /**
      * The json_* strings arrive as text. The four category ones are parsed into the *Feeinjson
      * fields, and json_fine is compared against "0".
      */
     String amountDetails,examfeename,tutionfeename,feename,json_fine,json_tutionFee,json_transportFee,json_hostelFee,json_examFee;
    double examfee=0;
    double tutionfee=0 ;
    /**
     * Amounts already paid per category, used to compute what is still due. They stay 0 when the
     * fee is Balance Master.
     */
    int tuitionFeeinjson = 0;
    int transportFeeinjson = 0;
    int hostelFeeinjson = 0;
    int examFeeinjson = 0;
    /**
     * A value of 0 or less selects the first-invoice JSON layout in generateAmountDetailJson.
     */
    int invoiceNo ;

    private List<StudentFee> studentFees;
    StudentFee studentFee = new StudentFee();
    int paidAmount;
    /**
     * Created once in onCreate and shared by getUtils and sendFees.
     */
    ApiSet apiSet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        Retrofit retrofit = ApiClient.getClient();
        apiSet = retrofit.create(ApiSet.class);
        Intent getToPay = getIntent();

        try {

            // Missing int and double extras default to 0. Missing string extras come back as null.
            invoiceNo = getToPay.getIntExtra(Constants.StudentInvoiceNo,0);
            studentFeeDepositeId = getToPay.getIntExtra(Constants.studentDepositeFeeID, 0);
            amount = getToPay.getIntExtra(Constants.sentToPayAmount, 0);
            feeGroupId = getToPay.getIntExtra(Constants.sentToPayFeeGroupId, 0);
            feeMasterID = getToPay.getIntExtra(Constants.sentToPayFeeMasterID, 0);
            amountDiscount = getToPay.getIntExtra(Constants.sentToPayAmountDiscount, 0);
            amountFine = getToPay.getIntExtra(Constants.sentToPayAmountFine, 0);
            routeFees = getToPay.getIntExtra(Constants.sentToPayroutefees,0);
            hostelFees = getToPay.getIntExtra(Constants.sentToPayhostelfees,0);
            feecode = getToPay.getStringExtra(Constants.sentToPayFeeCode);
            examfee = getToPay.getDoubleExtra(Constants.sentToPayExamFee,0);
            tutionfee = getToPay.getDoubleExtra(Constants.sentToPayTutionFee,0);
            tutionfeename = getToPay.getStringExtra(Constants.sentToPayTutionFeeName);
            examfeename =  getToPay.getStringExtra(Constants.sentToPayExamFeeName);
            feename =  getToPay.getStringExtra(Constants.sentToPayFeeName);
            json_fine =  getToPay.getStringExtra(Constants.sentToPayJsonfine);
            json_tutionFee = getToPay.getStringExtra(Constants.sentToPayJsonTuitionFee);
            json_transportFee = getToPay.getStringExtra(Constants.sentToPayJsonTranspotFee);
            json_hostelFee = getToPay.getStringExtra(Constants.sentToPayJsonHostelFee);
            json_examFee = getToPay.getStringExtra(Constants.sentToPayJsonExamFee);
            paidAmount = getToPay.getIntExtra(Constants.sentToPayPaidAmount,0);


            Log.e("smartschool_tag","invoice no "+invoiceNo+" deposite id "+studentFeeDepositeId+" amount "+amount+ " fee group id "+feeGroupId+" fee master id "+feeMasterID
            +" amount discount "+amountDiscount+ " amount fine "+amountFine+ " route fees "+routeFees+ " hostel fees "+hostelFees+ " feecode "+feecode+ " examfee "+examfee
                    + " tution fee "+tutionfee+ " tution fee name "+tutionfeename+ " exam fee name "+examfeename+ " feename "+feename+ " json_fine "+json_fine
                    + " json_tutionfee "+json_tutionFee+ " json_transport fee "+json_transportFee+ " json_hostelfee "+json_hostelFee+ " json_exam fee "+json_examFee
                    );

            // For any other fee name, the four category extras must hold integer text.
            // Integer.parseInt throws NumberFormatException on null or non-numeric text, and that
            // exception reaches the catch below.
            if (!feename.equals("Balance Master")){

                tuitionFeeinjson = Integer.parseInt(json_tutionFee);
                transportFeeinjson = Integer.parseInt(json_transportFee);
                hostelFeeinjson = Integer.parseInt(json_hostelFee);
                examFeeinjson = Integer.parseInt(json_examFee);


            }
            // Called last, so every field is set before the checkout can open from getUtils'
            // callback.
            getUtils();

        }catch (Exception e){
            // Any failure while reading the extras is rethrown unchecked, ending onCreate without
            // starting a payment.
            throw new RuntimeException(e);
        }

    }

    private void getUtils(){

        // Every outcome (a body, no body, or a network failure) ends in startPayment(amount). Only
        // the name, contact details and key given to the checkout differ.
        apiSet.getUtils().enqueue(new Callback<UtilsModel>() {
            @Override
            public void onResponse(Call<UtilsModel> call, Response<UtilsModel> response) {
                if (response.body() != null) {
                    // These fields must be assigned before startPayment, which reads them when
                    // building the checkout options.
                    schoolName = response.body().getUtils().getSchoolName();
                    description = response.body().getUtils().getDescription();
                    email = response.body().getUtils().getEmail();
                    phone = response.body().getUtils().getMobile();
                    paymentKey = response.body().getUtils().getPaymentKey();
                    /* the payment key is fetched from the api */

                    Log.d("smartschool_tag", "onResponse: getPayment: name: " + schoolName + description + " KeY: " + paymentKey);

                    startPayment(amount);
                } else {
                    // A response without a body, such as an HTTP error, falls back to fixed
                    // display values and a fixed key.
                    schoolName = "School";
                    description = "Educational";
                    email = "mail@mail.com";
                    phone ="9898989";
                    paymentKey = "test";
                    startPayment(amount);
                }
            }

            @Override
            public void onFailure(Call<UtilsModel> call, Throwable t) {
                // A network failure also fills fixed values and still opens the checkout.
                Log.d("TAG2", "Error : " + t.getLocalizedMessage());
                schoolName = "School1";
                description = "Educational1";
                email = "mail@mail1.com";
                phone ="9898989";
                paymentKey = "test";
                startPayment(amount);
            }

        });
    }

    /**
     * Builds the Razorpay options and opens the checkout screen over this activity.
     */
    private void startPayment(int finalAmount) {
        // Logs the key kept in shared preferences. The checkout itself uses the paymentKey field
        // set by getUtils.
        Log.d("smartschool_tag", "startPayment: "+finalAmount+"PAyemtKEy:"+Utility.getSharedPreferences(this,Constants.paymentKey));
        Checkout checkout = new Checkout();
        checkout.setKeyID(paymentKey);
        Log.d("smartschool_tag", "startPayment: "+"amount: "+finalAmount);
        try {
            JSONObject options = new JSONObject();
            options.put("name", schoolName);
            options.put("description", description);
            // Razorpay takes the amount in the smallest currency unit, so 1500 rupees becomes
            // 150000 paise.
            options.put("amount", finalAmount*100);
            options.put("currency", "INR");
            options.put("prefill.contact", phone);
            options.put("prefill.email", email);
            // The payment result comes back to this activity through the PaymentResultListener
            // methods below.
            checkout.open(this, options);
        } catch(Exception e) {
            // The exception is only printed; nothing in this class shows it to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "Payment Success", Toast.LENGTH_SHORT).show();
        Log.d("smartschool_tag", "onPaymentSuccess: "+amount +" feeGroupID: "+feeGroupId+"feeMAsterId: "+feeMasterID+"studentFeeDepositeId :"+ studentFeeDepositeId);
        // sendFees only enqueues the request, so StudentFeesActivity starts before the server has
        // answered.
        sendFees(studentFeeDepositeId,amount,feeGroupId,feeMasterID);
        Log.d("smartschool_tag", "onPaymentSuccess: String s "+s);
        startActivity(new Intent(this, StudentFeesActivity.class));

    }

    @Override
    public void onPaymentError(int i, String s) {
        Log.e("smartschool_tag", "onPaymentError: "+s);
        Toast.makeText(this, "Payment Failed", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, StudentFeesActivity.class));

    }

    /**
     * The parameters carry the same names as the fields they are passed from. Inside this method,
     * amount, feeGroupId and feeMasterID refer to the parameters.
     */
    private void sendFees( int studentDepositeID, int amount,int feeGroupId, int feeMasterID) {


          // When json_fine is "0", the fine is taken out of amount here and added back as
          // amount_fine and into total. For example, amount 1100 with amountFine 100 gives JSON
          // amount 1000, amount_fine 100 and total 1100.0.
          if (json_fine!=null) {
              if (json_fine.equals("0")) {
                  Log.i("smartschool_tag", "fine is substractig");
                  amountDetails = generateAmountDetailJson(amount - amountFine, invoiceNo);
              } else {
                  // Any other non-null json_fine sends the full amount with amount_fine "0".
                  amountDetails = generateAmountDetailJson(amount, invoiceNo);
                  Log.i("smartschool_tag", "fine is not substracting");


              }

           }else {
              // A null json_fine takes the same path: full amount and no fine.
              amountDetails = generateAmountDetailJson(amount,invoiceNo);

             }

          Log.d("smartschool_tag", "sendFees: "+amountDetails);

            // Posts the payment breakdown along with the deposit, group and master ids.
            apiSet.sendFees(studentDepositeID,amountDetails,feeGroupId,feeMasterID).enqueue(new Callback<ResponseDefault>() {
                @Override
                public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {

                    // A successful response is only logged; the user is not told anything further.
                    if (response.body() != null && response.isSuccessful()) {
                        Log.d("smartschool_tag", "onResponse: studentFeeMasterId: "+feeMasterID+"studentDepositeId "+studentDepositeID);
                        Log.d("smartschool_tag", "onResponse: feeGroupId: "+feeGroupId);
                        Log.d("smartschool_tag", "onResponse: payment:" + response.body().getMessage());
                        Log.d("smartschool_tag", "onResponse: paymentbodyresponce:" + response.body());

                    } else {
                        // An HTTP error or a missing body shows the status code in a toast.
                        Toast.makeText(PayActivity.this, "Payment not recorded: " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }


                @Override
                public void onFailure(Call<ResponseDefault> call, Throwable t) {
                    Log.d("smartschool_tag", "onResponse: PaymentFailed"+t.getLocalizedMessage());
                    Toast.makeText(PayActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PayActivity.this, StudentFeesActivity.class));
                }
            });
        }

    /**
     * Builds one payment entry as JSON: amounts, fine, date and fixed payment metadata, then a
     * per-category split. It returns either the flat entry or the entry wrapped under key "1",
     * depending on invoiceNo.
     */
    public String generateAmountDetailJson(int amount, int invoiceNo) {
        Log.d("smartschool_tag", "send fee check generateAmountdetail working " );
        try {

            // Instantiate JSONObjects for building the structure
            JSONObject jsonObject = new JSONObject();
            JSONObject innerJsonObject = new JSONObject();
            JSONObject tutionfeeJsonObject = new JSONObject();
            JSONObject routefeeJsonObject = new JSONObject();
            JSONObject hostelfeeJsonObject = new JSONObject();
            JSONObject examfeeJsonObject = new JSONObject();
            JSONObject annualmaintaince = new JSONObject(); // For "ANNUAL MAINTAINCE" case
            JSONObject idcardfee = new JSONObject(); // For "ID CARD" case
            JSONObject balancemasterfee = new JSONObject(); // For "Balance Master" case


            // Get current date
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Date uses the device's default time zone in yyyy-MM-dd form.
            String currentDate = dateFormat.format(new Date());


            // Amounts are written as strings here, while the per-category amounts further down are
            // numbers.
            innerJsonObject.put("amount", String.valueOf(amount)); // Total amount being paid in this transaction

            innerJsonObject.put("date", currentDate); // Current date

            innerJsonObject.put("amount_discount", String.valueOf(amountDiscount));

            // Handle amountFine: if json_fine is "0", add amountFine, otherwise send "0"
            double currentTransactionFine = 0;

            // Mirrors sendFees: the fine is included only when json_fine is exactly "0".
            if (json_fine != null && json_fine.equals("0")){

                currentTransactionFine = amountFine;
                innerJsonObject.put("amount_fine", String.valueOf(amountFine));
            } else {
                innerJsonObject.put("amount_fine", "0");

            } innerJsonObject.put("description", ""); // General description for the payment

            innerJsonObject.put("collected_by", "School app"); // Who collected the payment

            innerJsonObject.put("payment_mode", "Online"); // Mode of payment

            // The receiver id is fixed at "1" for every app payment.
            innerJsonObject.put("received_by", "1"); // ID of who received the payment

            // Calculate total for this allocation, including any fine
            innerJsonObject.put("total", String.valueOf(amount + currentTransactionFine));

            // Only the amount without the fine is split across categories.
            double remainingPaymentToAllocate = amount; // Start with the total amount paid in this transaction

            // Initialize variables to store the amounts allocated to each fee type in THIS transaction
            double tuitionAllocatedThisTransaction = 0.0;
            double transportAllocatedThisTransaction = 0.0;
            double hostelAllocatedThisTransaction = 0.0;
            double examAllocatedThisTransaction = 0.0;

            // Only TUITION FEE is split, filling categories in order: tuition, transport, hostel,
            // then exam. For example, 3000 paid with tuition 2000 (500 already paid), transport
            // 1000 (0 paid) and hostel 800 (0 paid) gives 1500 to tuition, 1000 to transport and
            // 500 to hostel, leaving nothing for exam.
            if ("TUITION FEE".equals(feename)) {
                // Allocate the payment to each fee item in turn, up to what is still due for it.
                // The `*Feeinjson` values are the amounts already paid for each category;
                // `tutionfee`, `routeFees`, `hostelFees` and `examfee` are the totals due.

                // Allocate to Tuition Fee first
                if (tutionfee > 0 && remainingPaymentToAllocate > 0) {
                    double tutionRemainingDue = tutionfee - tuitionFeeinjson; // Remaining due for tuition fee
                    // A category already paid beyond its total is treated as fully paid instead of
                    // having a negative amount due.
                    if (tutionRemainingDue < 0) tutionRemainingDue = 0;

                    double amountToAllocateToTution = Math.min(remainingPaymentToAllocate, tutionRemainingDue);
                    if (amountToAllocateToTution > 0) {
                        tuitionAllocatedThisTransaction = amountToAllocateToTution;

                        // Whatever is left carries on to the next category.
                        remainingPaymentToAllocate -= amountToAllocateToTution;
                    }
                }

                // Allocate to Transport Fee
                if (routeFees > 0 && remainingPaymentToAllocate > 0) {
                    double transportRemainingDue = routeFees - transportFeeinjson; // Remaining due for transport fee
                    if (transportRemainingDue < 0) transportRemainingDue = 0;

                    double amountToAllocateToTransport = Math.min(remainingPaymentToAllocate, transportRemainingDue);
                    if (amountToAllocateToTransport > 0) {
                        transportAllocatedThisTransaction = amountToAllocateToTransport;
                        remainingPaymentToAllocate -= amountToAllocateToTransport;
                    }
                }

                // Allocate to Hostel Fee
                if (hostelFees > 0 && remainingPaymentToAllocate > 0) {
                    double hostelRemainingDue = hostelFees - hostelFeeinjson; // Remaining due for hostel fee
                    if (hostelRemainingDue < 0) hostelRemainingDue = 0;

                    double amountToAllocateToHostel = Math.min(remainingPaymentToAllocate, hostelRemainingDue);
                    if (amountToAllocateToHostel > 0) {
                        hostelAllocatedThisTransaction = amountToAllocateToHostel;
                        remainingPaymentToAllocate -= amountToAllocateToHostel;
                    }
                }

                // Allocate to Exam Fee
                if (feecode != null && (feecode.equals("MARCH MONTH FEE") || feecode.equals("AUG MONTH FEE") || feecode.equals("NOV MONTH FEE"))) {
                    if (examfee > 0 && remainingPaymentToAllocate > 0) {
                        double examRemainingDue = examfee - examFeeinjson; // Remaining due for exam fee
                        if (examRemainingDue < 0) examRemainingDue = 0;

                        double amountToAllocateToExam = Math.min(remainingPaymentToAllocate, examRemainingDue);
                        if (amountToAllocateToExam > 0) {
                            // Exam is the last category, so the remainder is not reduced. Any
                            // money beyond all amounts due is not placed in any category.
                            examAllocatedThisTransaction = amountToAllocateToExam;
                        }
                    }
                }

                // Populate tutionfeeJsonObject
                if (tutionfeename != null) {
                    tutionfeeJsonObject.put("total_amount", tutionfee); // The total due for this fee
                    tutionfeeJsonObject.put("amount", tuitionAllocatedThisTransaction); // How much of the current transaction went to this fee
                    innerJsonObject.put(tutionfeename, tutionfeeJsonObject);
                }

                // Populate routefeeJsonObject
                if (routeFees > 0 || transportAllocatedThisTransaction > 0) {
                    routefeeJsonObject.put("total_amount", routeFees); // The total due for this fee
                    routefeeJsonObject.put("amount", transportAllocatedThisTransaction); // How much of the current transaction went to this fee
                    innerJsonObject.put("Transport Fee", routefeeJsonObject);
                }

                // Populate hostelfeeJsonObject
                if (hostelFees > 0 || hostelAllocatedThisTransaction > 0) {
                    hostelfeeJsonObject.put("total_amount", hostelFees); // The total due for this fee
                    hostelfeeJsonObject.put("amount", hostelAllocatedThisTransaction); // How much of the current transaction went to this fee
                    innerJsonObject.put("Hostel Fee", hostelfeeJsonObject);
                }

                // Populate examfeeJsonObject
                if (feecode != null && (feecode.equals("MARCH MONTH FEE") || feecode.equals("AUG MONTH FEE") || feecode.equals("NOV MONTH FEE")) && examfeename != null) {
                    if (examfee > 0 || examAllocatedThisTransaction > 0) {
                        examfeeJsonObject.put("total_amount", examfee); // The total due for this fee
                        examfeeJsonObject.put("amount", examAllocatedThisTransaction); // How much of the current transaction went to this fee
                        innerJsonObject.put(examfeename, examfeeJsonObject);
                    }
                }


            } else {
                // Handle specific fee types other than TUITION FEE
                if (feename != null && feename.startsWith("ANNUAL MAINTAINCE")) {
                    annualmaintaince.put("total_amount", amount + currentTransactionFine);
                    annualmaintaince.put("amount", amount + currentTransactionFine);
                    innerJsonObject.put(feename, annualmaintaince);
                } else if (feename != null && feename.equals("ID CARD")) {
                    idcardfee.put("total_amount", amount + currentTransactionFine);
                    idcardfee.put("amount", amount + currentTransactionFine);
                    innerJsonObject.put(feename, idcardfee);
                } else if (feename != null && feename.equals("Balance Master")) {
                    balancemasterfee.put("total_amount", amount + currentTransactionFine);
                    balancemasterfee.put("amount", amount + currentTransactionFine);
                    innerJsonObject.put(feename, balancemasterfee);
                }
            }

            // Final inv_no adjustment
            if (invoiceNo > 0) {
                // Increment the invoice number and send only this entry
                int newInvoiceNo = invoiceNo + 1;
                innerJsonObject.put("inv_no", newInvoiceNo);
                return innerJsonObject.toString();
            }

            // First invoice: wrap the entry under key "1"
            innerJsonObject.put("inv_no", 1);
            jsonObject.put("1", innerJsonObject);
            Log.e("smartschool_tag","json_object: "+ jsonObject);
            return jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("smartschool_tag", "JSONException in generateAmountDetailJson: " + e.getMessage());
            // On a JSON error the empty string is returned, and sendFees still posts it.
            return ""; // Return empty string on error
        }
    }


}
