/*
 * Binds a list of student fee records to RecyclerView rows and works out each row's amount, fine,
 * discount, paid sum and balance, then wires the row's pay and receipt buttons. Every bind also
 * starts an asynchronous fee request whose reply overwrites adapter-wide route, hostel, tuition
 * and exam values. Those shared values are read only when the pay button is tapped, and they
 * travel with the row's own figures into PayActivity through sendToPay. Payment history comes from
 * each fee's JSON amount detail, which onBindViewHolder parses before it chooses the fine and
 * balance. The receipt button fetches a receipt id by deposit id and opens the school's bill page.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvavo.school.PayActivity;
import com.ixvavo.school.R;
import com.ixvavo.school.api.ApiClient;
import com.ixvavo.school.api.ApiSet;
import com.ixvavo.school.api.ReceiptNoModel;
import com.ixvavo.school.data.FeesModel;
import com.ixvavo.school.data.HostelFees;
import com.ixvavo.school.data.Miscellaneous;
import com.ixvavo.school.data.RouteFees;
import com.ixvavo.school.data.StudentFee;
import com.ixvavo.school.utils.Constants;
import com.ixvavo.school.utils.Utility;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Rows are inflated from fees_rv_item. A fee named "Balance Master" takes a short path that shows
 * its stored amount and fine as they are, with none of the payment parsing.
 */
public class StudentFeesAdapter extends RecyclerView.Adapter<StudentFeesAdapter.ViewHolder> {
    private Context context;
    private List<StudentFee> studentFees;
    /**
     * Set once by the constructor. When false, the shown amount and one balance case are each
     * reduced by 1 in onBindViewHolder.
     */
    private boolean hasMiscellaneousCharges;
    private OnPayNowClickListener payNowClickListener;

    /**
     * Replaced by the lists in each fee response that carries them. They are never cleared, so
     * they keep the last non-null list received.
     */
    List<HostelFees> hostelFeesList;
    List<RouteFees> routefeeslist;

    List<Miscellaneous> miscellaneousfeesList;
    /**
     * Built when the adapter is created and shared by the fee request in onBindViewHolder and the
     * receipt request in showReceipt.
     */
    Retrofit retrofit = ApiClient.getClient();
    ApiSet apiSet = retrofit.create(ApiSet.class);
    /**
     * Hold the fare of the last entry in the latest route or hostel list. They stay 0 until a
     * response with entries arrives, and an empty list leaves the earlier value in place.
     */
    private int fareRoute = 0;
    private int fareHostel = 0;
    private int receiptId=0;
    /**
     * The concatenated fee string of the last miscellaneous entry processed. It is parsed into
     * tutionfee and examfee.
     */
    private String miscellaneousfees = "";
    /**
     * These are not reset between responses. An entry whose title matches none of the three cases
     * leaves the values from earlier responses in place.
     */
    private double tutionfee=0,examfee=0;
    private String tutionfeename,examfeename;
    /**
     * The concatenated titles of the miscellaneous entry being processed, read together with
     * miscellaneousfees.
     */
    private String FeesNames;
    RouteFees routeFees = new RouteFees();
    HostelFees hostelFees = new HostelFees();
    Miscellaneous miscellaneous = new Miscellaneous();


    /**
     * Takes the StudentFee whose pay button was tapped.
     */
    public interface OnPayNowClickListener {
        void onPayNowClick(StudentFee studentFee);
    }

    /**
     * The list is stored as passed, not copied. Later changes to it need a notify call or
     * setNewList before they show.
     */
    public StudentFeesAdapter(Context context, List<StudentFee> studentFees, boolean hasMiscellaneousCharges) {
        this.context = context;
        this.studentFees = studentFees;
        this.hasMiscellaneousCharges = hasMiscellaneousCharges;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fees_rv_item, parent, false);

        Log.d("smartschool_tag", "This is fees adapter test it is working or setting properly");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Drops the pay listener that a recycled row kept from the fee it showed before
        holder.btnPayNow.setOnClickListener(null);

