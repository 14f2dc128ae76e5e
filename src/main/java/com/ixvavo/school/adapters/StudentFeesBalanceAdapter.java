/*
 * Binds each previous-session balance entry to a fee row. It works out the amount, fine, discount
 * and paid figures, then decides whether the row offers payment or a receipt. onBindViewHolder
 * reads the first fee in the entry's nested list and folds that fee's JSON payment history into
 * paid and deducted totals, which it writes back onto the fee object. It then compares those
 * totals with the computed amount. Receipt clicks go to showReceipt, which asks the server for a
 * receipt id and opens a bill page. Pay clicks go to sendToPay, which starts PayActivity with the
 * balance details as extras.
 */
package com.ixvavo.school.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvavo.school.PayActivity;
import com.ixvavo.school.R;
import com.ixvavo.school.api.ApiClient;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.api.ReceiptNoModel;
import com.ixvavo.school.data.StudentFee;
import com.ixvavo.school.data.StudentFeeBalance;
import com.ixvavo.school.utils.Constants;
import com.ixvavo.school.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StudentFeesBalanceAdapter extends RecyclerView.Adapter<StudentFeesBalanceAdapter.ViewHolder> {

    private static final String TAG = "ContentValues";
    private static final String TAG_SMART = "smartschool_tag";

    private Context context;
    /**
     * Rows come from this list; getItemCount and every position lookup in binding and click
     * handling index into it.
     */
    private List<StudentFeeBalance> studentFeeBalances;
    private List<StudentFee> studentFees;

    public StudentFeesBalanceAdapter(Context context, List<StudentFeeBalance> studentFeesBalances, List<StudentFee> studentFees) {
        this.context = context;
        this.studentFeeBalances = studentFeesBalances;
        this.studentFees = studentFees;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row its layout params while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.fees_rv_item,parent , false);
        Log.d(TAG_SMART, "This is fees balance adapter test it is working or setting properly");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        StudentFeeBalance balance = studentFeeBalances.get(position);
        String feeID = String.valueOf(balance.getId());
        Log.d(TAG, "onBindViewHolder: feeID" + feeID);
        // Holds the inv_no of the last payment entry the JSON loop visits. It stays 0 when there
        // is no payment history and is later handed to PayActivity.
        int invoiceNo = 0;
        // Only an entry named "Balance Master" with an amount of at least 1 is filled in. Any
        // other entry leaves the recycled holder's views untouched and shows a toast.
        if (balance.getName().equals("Balance Master") && balance.getAmount() >= 1) {
            Log.d(TAG, "onBindViewHolder: BalanceMaster");
            List<StudentFee> studentFeesBalanceMaster = balance.getStudentFeesBalanceMaster();
            if (studentFeesBalanceMaster != null && !studentFeesBalanceMaster.isEmpty()) {
                Log.d(TAG, "onBindViewHolder: BalanceFeeAmount not null");
                // Only the first nested fee drives the figures for the row; any further fees in
                // the list are ignored here.
                StudentFee studentFee = studentFeesBalanceMaster.get(0);
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                holder.txtTypeName.setText(studentFee.getType());
                int fine = studentFee.getFineAmount();
                int finalAmount;
                // isPaid is read before the payment history below updates it. For an unpaid fee
                // whose month group id equals its fee group id, miscellaneous charges are added:
                // amount 1000 plus miscellaneous 50 shows 1050.
                if (!studentFee.isPaid() && (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId())) {
                    finalAmount = balance.getAmount() + studentFee.getMiscellaneous();
                    holder.txtAmountBalance.setText(finalAmount + "");
                } else {
                    finalAmount = balance.getAmount();
                    holder.txtAmountBalance.setText(finalAmount + "");
                }
                String paidDateString = null;
                Date paidDate = null;
                int totalPaidAmount = 0;
                int totalDeductAmount = 0;
                int totalFineAmount = 0;
                try {
                    // An amount detail of "0" skips the whole block, so the paid flag and totals
                    // stay as they came with the data.
                    if (!"0".equals(studentFee.getAmountDetail())) {
                        if (studentFee.getAmountDetail() != null && !studentFee.getAmountDetail().isEmpty()) {
                            // Each value in the object must hold integer amount, inv_no and
                            // amount_fine fields. Example: entries {amount 600, fine 20} and
                            // {amount 400, fine 0} give totalPaid 1000, totalDeduct 1020 and
                            // totalFine 20.
                            JSONObject amountDetailJson = new JSONObject(studentFee.getAmountDetail());
                            Iterator<String> keys = amountDetailJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject item = amountDetailJson.getJSONObject(key);
                                int paidAmount = item.getInt("amount");
                                invoiceNo = item.getInt("inv_no");
                                int amountFine = item.getInt("amount_fine");
                                Log.d(TAG_SMART, "onBindViewHolder: amount:" + paidAmount + " Month: " + studentFee.getCode() + " fine" + amountFine + " invoice no:" + invoiceNo);
                                int deductAmount = paidAmount + amountFine;
                                totalPaidAmount += paidAmount;
                                totalDeductAmount += deductAmount;
                                totalFineAmount += amountFine;
                                Log.d(TAG, "onBindView: totalFineAmount" + totalFineAmount);
                                if (amountFine > 0) {
                                    studentFee.setFined(true);
                                }
                            }
                            // Paid means the summed amounts, without fines, exactly equal the
                            // balance amount. A total of 1000 against 1000 is paid; 1100 or 900 is
                            // not.
                            if (totalPaidAmount == balance.getAmount()) {
                                studentFee.setPaid(true);
                            } else {
                                studentFee.setPaid(false);
                            }
                            // These totals are stored on the fee object so the fine, paid and
                            // balance checks further down read them through its getters.
                            studentFee.setPaidAmount(totalPaidAmount);
                            studentFee.setDeductedAmount(totalDeductAmount);
                            if (amountDetailJson.length() > 0) {
                                // The most recent payment is taken to be the entry with the
                                // highest numeric key, so keys "1", "3", "2" pick "3". Keys that
                                // are not integers are skipped. If none parse, maxKey stays -1 and
                                // no paid date is read.
                                int maxKey = -1;
                                Iterator<String> it = amountDetailJson.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    try {
                                        int currentKey = Integer.parseInt(key);
                                        maxKey = Math.max(maxKey, currentKey);
                                    } catch (NumberFormatException e) {
                                    }
                                }

                                if (maxKey != -1) {
                                    Log.d(TAG, "onBindViewHolder: maxKey: " + maxKey);
                                    JSONObject recentDetail = amountDetailJson.getJSONObject(String.valueOf(maxKey));
                                    paidDateString = recentDetail.getString("date");
                                }
                            }
                        } else {
                            studentFee.setPaid(false);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed payment JSON aborts the bind with an unchecked exception rather
                    // than showing partial figures.
                    throw new RuntimeException(e);
                }

                if (paidDateString != null) {
                    try {
                        // The payment date must be in yyyy-MM-dd form; any other form throws out
                        // of the bind.
                        paidDate = dateFormat.parse(paidDateString);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }

                try {
                    // The due date must also be in yyyy-MM-dd form. With some payment made, the
                    // fine applies only if the last payment came after the due date, e.g. due on
                    // the 10th and paid on the 15th. With nothing paid, it applies once today is
                    // past the due date; otherwise fine is set to 0.
                    Date feeDueDate = dateFormat.parse(studentFee.getDueDate());
                    if (studentFee.getPaidAmount() > 0) {
                        if (paidDate != null && feeDueDate.before(paidDate)) {
                            finalAmount += fine;
                            holder.txtAmountFineBalance.setText(fine + "");
                        } else {
                            holder.txtAmountFineBalance.setText("0");
                        }
                    } else {
                        if (feeDueDate.before(currentDate)) {
                            finalAmount += fine;
                            holder.txtAmountFineBalance.setText(fine + "");
                        } else {
                            fine = 0;
                            holder.txtAmountFineBalance.setText("0");
                        }
                    }
                    // The discount is shown only when the month group and fee group ids match, the
                    // same case that adds miscellaneous charges.
                    if ((studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId())) {
                        holder.txtAmountDiscountBalance.setText(studentFee.getAssigned_discount() + "");
                    } else {
                        holder.txtAmountDiscountBalance.setText("0");
                    }
                    // For a fee whose two group ids differ, the paid figure is shown net of
                    // discount and fine when the paid amount exceeds the discount. For example,
                    // paid 1100 with discount 50 and fine 20 shows 1030.
                    if (studentFee.getPaidAmount() > studentFee.getAssigned_discount() && (studentFee.getMonthsFeeGroupId() != studentFee.getFeeGroupsId())) {
                        int paidAmount = studentFee.getPaidAmount() - studentFee.getAssigned_discount() - fine;
                        holder.txtAmountPaidBalance.setText(paidAmount + "");
                    } else {
                        holder.txtAmountPaidBalance.setText(studentFee.getPaidAmount() + "");
                    }
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                // A row counts as settled when the recorded paid total equals finalAmount, which
                // is the amount plus any miscellaneous charge and applicable fine. The discount
                // and fine displays are then reset to zero.
                if (studentFee.getPaidAmount() == finalAmount) {
                    holder.btnPayNowBalance.setText("Paid");
                    holder.txtAmountDiscountBalance.setText(" 0");
                    holder.txtAmountFineBalance.setText(" 0");
                    holder.btnPayNowBalance.setOnClickListener(v -> Toast.makeText(context, "You Have Paid", Toast.LENGTH_SHORT).show());

                    holder.btnFeeReceipt.setVisibility(View.VISIBLE);

                    // If the holder has no adapter position, the receipt button is hidden and the
                    // rest of the bind is skipped. That includes the final paid-amount update
                    // below.
                    int currentPosition = holder.getAdapterPosition(); // Get the current position

                    // Check if the position is valid
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        holder.btnFeeReceipt.setOnClickListener(null); // No action if position is invalid
                        holder.btnFeeReceipt.setVisibility(View.GONE);
                        return; // Exit the method early
                    }

                    // The entry is read again by adapter position so the visibility check below
                    // uses the same list element a click would.
                    StudentFeeBalance currentOuterBalance = studentFeeBalances.get(currentPosition);

                    // The click handler resolves everything at click time, because by then the
                    // holder may have been rebound to a different entry.
                    holder.btnFeeReceipt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Get the current adapter position directly when the click occurs
                            int clickedPosition = holder.getAdapterPosition();

                            // It's still good practice to check if the position is valid at click time
                            if (clickedPosition == RecyclerView.NO_POSITION) {
                                Log.w(TAG, "Receipt button clicked but item position is invalid.");
                                Toast.makeText(StudentFeesBalanceAdapter.this.context, "Error: Item no longer available.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Get the StudentFeeBalance object for THIS item (clickedPosition) from the main list.
                            StudentFeeBalance clickedOuterBalance = studentFeeBalances.get(clickedPosition);

                            // Defensive check: Ensure the outer object exists
                            if (clickedOuterBalance == null) {
                                Log.e(TAG, "Receipt button clicked but StudentFeeBalance object is null at position: " + clickedPosition);
                                Toast.makeText(StudentFeesBalanceAdapter.this.context, "Error: Fee data missing.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Now, check its nested list and find the deposit ID
                            StudentFee targetStudentFeeForReceipt = null;
                            List<StudentFee> nestedFeeList = clickedOuterBalance.getStudentFeesBalanceMaster();

                            if (nestedFeeList != null && !nestedFeeList.isEmpty()) {
                                // The first non-null nested fee with a non-zero deposit id
                                // supplies the receipt; a deposit id of 0 marks a fee without one.
                                for (StudentFee fee : nestedFeeList) {
                                    if (fee != null && fee.getStudentFeesDepositId() != 0) {
                                        targetStudentFeeForReceipt = fee;
                                        break; // Found the first suitable fee
                                    }
                                }
                            } else {
                                Log.w(TAG, "Nested fee list (studentFeesBalanceMaster) is null or empty for: " + clickedOuterBalance.getName());
                            }

                            if (targetStudentFeeForReceipt != null) {
                                int actualDepositId = targetStudentFeeForReceipt.getStudentFeesDepositId();
                                Log.d(TAG, "Receipt button clicked. Found target fee: " + targetStudentFeeForReceipt.getName() +
                                        " (or code: " + targetStudentFeeForReceipt.getCode() + ") with Deposit ID: " + actualDepositId);
                                // Pass the actual deposit ID found from the nested list to showReceipt
                                showReceipt(actualDepositId, v);
                            } else {
                                Log.w(TAG, "No suitable StudentFee with a valid deposit ID found in the nested list for: " + clickedOuterBalance.getName());
                                Toast.makeText(StudentFeesBalanceAdapter.this.context, "No receipt available for this item.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Logic to determine if the "Receipt" button for the CURRENT item should be visible
                    boolean canShowReceipt = false;
                    if (currentOuterBalance != null) { // Defensive check for the outer object
                        List<StudentFee> initialNestedFeeList = currentOuterBalance.getStudentFeesBalanceMaster();
                        if (initialNestedFeeList != null && !initialNestedFeeList.isEmpty()) {
                            for (StudentFee fee : initialNestedFeeList) {
                                if (fee != null && fee.getStudentFeesDepositId() != 0) {
                                    canShowReceipt = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Visibility needs both a deposit id and the "Balance Master" name. Otherwise
                    // the button set visible above is hidden again.
                    if (canShowReceipt && "Balance Master".equals(currentOuterBalance.getName())) {
                        holder.btnFeeReceipt.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnFeeReceipt.setVisibility(View.GONE);
                    }

                } else {
                    // The remaining balance is measured against the deducted total, which covers
                    // payments plus fines. Same group: final 1050, deducted 1020, discount 30
                    // gives 0, so the row is treated as paid. Other groups: final 1020 less
                    // deducted 1020 also gives 0.
                    int balances = 0;
                    if (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {// same fee group: miscellaneous charges are present
                        Log.d(TAG_SMART, "payPart: miscellaneous charges are present ");
                        balances = finalAmount - studentFee.getDeductedAmount() - studentFee.getAssigned_discount();
                    } else {
                        // For other groups finalAmount already includes the fine when it applies.
                        balances = finalAmount - studentFee.getDeductedAmount();
                    }
                    if (balances <= 0) {
                        holder.btnPayNowBalance.setText(" You Have Paid");
                        holder.btnFeeReceipt.setVisibility(View.VISIBLE);
                        holder.btnFeeReceipt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener uses the deposit id of the first nested fee.
                                // showReceipt rejects an id of 0 with a toast before any request
                                // is made.
                                showReceipt(studentFee.getStudentFeesDepositId(), v);
                            }
                        });
                    } else {
                        // The amount offered for payment subtracts only the paid amounts, not
                        // their fines. For example, final 1070 less paid 600 offers 470.
                        int FinalBalance = finalAmount - totalPaidAmount;
                        holder.btnPayNowBalance.setText("Pay ₹" + FinalBalance + " now");
                        holder.txtAmountFineBalance.setText(fine + "");
                        // invoiceNo is reassigned in the loop above, so it is copied into a local
                        // that never changes and the lambda can capture it.
                        int finalInvoiceNo = invoiceNo;
                        Log.d(TAG_SMART, "FineAmount: " + fine + " Month: " + studentFee.getType());
                        Log.d(TAG_SMART, "testing in balance adapter " + finalInvoiceNo);
                        holder.btnPayNowBalance.setOnClickListener(view -> {
                            // Payment goes through the app only when the stored online-payment
                            // setting is anything other than "false"; otherwise the user is told
                            // to pay at school.
                            if (!Utility.getSharedPreferences(context, Constants.onlinePayment).equals("false")) {
                                Log.d(TAG_SMART, "onBindViewHolder: Balance: " + balance + " feeId: " + studentFee.getFeeGroupsFeeTypeId() + "  ID: " + feeID);
                                // The fine passed on is the fee's stored fine amount, not the
                                // local fine, which may have been zeroed above.
                                sendToPay(finalInvoiceNo, studentFee.getStudentFeesDepositId(), FinalBalance, studentFee.getFeeGroupsFeeTypeId(), balance.getId(), studentFee.getName(), studentFee.getFineAmount());
                            } else {
                                Toast.makeText(context, "You can pay your fees in school", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // This runs after both the settled and unsettled branches and replaces any paid
                // figure set earlier with the raw paid total.
                holder.txtAmountPaidBalance.setText("" + studentFee.getPaidAmount());
            } else {
                Log.d(TAG, "onBindViewHolder: Previous Session ");
                Toast.makeText(context, "No Previous Session ", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d(TAG, "onBindViewHolder: No Previous Session Balance");
            Toast.makeText(context, "No Previous Session Balance", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the receipt id for a deposit id and opens the school's bill page for it. A zero id
     * stops before any request. Failures only reach the log; there is no toast.
     */
    private void showReceipt(int studentFeesDepositIdValue, View v) {
        Retrofit retrofit = ApiClient.getClient();
        ApiSet apiSet = retrofit.create(ApiSet.class);

        if (studentFeesDepositIdValue == 0) {
            Toast.makeText(v.getContext(), "Receipt ID is invalid.", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG_SMART, "Deposit ID for receipt ID: " + studentFeesDepositIdValue);

        // The request runs asynchronously through Retrofit's enqueue, so the browser opens later,
        // in the callback, once the server replies.
        apiSet.getReceiptNo(studentFeesDepositIdValue).enqueue(new Callback<ReceiptNoModel>() {
            @Override
            public void onResponse(Call<ReceiptNoModel> call, final Response<ReceiptNoModel> response) {
                Log.d(TAG_SMART, "receipt id response: " + new Gson().toJson(response.body()));

                if (response.isSuccessful() && response.body() != null) {
                    int receiptId = response.body().getReceiptId();
                    Log.d(TAG_SMART, "Retrieved Receipt ID: " + receiptId);

                    // A receipt id of 0 is treated as no receipt, and no page is opened.
                    if (receiptId != 0) {
                        String fixedPath = "view-bill-frn/";
                        // The page address is the configured school base URL, then the fixed
                        // "view-bill-frn/" path, then the receipt id.
                        String fullUrl = Constants.schoolUrl + fixedPath + receiptId;
                        Log.d(TAG_SMART, "Constructed URL to open: " + fullUrl);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
                        try {
                            v.getContext().startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG_SMART, "No browser found to open URL: " + fullUrl, e);
                        }
                    } else {
                        Log.e(TAG_SMART, "Received null or empty receiptId.");
                    }
                } else {
                    Log.e(TAG_SMART, "API call for receipt number failed or returned empty body. Code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ReceiptNoModel> call, Throwable throwable) {
                Log.e(TAG_SMART, "API call for receipt number failed.", throwable);
            }
        });
    }


    /**
     * Starts PayActivity with the invoice number, deposit id, amount to pay, fee type id, balance
     * entry id, fee name and fine as extras. PayActivity must read them back under the same
     * Constants keys and types.
     */
    private void sendToPay(int inv_no, int StudentDepositeID, int balance, int feeGroupsFeetypeId, int id, String feeName, int amountFine) {
        Intent sendToPay = new Intent(context, PayActivity.class);
        sendToPay.putExtra(Constants.StudentInvoiceNo, inv_no);
        sendToPay.putExtra(Constants.studentDepositeFeeID, StudentDepositeID);
        sendToPay.putExtra(Constants.sentToPayAmount, balance);
        sendToPay.putExtra(Constants.sentToPayFeeGroupId, feeGroupsFeetypeId);
        sendToPay.putExtra(Constants.sentToPayFeeMasterID, id);
        sendToPay.putExtra(Constants.sentToPayFeeName, feeName);
        sendToPay.putExtra(Constants.sentToPayAmountFine, amountFine);
        context.startActivity(sendToPay);
    }

    @Override
    public int getItemCount() {
        return studentFeeBalances.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not search the
     * layout again. txtTypeName maps to the txtMonth view and shows the fee type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtStudentSessionIdBalance, txtAmountBalance, txtAmountFineBalance, txtAmountDiscountBalance, txtAmountTotalBalance, txtAmountPaidBalance, txtTypeName;
        TextView btnPayNowBalance, btnDetailsBalance, btnFeeReceipt;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtStudentSessionIdBalance = itemView.findViewById(R.id.txtStudentSessionId);
            txtAmountBalance = itemView.findViewById(R.id.txtAmount);
            txtAmountFineBalance = itemView.findViewById(R.id.txtAmountFine);
            txtAmountDiscountBalance = itemView.findViewById(R.id.txtAmountDiscount);
            txtAmountTotalBalance = itemView.findViewById(R.id.txtAmountTotal);
            txtAmountPaidBalance = itemView.findViewById(R.id.txtAmountPaid);
            txtTypeName = itemView.findViewById(R.id.txtMonth);
            btnPayNowBalance = itemView.findViewById(R.id.btnPayNow);
            btnDetailsBalance = itemView.findViewById(R.id.btnDetails);
            btnFeeReceipt = itemView.findViewById(R.id.btnFeeReceipt);
        }
    }
}
