/*
 * Drives the student fee screen against a FakeSchoolServer whose getStudentFee answer is assembled
 * from JSON fee strings. It then checks each row's amounts and Pay text, the PayActivity intent
 * that Pay starts, and the form PayActivity posts to sendFees. setUp signs in student session 12
 * of session 7 and stores answers for getUtils, getReceiptNo and sendFees. open or openWithBalance
 * must run next, since they load the screen and set activity, which row and tapPay read. The
 * payment outcome is chosen through Checkout.setNextPaymentSuccess: without it a PayActivity's
 * checkout reports an error, and with it the next checkout succeeds once.
 */
package com.ixvavo.school;

import static com.ixvavo.school.FakeSchoolServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.students.StudentFeesActivity;
import com.ixvavo.school.utils.Constants;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StudentFeesActivityTest {
    /**
     * April fee of 1200 with one numbered payment of 1200 and no fine, so it shows as Paid;
     * deposit id 101 is the one its receipt request must send.
     */
    private static final String PAID_APRIL = fee("TUITION FEE", "APRIL MONTH FEE", 1200, 50, "2020-04-10",
            "{\"1\": " + payment(1200, 0, "2020-04-05", 1) + "}", 101);
    /**
     * November fee of 1400 with a fine of 50, due in 2020, with amount detail "0" and deposit 0,
     * meaning nothing paid yet; the tests expect its fine to count, giving 1450 to pay.
     */
    private static final String UNPAID_NOV = fee("TUITION FEE", "NOV MONTH FEE", 1400, 50, "2020-11-10", "0", 0);
    /**
     * Titles and amounts are paired by position across the "=" separators: Tuition Fee 1000 and
     * Exam Fee 200.
     */
    private static final String TUITION_AND_EXAM = "{\"concatenatedMiscellaneousTitle\": \"Tuition Fee=Exam Fee\", \"concatenatedMiscellaneousFees\": \"1000=200\"}";

    @Rule
    public final FakeSchoolServer school = new FakeSchoolServer();
    private StudentFeesActivity activity;

    @Before
    public void setUp() throws Exception {
        // These ids come back as student_session_id 12 and session_id 7 on the getStudentFee
        // request.
        FakeSchoolServer.signIn("12", "7");
        school.bodies.put("getUtils", "{\"utils\": {\"schoolName\": \"Green Valley\", \"description\": \"Fees\", \"email\": \"a@b.example\", \"mobile\": \"98765\", \"paymentKey\": \"key\"}}");
        school.bodies.put("getReceiptNo", "{\"receiptId\": 57}");
        school.bodies.put("sendFees", "{\"message\": \"Fees deposited\"}");
    }

    /**
     * The code string fills both type and code, and amountDetail goes through JSONObject.quote, so
     * "0" and a nested payments object both reach the app as a JSON string. Group, master and fee
     * type ids are fixed at 1, 1 and 11, which the sendFees form checks expect.
     */
    static String fee(String name, String code, int amount, int fine, String dueDate, String amountDetail, int depositId) {
        return "{\"name\": \"" + name + "\", \"type\": \"" + code + "\", \"code\": \"" + code + "\", \"amount\": " + amount
                + ", \"miscellaneous\": 0, \"fineAmount\": " + fine + ", \"dueDate\": \"" + dueDate + "\", \"amountDetail\": " + JSONObject.quote(amountDetail)
                + ", \"assigned_discount\": 0, \"monthsFeeGroupId\": 1, \"feeGroupsId\": 1, \"feeGroupsFeeTypeId\": 11, \"master_Id\": 1, \"studentFeesDepositId\": " + depositId + "}";
    }

    /**
     * Amount, discount and fine are written as strings while inv_no stays a number, the same
     * shapes the posted amount_detail is read back in.
     */
    static String payment(int amount, int fine, String date, int invNo) {
        return "{\"amount\": \"" + amount + "\", \"amount_discount\": \"0\", \"amount_fine\": \"" + fine + "\", \"date\": \"" + date + "\", \"inv_no\": " + invNo + "}";
    }

    /** Opens the fee screen on these fees, a Balance Master of 800 with that amount detail and deposit, and this miscellaneous fee. */
    private void open(String balanceDetail, int balanceDeposit, String miscellaneous, String... fees) throws Exception {
        openWithBalance(fee("Balance Master", "Previous Session Balance", 800, 0, "2020-04-30", balanceDetail, balanceDeposit), miscellaneous, fees);
    }

    /** Opens the fee screen on these fees, a Balance Master of 800 of that fee, and this miscellaneous fee. */
    private void openWithBalance(String balanceFee, String miscellaneous, String... fees) throws Exception {
        // The Balance Master group has id 9, which Pay on the balance row must pass on as the fee
        // master id.
        String balance = "{\"id\": 9, \"name\": \"Balance Master\", \"amount\": 800, \"studentFeesBalanceMaster\": [" + balanceFee + "]}";
        // routeFees gives a fare of 200, which reaches PayActivity as the route fee and the
        // sendFees form as Transport Fee.
        school.bodies.put("getStudentFee", "{\"studentFees\": [" + String.join(",", fees) + "], \"studentFeesBalance\": [" + balance
                + "], \"routeFees\": [{\"fareAmount\": 200}], \"hostelFees\": [], \"miscellaneousFees\": [" + miscellaneous + "]}");
        activity = Robolectric.setupActivity(StudentFeesActivity.class);
        FakeSchoolServer.row(activity.findViewById(R.id.recyclerViewFees), fees.length - 1);
        FakeSchoolServer.row(activity.findViewById(R.id.recyclerViewBalance), 0);
        // The count passed to settle is one more than the number of fees, so two fees give 3.
        school.settle("getStudentFee", 1 + fees.length);
    }

    private View row(int list, int position) throws Exception {
        return FakeSchoolServer.row(activity.findViewById(list), position);
    }

    /** Taps Pay on that row and returns the PayActivity intent it started. */
    private Intent tapPay(int list, int position) throws Exception {
        row(list, position).findViewById(R.id.btnPayNow).performClick();
        // getNextStartedActivity removes the recorded start, so each tapPay sees only the intent
        // started by its own click.
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    @Test
    public void listsTheFeesOfTheSessionAndTheBalance() throws Exception {
        open("0", 0, TUITION_AND_EXAM, PAID_APRIL, UNPAID_NOV);
        HttpUrl request = school.requests("getStudentFee").get(0).getRequestUrl();
        assertEquals("12", request.queryParameter("student_session_id"));
        assertEquals("7", request.queryParameter("session_id"));

        View paid = row(R.id.recyclerViewFees, 0);
        // The month text joins name and code with two spaces, with the code in brackets.
        assertEquals("TUITION FEE  (APRIL MONTH FEE)", text(paid, R.id.txtMonth));
        assertEquals("1200", text(paid, R.id.txtAmount));
        assertEquals("1200", text(paid, R.id.txtAmountPaid));
        assertEquals("Paid", text(paid, R.id.btnPayNow));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.btnFeeReceipt).getVisibility());

        View due = row(R.id.recyclerViewFees, 1);
        assertEquals("1400", text(due, R.id.txtAmount));
        assertEquals("50", text(due, R.id.txtAmountFine));
        assertEquals("0", text(due, R.id.txtAmountDiscount));
        assertEquals("0", text(due, R.id.txtAmountPaid));
        // 1450 is the 1400 amount plus the 50 fine, because the 2020 due date has passed and
        // nothing was paid.
        assertEquals("Pay ₹1450 now", text(due, R.id.btnPayNow));
        // The receipt button stays hidden for a fee with deposit id 0 and no payments.
        assertEquals(View.GONE, due.findViewById(R.id.btnFeeReceipt).getVisibility());

        View balance = row(R.id.recyclerViewBalance, 0);
        assertEquals("Previous Session Balance", text(balance, R.id.txtMonth));
        assertEquals("800", text(balance, R.id.txtAmount));
        // The balance owes its full 800 because its amount detail is "0" and its fine is 0.
        assertEquals("Pay ₹800 now", text(balance, R.id.btnPayNow));
    }

    @Test
    public void paysADueFeeOnlyWhenCheckoutSucceeds() throws Exception {
        open("0", 0, TUITION_AND_EXAM, PAID_APRIL, UNPAID_NOV);
        // Row 1 is UNPAID_NOV, so its intent carries the 1450 total, the 50 fine on its own, the
        // 200 route fare and the fee code.
        Intent pay = tapPay(R.id.recyclerViewFees, 1);
        assertEquals(1450, pay.getIntExtra(Constants.sentToPayAmount, 0));
        assertEquals(50, pay.getIntExtra(Constants.sentToPayAmountFine, 0));
        assertEquals(200, pay.getIntExtra(Constants.sentToPayroutefees, 0));
        assertEquals("NOV MONTH FEE", pay.getStringExtra(Constants.sentToPayFeeCode));

        // No success is queued, so this checkout reports an error; the test expects a "Payment
        // Failed" toast, a return to the fee screen and no sendFees request.
        PayActivity unpaid = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        school.settle("getUtils", 1);
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(StudentFeesActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(school.requests("sendFees").isEmpty());

        HttpUrl form = payWithCheckout(pay);
        // Deposit id 0 is sent for a fee that has no earlier deposit.
        assertEquals("0", form.queryParameter("student_fees_deposite_id"));
        assertEquals("11", form.queryParameter("fee_groups_feetype_id"));
        assertEquals("1", form.queryParameter("student_fees_master_id"));
        // amount_detail is posted as JSON keyed by payment number. The new payment is number 1,
        // holding the 1400 amount with the 50 fine apart, Tuition Fee 1000 and Exam Fee 200 from
        // the miscellaneous pair, and Transport Fee 200 from the route fare.
        JSONObject detail = new JSONObject(form.queryParameter("amount_detail")).getJSONObject("1");
        assertEquals("1400", detail.getString("amount"));
        assertEquals("50", detail.getString("amount_fine"));
        assertEquals(1, detail.getInt("inv_no"));
        assertEquals(1000, detail.getJSONObject("Tuition Fee").getInt("amount"));
        assertEquals(200, detail.getJSONObject("Transport Fee").getInt("amount"));
        assertEquals(200, detail.getJSONObject("Exam Fee").getInt("amount"));
    }

    /** Pays that PayActivity intent with the checkout set to succeed, and returns the form sent to sendFees. */
    private HttpUrl payWithCheckout(Intent pay) throws Exception {
        // Checkout clears the queued id on its first open, so it must be set anew before each
        // PayActivity that should succeed.
        Checkout.setNextPaymentSuccess("pay_1");
        PayActivity paid = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        school.settle("sendFees", 1);
        assertEquals("Payment Success", ShadowToast.getTextOfLatestToast());
        assertEquals(StudentFeesActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        // The sendFees body is form-encoded, so it is placed after "?" on a placeholder URL to let
        // HttpUrl parse its fields as query parameters.
        return HttpUrl.get("http://form/?" + school.requests("sendFees").get(0).getBody().readUtf8());
    }

    @Test
    public void feeNotYetDueIsPaidWithoutItsFine() throws Exception {
        // The 2099 due date has not passed, so the 50 fine is left out: the row shows a fine of 0
        // and 1200 to pay, and the posted detail records amount 1200 with fine 0.
        open("0", 0, TUITION_AND_EXAM, fee("TUITION FEE", "JAN MONTH FEE", 1200, 50, "2099-01-10", "0", 0));
        View due = row(R.id.recyclerViewFees, 0);
        assertEquals("0", text(due, R.id.txtAmountFine));
        assertEquals("Pay ₹1200 now", text(due, R.id.btnPayNow));
        JSONObject detail = new JSONObject(payWithCheckout(tapPay(R.id.recyclerViewFees, 0)).queryParameter("amount_detail")).getJSONObject("1");
        assertEquals("1200", detail.getString("amount"));
        assertEquals("0", detail.getString("amount_fine"));
    }

    @Test
    public void paysTheBalanceAsBalanceMaster() throws Exception {
        open("0", 0, TUITION_AND_EXAM, UNPAID_NOV);
        // The balance row's intent names the Balance Master group, its 800 amount and group id 9
        // as the fee master id.
        Intent pay = tapPay(R.id.recyclerViewBalance, 0);
        assertEquals("Balance Master", pay.getStringExtra(Constants.sentToPayFeeName));
        assertEquals(800, pay.getIntExtra(Constants.sentToPayAmount, 0));
        assertEquals(9, pay.getIntExtra(Constants.sentToPayFeeMasterID, 0));
    }

    @Test
    public void sendsToTheSchoolWhenOnlinePaymentIsOff() throws Exception {
        // Written with commit before the screen opens, so the setting is already stored when the
        // screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(Constants.onlinePayment, "false").commit();
        open("0", 0, TUITION_AND_EXAM, UNPAID_NOV);
        for (int list : new int[]{R.id.recyclerViewFees, R.id.recyclerViewBalance}) {
            // The toast is reset each round so a toast from the fee list can't satisfy the check
            // on the balance list.
            ShadowToast.reset();
            row(list, 0).findViewById(R.id.btnPayNow).performClick();
            assertEquals("You can pay your fees in school", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void opensTheReceiptOfAPaidFeeOrBalance() throws Exception {
        // The balance here has one payment of 800 and deposit id 103, so both lists show a paid
        // row with a receipt button.
        open("{\"1\": " + payment(800, 0, "2020-04-20", 1) + "}", 103, TUITION_AND_EXAM, PAID_APRIL);
        int[][] receipts = {{R.id.recyclerViewFees, 101}, {R.id.recyclerViewBalance, 103}};
        for (int[] receipt : receipts) {
            row(receipt[0], 0).findViewById(R.id.btnFeeReceipt).performClick();
            // receipt == receipts[0] compares array identity to tell the first round from the
            // second: the second round settles two getReceiptNo calls and reads the second
            // request.
            school.settle("getReceiptNo", receipt == receipts[0] ? 1 : 2);
            RecordedRequest asked = school.requests("getReceiptNo").get(receipt == receipts[0] ? 0 : 1);
            // Each receipt button sends its own deposit id, 101 and then 103, and the receiptId 57
            // answered by getReceiptNo ends up in the view-bill-frn URL of the view intent.
            assertEquals(String.valueOf(receipt[1]), asked.getRequestUrl().queryParameter("student_fees_deposite_id"));
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Constants.schoolUrl + "view-bill-frn/57", browser.getDataString());
        }
    }

    @Test
    public void examOnlyMiscellaneousFeeIsPaidAsExamFee() throws Exception {
        // A single title with no "=" is taken as the exam fee alone: Exam Fee 200, no tuition name
        // and a tuition amount of 0.0.
        open("0", 0, "{\"concatenatedMiscellaneousTitle\": \"Exam Fee\", \"concatenatedMiscellaneousFees\": \"200\"}", UNPAID_NOV);
        Intent pay = tapPay(R.id.recyclerViewFees, 0);
        assertEquals("Exam Fee", pay.getStringExtra(Constants.sentToPayExamFeeName));
        // The -1 defaults make the check fail if PayActivity's intent lacks the extra rather than
        // holding 0.0.
        assertEquals(200.0, pay.getDoubleExtra(Constants.sentToPayExamFee, -1), 0);
        assertNull(pay.getStringExtra(Constants.sentToPayTutionFeeName));
        assertEquals(0.0, pay.getDoubleExtra(Constants.sentToPayTutionFee, -1), 0);
    }

    @Test
    public void splitWithNoExamAmountIsAllTuition() throws Exception {
        // "500=" has an empty amount after the separator, which must give Exam Fee 0.0 while
        // Tuition Fee takes all 500.
        open("0", 0, "{\"concatenatedMiscellaneousTitle\": \"Tuition Fee=Exam Fee\", \"concatenatedMiscellaneousFees\": \"500=\"}", UNPAID_NOV);
        Intent pay = tapPay(R.id.recyclerViewFees, 0);
        assertEquals("Tuition Fee", pay.getStringExtra(Constants.sentToPayTutionFeeName));
        assertEquals(500.0, pay.getDoubleExtra(Constants.sentToPayTutionFee, -1), 0);
        assertEquals(0.0, pay.getDoubleExtra(Constants.sentToPayExamFee, -1), 0);
    }

    @Test
    public void eachPaymentAddsItsOwnFine() throws Exception {
        // Two payments of 400 with fine 10 and 300 with fine 5: fines sum to 15, paid counts
        // 400+10+300+5 = 715, and 1200 - (400+300) = 500 is still owed with no fine added.
        String twoPayments = "{\"1\": " + payment(400, 10, "2020-04-20", 1) + ", \"2\": " + payment(300, 5, "2020-04-25", 2) + "}";
        open("0", 0, TUITION_AND_EXAM, fee("TUITION FEE", "APRIL MONTH FEE", 1200, 10, "2020-04-10", twoPayments, 101));
        View row = row(R.id.recyclerViewFees, 0);
        assertEquals("15", text(row, R.id.txtAmountFine));
        assertEquals("715", text(row, R.id.txtAmountPaid));
        assertEquals("Pay ₹500 now", text(row, R.id.btnPayNow));
    }

    @Test
    public void paymentsWithNoNumberedEntryShowWithoutAFine() throws Exception {
        // Keyed by "first" rather than a number, and used for both the fee and the balance. The
        // test expects 1200 - 300 = 900 and 800 - 300 = 500 with no fine, though the May fee's due
        // date has passed.
        String unnumbered = "{\"first\": " + payment(300, 0, "2020-05-20", 1) + "}";
        open(unnumbered, 0, TUITION_AND_EXAM, fee("TUITION FEE", "MAY MONTH FEE", 1200, 50, "2020-05-10", unnumbered, 102));
        assertEquals("Pay ₹900 now", text(row(R.id.recyclerViewFees, 0), R.id.btnPayNow));
        assertEquals("Pay ₹500 now", text(row(R.id.recyclerViewBalance, 0), R.id.btnPayNow));
    }

    @Test
    public void feePaidInPartBeforeItIsDueOwesNoFine() throws Exception {
        // Both fees fall due in 2099 and are part paid: January owes 1200 - 500 = 700 and February
        // owes 1200 - 1150 = 50, with no fine on either.
        open("0", 0, TUITION_AND_EXAM, fee("TUITION FEE", "JAN MONTH FEE", 1200, 50, "2099-01-10", "{\"1\": " + payment(500, 0, "2020-05-02", 1) + "}", 102),
                fee("TUITION FEE", "FEB MONTH FEE", 1200, 50, "2099-02-10", "{\"1\": " + payment(1150, 0, "2020-05-02", 1) + "}", 103));
        assertEquals("Pay ₹700 now", text(row(R.id.recyclerViewFees, 0), R.id.btnPayNow));
        assertEquals("Pay ₹50 now", text(row(R.id.recyclerViewFees, 1), R.id.btnPayNow));
    }

    @Test
    public void balanceOfAnotherGroupPaidLateWithItsFineIsPaid() throws Exception {
        // replace moves the balance to fee group 2. Its one payment covers 800 plus the 50 fine,
        // and the row must read " You Have Paid" with its leading space.
        openWithBalance(fee("Balance Master", "Previous Session Balance", 800, 50, "2020-04-30", "{\"1\": " + payment(800, 50, "2020-05-10", 1) + "}", 104)
                .replace("\"feeGroupsId\": 1", "\"feeGroupsId\": 2"), TUITION_AND_EXAM, UNPAID_NOV);
        assertEquals(" You Have Paid", text(row(R.id.recyclerViewBalance, 0), R.id.btnPayNow));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void recycledRowKeepsNothingOfTheFeeItShowedBefore() throws Exception {
        // Row 0 is the paid April fee, and row 1 is a Balance Master fee placed in the fee list
        // with no payments.
        open("0", 0, TUITION_AND_EXAM, PAID_APRIL, fee("Balance Master", "Previous Session Balance", 500, 0, "2020-04-30", "0", 0));
        RecyclerView list = activity.findViewById(R.id.recyclerViewFees);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to row 0 and then to row 1. The test expects an empty Pay text, a
        // hidden receipt button and no toast on Pay, so nothing set while showing the paid row may
        // remain.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.btnPayNow));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btnFeeReceipt).getVisibility());
        ShadowToast.reset();
        holder.itemView.findViewById(R.id.btnPayNow).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paysWhenTheSettingsFailAndSaysWhenTheFeeIsNotRecorded() throws Exception {
        open("0", 0, TUITION_AND_EXAM, UNPAID_NOV);
        Intent pay = tapPay(R.id.recyclerViewFees, 0);
        // With no stored getUtils or sendFees answer the checkout is still expected to run, and
        // the toast is expected to carry the 404 status from sendFees.
        school.bodies.remove("getUtils");
        school.bodies.remove("sendFees");
        Checkout.setNextPaymentSuccess("pay_1");
        Robolectric.buildActivity(PayActivity.class, pay).setup();
        school.settle("sendFees", 1);
        assertEquals("Payment not recorded: 404", ShadowToast.getTextOfLatestToast());
    }
}