        // Runs on every bind and completes after this method returns. The values it sets are
        // therefore not ready for this bind's figures; they reach only the pay button's click
        // lambda, which reads the fields at tap time.
        apiSet.getStudentFee(Utility.getSharedPreferences(context, Constants.studentSessionId), Utility.getSharedPreferences(context, Constants.sessionId)).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                // An empty body leaves every shared fee field at its earlier value.
                if (response.body() != null) {
                    if (response.body().getRouteFees() != null) {
                        routefeeslist = response.body().getRouteFees();
                        // Each pass overwrites fareRoute, so only the fare of the last route entry
                        // survives.
                        for (int i = 0; i < routefeeslist.size(); i++) {
                            fareRoute = routefeeslist.get(i).getFareAmount();
                            Log.d("smartschool_tag","testing routefee in adapterapi"+fareRoute);
                        }
                    }
                    if (response.body().getHostelFees() != null) {
                        hostelFeesList = response.body().getHostelFees();
                        // As with routes, only the fare of the last hostel entry survives.
                        for (int i = 0; i < hostelFeesList.size(); i++) {
                            fareHostel = hostelFeesList.get(i).getFareAmount();
                            Log.d("smartschool_tag","testing routefee(H) in adapterapi"+fareHostel);
                        }
                    }
                    if (response.body().getMiscellaneousFees() != null) {
                        miscellaneousfeesList = response.body().getMiscellaneousFees();
                        // Fees and titles are two parallel strings joined by "=". For example,
                        // titles "Tuition Fee=Exam Fee" with fees "500=200" give tutionfee 500,
                        // examfee 200, and the two names.
                        for (int i = 0; i < miscellaneousfeesList.size(); i++) {
                            miscellaneousfees = miscellaneousfeesList.get(i).getConcatenatedMiscellaneousFees();

                            FeesNames = miscellaneousfeesList.get(i).getConcatenatedMiscellaneousTitle();
                            // A title holding "=" with a fee string that has none sets nothing for
                            // this entry.
                            if(FeesNames.contains("=")){
                                if(miscellaneousfees.contains("=")){
                                    String[] parts = miscellaneousfees.split("=");
                                    // String.split drops trailing empty parts, so "500=" gives one
                                    // part: the tuition amount, with no exam fee.
                                    if (parts.length > 1) {
                                         tutionfee = Double.parseDouble(parts[0]);
                                        examfee = Double.parseDouble(parts[1]);
                                        Log.d("smartschool_tag","exam fee"+examfee);
                                    } else {
                                        tutionfee = Double.parseDouble(parts[0]);
                                        examfee=0;
                                    }
                                    // The names are split the same way as the amounts. Index 0 is
                                    // tuition and index 1 is exam.
                                    String[] parts1 = FeesNames.split("=");
                                    tutionfeename = parts1[0];
                                    examfeename = parts1[1];
                                }
                            }else if(FeesNames.startsWith("Tuition")){
                                tutionfeename = FeesNames;
                                tutionfee = Double.parseDouble(miscellaneousfees);
                            }else if (FeesNames.startsWith("Exam")){
                                examfeename = FeesNames;
                                examfee = Double.parseDouble(miscellaneousfees);
                            }

                        }
                    }

                }
            }

            // A failed request leaves the shared fields unchanged, and nothing is shown to the
            // user.
            @Override
            public void onFailure(Call<FeesModel> call, Throwable t) {

            }
        });

        // Everything below is worked out synchronously from this row's fee, not from the request
        // above.
        StudentFee studentFee = studentFees.get(position);
        // totalPaidAmount sums each payment's amount and totalDeductAmount sums amount plus that
        // payment's fine. totalFineAmount sums the fines and totalDiscountAmount sums the
        // discounts.
        int totalPaidAmount = 0;
        int totalDeductAmount = 0;
        int totalFineAmount = 0;
        int totalDiscountAmount = 0;
        int amountFine = 0;
        Map<Integer, String> monthMap = new HashMap<>();
        monthMap.put(1, "APRIL MONTH FEE");
        monthMap.put(2, "MAY MONTH FEE");
        monthMap.put(3, "JUNE MONTH FEE");
        monthMap.put(4, "JULY MONTH FEE");
        monthMap.put(5, "AUG MONTH FEE");
        monthMap.put(6, "SEP MONTH FEE");
        monthMap.put(7, "OCT MONTH FEE");
        monthMap.put(8, "NOV MONTH FEE");
        monthMap.put(9, "DEC MONTH FEE");
        monthMap.put(10, "JAN MONTH FEE");
        monthMap.put(11, "FEB MONTH FEE");
        monthMap.put(12, "MARCH MONTH FEE");

        Map<Integer, Integer> monthNumbersMap = new HashMap<>();
        monthNumbersMap.put(4, 1);
        monthNumbersMap.put(5, 2);
        monthNumbersMap.put(6, 3);
        monthNumbersMap.put(7, 4);
        monthNumbersMap.put(8, 5);
        monthNumbersMap.put(9, 6);
        monthNumbersMap.put(10, 7);
        monthNumbersMap.put(11, 8);
        monthNumbersMap.put(12, 9);
        monthNumbersMap.put(1, 10);
        monthNumbersMap.put(2, 11);
        monthNumbersMap.put(3, 12);

        // A fee named "Balance Master" goes to the short branch at the end of this method.
        if (!studentFee.getName().equals("Balance Master")) {
            int amount;

            // paidDateString comes from the payment with the highest numeric key. invoiceNo is
            // overwritten by each payment visited, so the last one wins.
            String paidDateString = null;
            Date paidDate = null;
            int invoiceNo = 0;

            // Used only when nothing has been paid, to decide whether the fee is overdue.
            Date currentDate = new Date();

            // Due dates and paid dates must both be in yyyy-MM-dd form. Any other form throws
            // ParseException, which is rethrown unchecked.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


            holder.txtMonth.setText(studentFee.getName() + "  ("+ studentFee.getType()+")");
            // Reset to 0 below wherever the fine does not apply, so the balance sums later see 0.
            int fine = studentFee.getFineAmount();
            Log.d("smartschool_tag","miscellaneous fees test "+studentFee.getMiscellaneous());
            Log.d("smartschool_tag","miscellaneous fees test "+studentFee.getAmount());

            // An unpaid fee whose months group id matches its fee group id also counts
            // miscellaneous charges, each truncated to int before adding. For example, 1200.0 and
            // 300.0 give 1500, shown as 1500, or as 1499 without miscellaneous charges.
            if (!studentFee.isPaid() && studentFee.getMonthsFeeGroupId() == (studentFee.getFeeGroupsId())) {
                int finalAmount = (int) studentFee.getAmount() + (int) studentFee.getMiscellaneous();
                Log.d("smartschool_tag", "get amount " + studentFee.getAmount() + "getmiscellaneous " + studentFee.getMiscellaneous());
                amount = finalAmount;
                // Without miscellaneous charges the shown amount is one less than the total
                int displayAmount = (hasMiscellaneousCharges) ? finalAmount : finalAmount - 1;

                holder.txtAmount.setText("" + displayAmount);

            } else {
                // Any other fee uses its own amount, truncated to int, with no miscellaneous part.
                amount = (int) studentFee.getAmount();
                holder.txtAmount.setText("" + amount);
            }

            Log.d("smartschool_tag","Amount details in adapter: "+studentFee.getAmountDetail());
            // Per-fee amounts are taken from the nested entries of the payments and passed to
            // PayActivity as strings.
            int tuitionFeeAmount=0;
            int transportFeeAmount=0;
            int hostelFeeAmount=0;
            int examFeeAmount=0;

            try {
                // An amount detail of "0" skips parsing and leaves the paid flag untouched. A null
                // or empty detail marks the fee unpaid.
                if (!"0".equals(studentFee.getAmountDetail())) {
                    if (studentFee.getAmountDetail() != null && !studentFee.getAmountDetail().isEmpty()) {
                        // The detail is an object keyed by payment. Each value holds amount,
                        // amount_discount, inv_no, an optional amount_fine, date, other payment
                        // fields, and nested fee objects.
                        JSONObject jsonObject = new JSONObject(studentFee.getAmountDetail());

                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();

                            // A payment value that is not an object throws JSONException, which is
                            // rethrown unchecked at the outer catch.
                            JSONObject amountObject = jsonObject.getJSONObject(key);
                            int amountValue = amountObject.getInt("amount");
                            int amountDiscount = 0;
                            try {
                                // getString returns a number as text, and parseInt then accepts
                                // only whole numbers. A missing amount_discount key throws
                                // JSONException, which is rethrown unchecked.
                                String amountDiscountStr = amountObject.getString("amount_discount");

                                amountDiscount = Integer.parseInt(amountDiscountStr);

                            } catch (NumberFormatException e) {
                                // A non-numeric discount counts as 0
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                            // A payment without inv_no throws JSONException.
                            invoiceNo = amountObject.getInt("inv_no");

                            int paymentFine = 0;
                            if (amountObject.has("amount_fine")) {
                                // paymentFine is this payment's own fine, truncated to int;
                                // amountFine is the running sum over all payments so far.
                                // Fines of 10 then 5 give totalFineAmount 15.
                                paymentFine = (int) amountObject.optDouble("amount_fine", 0.0);
                                amountFine += paymentFine;
                            }

                            Log.d("smartschool_tag", "amount fine total " + amountFine);

                            // Rebuilt for each payment, so Transport Fee and Hostel Fee are looked
                            // up within the current payment only.
                            Map<String, Integer> amountMap = new HashMap<>();

                            // Every key that is not a payment field holds a nested fee entry
                            Iterator<String> jsonKeys = amountObject.keys();
                            while (jsonKeys.hasNext()) {
                                String jsonKey = jsonKeys.next();

                                // Any field added to a payment must be listed here. Otherwise it
                                // is read as a nested fee, and getJSONObject throws on a value
                                // that is not an object.
                                if (!jsonKey.equals("amount") && !jsonKey.equals("amount_discount") && !jsonKey.equals("inv_no") &&
                                        !jsonKey.equals("amount_fine") && !jsonKey.equals("date") &&
                                        !jsonKey.equals("description") && !jsonKey.equals("payment_mode") && !jsonKey.equals("received_by")&&
                                        !jsonKey.equals("total") && !jsonKey.equals("collected_by")) {
                                    JSONObject nestedObject = amountObject.getJSONObject(jsonKey);
                                    if (nestedObject.has("amount")) {
                                        int nestedAmount = nestedObject.getInt("amount");
                                        amountMap.put(jsonKey, nestedAmount);
                                        // Matched by prefix. Later payments overwrite earlier
                                        // ones, so each amount comes from the last payment visited
                                        // that has such an entry.
                                        if(jsonKey.startsWith("Tuition")) {
                                            tuitionFeeAmount = nestedAmount;
                                        }
                                        if(jsonKey.startsWith("Exam")) {
                                            examFeeAmount = nestedAmount;
                                        }

                                    }
                                }
                            }

                            // Transport and hostel amounts need these exact key names, unlike the
                            // prefix match used for tuition and exam.
                            if (amountMap.containsKey("Transport Fee")) {
                                transportFeeAmount = amountMap.get("Transport Fee");
                            }

                            if (amountMap.containsKey("Hostel Fee")) {
                                hostelFeeAmount = amountMap.get("Hostel Fee");
                            }

                            // For example, payments {amount 1000, fine 50, discount 100} and
                            // {amount 500, discount 0} give paid 1500, deducted 1550, fines 50,
                            // discounts 100.
                            totalPaidAmount += amountValue;
                            totalDeductAmount += amountValue + paymentFine;
                            totalFineAmount += paymentFine;
                            totalDiscountAmount += amountDiscount;
                            // The flag is only ever set to true here. isFined later decides
                            // whether the fine is taken off the balance before paying.
                            if (amountFine > 0) {
                                studentFee.setFined(true);
                            }
                        }

                        // The fee counts as paid only when the payment amounts add up exactly to
                        // the fee amount truncated to int; fines and discounts are left out. For
                        // example, a 1500 fee paid as 1400 plus a 100 discount stays unpaid.
                        if (totalPaidAmount == (int) studentFee.getAmount()) {

                            studentFee.setPaid(true);
                        } else {
                            studentFee.setPaid(false);
                        }

                        // Stored on the fee so the getPaidAmount and getDeductedAmount calls later
                        // in this bind read these sums.
                        studentFee.setPaidAmount(totalPaidAmount);

                        studentFee.setDeductedAmount(totalDeductAmount);

                        // The date of the payment with the highest numeric key is the paid date
                        if (jsonObject.length() > 0) {
                            // -1 marks that no numeric key was found. Keys compare as numbers, so
                            // "10" beats "2".
                            int maxKey = -1;
                            Iterator<String> maxKeys = jsonObject.keys();
                            while (maxKeys.hasNext()) {
                                String key = maxKeys.next();
                                try {
                                    int currentKey = Integer.parseInt(key);
                                    maxKey = Math.max(maxKey, currentKey);
                                } catch (NumberFormatException e) {
                                    // Ignore non-numeric keys
                                }
                            }
                            if (maxKey != -1) {
                                String lastKey = String.valueOf(maxKey);
                                JSONObject lastAmountObject = jsonObject.getJSONObject(lastKey);
                                // A last payment without a date throws JSONException.
                                paidDateString = (lastAmountObject.getString("date"));
                            }
                        }
                    } else {
                        studentFee.setPaid(false);
                    }

                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // paidDate stays null when there was no numeric key or no detail was parsed.
            if (paidDateString != null) {
                try {
                    paidDate = dateFormat.parse(paidDateString);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }


            Date feeDueDate;
            try {
                feeDueDate = dateFormat.parse(studentFee.getDueDate());
                // There are three cases: something was paid, so the last payment date is checked;
                // nothing was paid and the fee is overdue; or the fee is not yet due.
                if (studentFee.getPaidAmount() > 0) {

                    // before() is strict, so a payment made on the due date itself carries no
                    // fine, nor does a payment with no date.
                    if (paidDate != null && feeDueDate.before(paidDate)) {
                        amount = amount + fine;
                        holder.txtAmountFine.setText("" + fine);


                    } else {
                        fine = 0;
                        holder.txtAmountFine.setText("0");

                    }
                } else if (feeDueDate.before(currentDate)) {
                    amount = amount + fine;

                    // Shows the fee's own fine unless recorded payments carried fines, in which
                    // case their sum is shown.
                    if (totalFineAmount == 0) {
                        holder.txtAmountFine.setText("" + fine);
                    } else {
                        holder.txtAmountFine.setText("" + totalFineAmount);
                    }

                } else {
                    // Setting fine to 0, here and for a payment made in time, keeps the balance
                    // sums below from removing a fine that does not apply.
                    fine = 0;
                    holder.txtAmountFine.setText("0");
                }
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }

            // For a matching group, recorded discounts are shown when there are any, and otherwise
            // the assigned discount. Other groups show " 0" here, which later branches may
            // replace.
            if (studentFee.getMonthsFeeGroupId() == (studentFee.getFeeGroupsId())) {
                if (studentFee.getAssigned_discount() != 0) {
                    if (totalDiscountAmount > 0) {
                        holder.txtAmountDiscount.setText("" + totalDiscountAmount);
                    } else {
                        holder.txtAmountDiscount.setText("" + studentFee.getAssigned_discount());

                    }

                } else {
                    holder.txtAmountDiscount.setText("" + totalDiscountAmount);
                }
            } else {
                holder.txtAmountDiscount.setText(" 0");
            }

            if (studentFee.getPaidAmount() > studentFee.getAssigned_discount() && studentFee.getMonthsFeeGroupId() != (studentFee.getFeeGroupsId())) {
                int paidAmountWithoutDiscount = (studentFee.getPaidAmount()) - (studentFee.getAssigned_discount()) + fine;
                holder.txtAmountPaid.setText("" + paidAmountWithoutDiscount);
            } else {
                holder.txtAmountPaid.setText("" + totalPaidAmount);
            }


            // amount may already include the fine. For example, a 1500 fee paid late with a fine
            // of 50 has amount 1550, so a paid sum of 1500 goes to the balance branch.
            if (studentFee.getPaidAmount() == amount) {
                holder.btnPayNow.setText("Paid");

                if (totalFineAmount == 0) {
                    holder.txtAmountFine.setText("" + fine);
                } else {
                    holder.txtAmountFine.setText("" + totalFineAmount);
                }
                holder.txtAmountDiscount.setText("" + totalDiscountAmount);
                // On a paid row the pay button only shows a message.
                holder.btnPayNow.setOnClickListener(v -> {
                    Toast.makeText(context, "You Have Paid", Toast.LENGTH_SHORT).show();
                });
                holder.btnFeeReceipt.setVisibility(View.VISIBLE);
                holder.btnFeeReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than captured at bind, so the
                        // receipt follows the row if it moves.
                        showReceipt(holder.getAdapterPosition(), v);
                    }
                });

            } else {
                // For a matching group with miscellaneous charges and no discounts or fines,
                // amount 1500, deducted 1000 and assigned discount 100 give balance 400.
                int balance = 0;
                Log.d("smartschool_tag", "deducted amount test " + studentFee.getDeductedAmount());
                if (studentFee.getMonthsFeeGroupId() == (studentFee.getFeeGroupsId())) {
                    if (hasMiscellaneousCharges) {
                        if (totalDiscountAmount == 0) {
                            if (totalFineAmount == 0) {
                                balance = amount - (studentFee.getDeductedAmount()) - (studentFee.getAssigned_discount());
                            } else {
                                // For example, amount 1550 (1500 plus a late fine of 50), paid
                                // 1500 and fine 50 give 0, which shows as paid.
                                balance = amount - (totalPaidAmount) - (fine);
                            }
                        } else {
                            if (totalFineAmount == 0) {
                                // totalFineAmount is 0 in this branch, so the balance is amount
                                // less paid sum and recorded discounts.
                                balance = amount - (totalPaidAmount) - totalDiscountAmount - totalFineAmount;
                            } else {
                                balance = amount - (totalPaidAmount) - totalDiscountAmount - fine;
                            }
                        }

                    } else {
                        if (totalDiscountAmount == 0) {
                            if (totalFineAmount == 0) {
                                // The extra 1 matches the one-less amount shown without
                                // miscellaneous charges. For example, 1500, deducted 1000 and
                                // discount 100 give 399.
                                balance = amount - (studentFee.getDeductedAmount()) - (studentFee.getAssigned_discount()) - 1;
                            } else {
                                balance = amount - totalPaidAmount - fine;
                            }
                        } else {
                            if (totalFineAmount == 0) {
                                balance = amount - (totalPaidAmount) - totalDiscountAmount - totalFineAmount;
                            } else {
                                balance = amount - (totalPaidAmount) - totalDiscountAmount - fine;
                            }
                        }
                    }
                } else {

                    holder.txtAmountDiscount.setText("" + (totalDiscountAmount));
                    // A fine set to 0 above, because the fee is not yet due or was paid in time,
                    // adds nothing here.
                    balance = (amount - (studentFee.getDeductedAmount()) - (totalDiscountAmount)) + fine;
                }

                // The pay button keeps the null listener set at the start of the bind, so tapping
                // it does nothing here.
                if (balance <= 0) {

                    holder.btnPayNow.setText(" You Have Paid");
                    holder.btnFeeReceipt.setVisibility(View.VISIBLE);
                    holder.btnFeeReceipt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("smartschool_tag", "adapter position: " + holder.getAdapterPosition());
                            showReceipt(holder.getAdapterPosition(), v);
                        }
                    });

                } else {
                    int fineamountfinal;
                    Log.d("smartschool_tag", "balance == fine " + (balance == fine));

                    // Only the fine is left while the fee itself is fully paid
                    if ((balance == fine) && (totalPaidAmount == (amount - fine))) {
                        holder.txtAmountFine.setText("0");
                        holder.btnPayNow.setText(" You Have Paid");
                        holder.btnFeeReceipt.setVisibility(View.VISIBLE);
                        holder.btnFeeReceipt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("smartschool_tag", "adapter position: " + holder.getAdapterPosition());
                                showReceipt(holder.getAdapterPosition(), v);
                            }
                        });
                        // Returning here skips the paid-text and zero-amount updates at the end of
                        // the branch.
                        return;

                    } else {

                        // When payments exist and none carried a fine, the fine that applies is
                        // taken off the balance and 0 is sent as the fine amount.
                        if (!"0".equals(studentFee.getAmountDetail()) && !studentFee.isFined()) {
                            // For example, a balance of 550 with a fine of 50 offers and sends
                            // 500, with fine 0.
                            balance = balance - fine;
                            Log.d("smartschool_tag","balance test in new condition "+balance+" second condition is working");
                            holder.btnPayNow.setText("Pay ₹" + (balance) + " now");
                            holder.btnFeeReceipt.setVisibility(View.GONE);
                            holder.txtAmountFine.setText("0");
                            fineamountfinal = 0;

                        } else {
                            // Here the fine is kept in the balance and also sent as the fine
                            // amount.
                            fineamountfinal = fine;
                            Log.d("smartschool_tag","balance test in new condition2 "+balance+" third condition is working");
                            holder.btnPayNow.setText("Pay ₹" + (balance) + " now");
                            holder.btnFeeReceipt.setVisibility(View.GONE);
                            if (totalFineAmount == 0) {
                                holder.txtAmountFine.setText("" + fine);
                            } else {
                                holder.txtAmountFine.setText("" + totalFineAmount);
                            }
                        }

                        // These are copied into effectively final locals so the lambda can capture
                        // them. The shared fields such as fareRoute, examfee and tutionfee are not
                        // copied, and their values are read when the button is tapped.
                        int finalInvoiceNo = invoiceNo;
                        int finalTotalDiscountAmount = totalDiscountAmount;
                        int finalAmountFine = amountFine;
                        int finalTuitionFeeAmount = tuitionFeeAmount;
                        int finalTransportFeeAmount = transportFeeAmount;
                        int finalHostelFeeAmount = hostelFeeAmount;
                        int finalExamFeeAmount = examFeeAmount;
                        int finalBalance = balance;
                        int finalTotalPaidAmount = totalPaidAmount;
                        holder.btnPayNow.setOnClickListener(view -> {
                            Log.d("smartschool_tag","routefees test "+fareRoute);
                            // The stored flag is read at tap time. Only the exact text "false"
                            // blocks online payment.
                            if (Utility.getSharedPreferences(context, Constants.onlinePayment).equals("false")) {
                                Toast.makeText(context, "You can pay your fees in school", Toast.LENGTH_SHORT).show();
                            } else {
                                // The assigned discount is sent only when it differs from the
                                // recorded discount sum, and 0 is sent otherwise. For example,
                                // assigned 100 with 0 recorded sends 100, while assigned 100 with
                                // 100 recorded sends 0.
                                if (studentFee.getAssigned_discount() != finalTotalDiscountAmount) {
                                    sendToPay(finalInvoiceNo, studentFee.getStudentFeesDepositId(), finalBalance, studentFee.getFeeGroupsFeeTypeId(), studentFee.getMaster_Id(), studentFee.getAssigned_discount(), fineamountfinal, fareRoute,fareHostel, studentFee.getCode(), examfee, tutionfee, tutionfeename,examfeename, studentFee.getName(), String.valueOf(finalAmountFine), String.valueOf(finalTuitionFeeAmount), String.valueOf(finalTransportFeeAmount), String.valueOf(finalHostelFeeAmount), String.valueOf(finalExamFeeAmount), finalTotalPaidAmount);
                                } else {
                                    Log.d("smartschool_tag","fine amount in adapter "+studentFee.getFineAmount());
                                    sendToPay(finalInvoiceNo, studentFee.getStudentFeesDepositId(), finalBalance, studentFee.getFeeGroupsFeeTypeId(), studentFee.getMaster_Id(), 0, fineamountfinal, fareRoute,fareHostel, studentFee.getCode(), examfee, tutionfee, tutionfeename,examfeename, studentFee.getName(), String.valueOf(finalAmountFine), String.valueOf(finalTuitionFeeAmount), String.valueOf(finalTransportFeeAmount), String.valueOf(finalHostelFeeAmount), String.valueOf(finalExamFeeAmount), finalTotalPaidAmount);
                                }
                            }
                        });
                    }

                }
            }
            // Replaces any paid text set earlier in this bind. For example, 1500 paid with
            // recorded fines of 50 shows 1550.
            int FinalPaid = studentFee.getPaidAmount() + totalFineAmount;
            holder.txtAmountPaid.setText("" + FinalPaid);
            // A zero amount shows no fine, whichever fine text was set above.
            if (amount == 0) {
                holder.txtAmountFine.setText("0");
            }

        } else {

            // The raw double is shown, so a value of 1500 appears as "1500.0".
            holder.txtAmount.setText("" + studentFee.getAmount());
            holder.txtAmountTotal.setText("" + studentFee.getAmount());
            Log.d("smartschool_tag", "getAmountfind" + (int) studentFee.getAmount());
            holder.txtAmountFine.setText("" + studentFee.getFineAmount());
            holder.txtMonth.setText(studentFee.getType());

            // A zero amount counts as paid and shows the receipt button.
            if (studentFee.getAmount() == 0) {
                holder.btnPayNow.setText("You have Paid");
                holder.btnFeeReceipt.setVisibility(View.VISIBLE);
                holder.btnFeeReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("smartschool_tag", "adapter position: " + holder.getAdapterPosition());
                        showReceipt(holder.getAdapterPosition(), v);
                    }
                });
            } else {
                // The label is cleared and no listener is set, since the listener was removed at
                // the start of the bind.
                holder.btnPayNow.setText("");
                holder.btnFeeReceipt.setVisibility(View.GONE);
            }


        }


    }

    /**
     * Fetches the receipt id for the deposit of the fee at position and opens the school's bill
     * page for it in whichever app handles the URL. A failed request, a non-success response or a
     * zero id is only logged, and the user sees nothing.
     */
    private void showReceipt(int position, View v) {
        StudentFee studentFee = studentFees.get(position);

        int studentFeesDepositIdValue = studentFee.getStudentFeesDepositId();

        Log.d("smartschool_tag", "Deposit ID for receipt ID: " + studentFeesDepositIdValue);

        apiSet.getReceiptNo(studentFeesDepositIdValue).enqueue(new Callback<ReceiptNoModel>() {
            @Override
            public void onResponse(@NonNull Call<ReceiptNoModel> call, @NonNull Response<ReceiptNoModel> response) {
                Log.d("smartschool_tag", "receipt id response: " + new Gson().toJson(response.body()));

                if (response.isSuccessful() && response.body() != null) {
                    int receiptId = response.body().getReceiptId();
                    Log.d("smartschool_tag", "Retrieved Receipt ID: " + receiptId);

                    // A receipt id of 0 means no receipt was found
                    if (receiptId != 0) {
                        String fixedPath = "view-bill-frn/";
                        // No separator is added before the path, so Constants.schoolUrl must end
                        // with "/".
                        String fullUrl = Constants.schoolUrl + fixedPath + receiptId;
                        Log.d("smartschool_tag", "Constructed URL to open: " + fullUrl);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
                        try {
                            // Started from the tapped view's context. The catch keeps a device
                            // with no app for the URL from crashing.
                            v.getContext().startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("smartschool_tag", "No browser found to open URL: " + fullUrl, e);
                        }
                    } else {
                        Log.e("smartschool_tag", "Received null or empty receiptId.");
                    }
                } else {
                    Log.e("smartschool_tag", "API call for receipt number failed or returned empty body. Code: " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ReceiptNoModel> call, @NonNull Throwable t) {
                Log.e("smartschool_tag", "API call for receipt number failed.", t);
            }
        });
    }

    /**
     * Scans the entries in the map's iteration order and returns the first key whose value equals
     * value, or null when none matches. With duplicate values in a HashMap, which key comes back
     * is not defined.
     */
    public <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Packs every argument into an extra of the PayActivity intent under its Constants key and
     * starts it from the adapter's context. examfee and tutionfee travel as doubles, the json_
     * values as strings, and the rest as ints.
     */
    private void sendToPay(int inv_no, int StudentDepositeID, int balance, int feeGroupsFeetypeId, int id, int amount_discount, int amount_fine, int routefee, int hostelfee, String feecode, double examfee, double tutionfee,String tutionfeename, String examfeename,String feename, String json_fine, String json_tuitionFee, String json_transportFee,String json_hostelFee, String json_examFee, int paidAmount) {
        Intent sendToPay = new Intent(context, PayActivity.class);
        sendToPay.putExtra(Constants.StudentInvoiceNo, inv_no);
        sendToPay.putExtra(Constants.studentDepositeFeeID, StudentDepositeID);
        sendToPay.putExtra(Constants.sentToPayAmount, balance);
        sendToPay.putExtra(Constants.sentToPayFeeGroupId, feeGroupsFeetypeId);
        sendToPay.putExtra(Constants.sentToPayFeeMasterID, id);
        sendToPay.putExtra(Constants.sentToPayAmountDiscount, amount_discount);
        sendToPay.putExtra(Constants.sentToPayAmountFine, amount_fine);
        sendToPay.putExtra(Constants.sentToPayroutefees, routefee);
        sendToPay.putExtra(Constants.sentToPayhostelfees, hostelfee);
        sendToPay.putExtra(Constants.sentToPayFeeCode, feecode);
        sendToPay.putExtra(Constants.sentToPayExamFee, examfee);
        sendToPay.putExtra(Constants.sentToPayTutionFee, tutionfee);
        sendToPay.putExtra(Constants.sentToPayTutionFeeName, tutionfeename);
        sendToPay.putExtra(Constants.sentToPayExamFeeName, examfeename);
        sendToPay.putExtra(Constants.sentToPayFeeName, feename);
        sendToPay.putExtra(Constants.sentToPayJsonfine, json_fine);
        sendToPay.putExtra(Constants.sentToPayJsonTuitionFee, json_tuitionFee);
        sendToPay.putExtra(Constants.sentToPayJsonTranspotFee, json_transportFee);
        sendToPay.putExtra(Constants.sentToPayJsonHostelFee, json_hostelFee);
        sendToPay.putExtra(Constants.sentToPayJsonExamFee, json_examFee);
        sendToPay.putExtra(Constants.sentToPayPaidAmount, paidAmount);
        context.startActivity(sendToPay);
    }

    /**
     * Parses the text as BigDecimal and drops any fraction toward zero, so "12.9" gives 12 and
     * "-3.7" gives -3. Text that is not a number throws NumberFormatException.
     */
    public int getInt(String input) {
        BigDecimal bigDecimal = new BigDecimal(input);
        return bigDecimal.intValue();
    }

    /**
     * Swaps the list reference and redraws every row. Each redrawn row starts a new fee request.
     */
    public void setNewList(List<StudentFee> studentFees) {
        this.studentFees = studentFees;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list.
        return studentFees.size();
    }

    /**
     * Looks up each view by id once, when the row is created, so binding reuses the stored
     * references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView parentF;
        TextView txtStudentSessionId, txtAmount, txtAmountFine, txtMonth, txtAmountDiscount, txtAmountTotal, txtDescription, txtAmountPaid;
        TextView btnPayNow, btnDetails, btnFeeReceipt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtStudentSessionId = itemView.findViewById(R.id.txtStudentSessionId);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            parentF = itemView.findViewById(R.id.parentFees);
            txtAmountFine = itemView.findViewById(R.id.txtAmountFine);
            txtAmountDiscount = itemView.findViewById(R.id.txtAmountDiscount);
            txtAmountTotal = itemView.findViewById(R.id.txtAmountTotal);
            txtAmountPaid = itemView.findViewById(R.id.txtAmountPaid);
            txtMonth = itemView.findViewById(R.id.txtMonth);
            btnPayNow = itemView.findViewById(R.id.btnPayNow);
            btnDetails = itemView.findViewById(R.id.btnDetails);
            btnFeeReceipt = itemView.findViewById(R.id.btnFeeReceipt);


        }
    }
}
