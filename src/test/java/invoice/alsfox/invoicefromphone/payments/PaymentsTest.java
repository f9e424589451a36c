/*
 * Tests payment recording on one invoice in Robolectric. seedInvoice stores a 100.00 bill and its
 * payments in LitePal under one identifier. openBill opens that bill from a freshly built main
 * list, and the tests then drive PaymentsActivity and PaymentDetailActivity. Each check compares
 * the on-screen paid and balance figures with rows read back through storedPayments and
 * storedBill. The tests cover add, edit and delete with the editor's balance; marking paid and
 * unpaid from the bill screen with the list badge; and amount checks plus the mark-as-paid switch,
 * including changes dropped by Back. setUp clears InvoiceUtil's in-memory bill and sets two SpUtil
 * flags to false before each test.
 */
package invoice.alsfox.invoicefromphone.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.weigan.loopview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentDetailActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.BillSendActivity;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Identifier shared by the seeded bill, its item line and its payments; storedPayments and
     * storedBill keep only records carrying it.
     */
    private static final String BILL = "1700000000000042";

    @Before
    public void setUp() {
        // Drops any bill left in InvoiceUtil's memory by an earlier test.
        InvoiceUtil.clear();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SpUtil.put(InApp.mContext, "first_in_tip", false);
        SpUtil.put(InApp.mContext, SpUtil.FIRST_CREATE_BILL, false);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A saved invoice of 100.00 (one line) for Acme, with the payments given, stored as the editor stores it. */
    private static void seedInvoice(String... paid) {
        // createNewInvoice sets up InvoiceUtil's current bill and getInvEst returns it, so the
        // bill saved here is the one the app itself creates.
        InvoiceUtil.createNewInvoice();
        InvEst bill = InvoiceUtil.getInvEst();
        bill.setBillUniqueIdentifier(BILL);
        bill.setBillToName("Acme Ltd");
        bill.setCreateDate("01/03/2024");
        bill.setDueOn("31/03/2024");
        bill.setInvEstNo("#001");
        ItemInBill line = new ItemInBill("Repair", "100.00", "1", "", "", "", "");
        line.setBillUniqueIdentifier(BILL);
        line.save();
        // Each payment is saved as Cash on one fixed date with empty notes and flag 0. The amounts
        // are summed into paid: ("30.00") gives "30.00", and no arguments give "0.00".
        double sum = 0;
        for (String amount : paid) {
            Payment payment = new Payment(amount, "Cash", "02/03/2024", "", 0);
            payment.setBillUniqueIdentifier(BILL);
            payment.save();
            sum += Double.parseDouble(amount);
        }
        // The total is set directly to 100.00; it is not computed from the item line.
        bill.setTotal("100.00");
        // Locale.ENGLISH keeps the decimal point a dot whatever the default locale is.
        bill.setPaid(String.format(Locale.ENGLISH, "%.2f", sum));
        bill.save();
        // Clears the in-memory bill again, so the screens start from the database copy.
        InvoiceUtil.clear();
    }

    /** Main → tap the invoice row → the bill screen; also returns the row's Paid/Unpaid badge. */
    private static BillSendActivity openBill(String[] badge) {
        // A new MainActivity is built on each call, so the list and badge come from what is stored
        // at that moment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.rv_invoice_list);
        // The RecyclerView is laid out at 1080×1920 so that row 0 gets a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The one-slot array works as an out parameter for the badge text.
        badge[0] = ((TextView) row.findViewById(R.id.tv_invoice_is_paid)).getText().toString();
        row.performClick();
        return Screens.follow(main, BillSendActivity.class);
    }

    /**
     * For callers that don't need the badge.
     */
    private static BillSendActivity openBill() {
        return openBill(new String[1]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** paid / balance due as the payments screen shows them. */
    private static String paidAndBalance(PaymentsActivity payments) {
        return text(payments, R.id.tv_payments_paid) + " / " + text(payments, R.id.tv_payments_balance_due);
    }

    /** The bill's payments in the database, as "amount method date notes flag". */
    private static List<String> storedPayments() {
        // The format puts one space between fields, so empty notes show as two spaces before the
        // flag.
        List<String> out = new ArrayList<>();
        for (Payment p : LitePal.findAll(Payment.class)) {
            if (p.getBillUniqueIdentifier().equals(BILL)) {
                out.add(p.getAmount() + " " + p.getPaymentMethod() + " " + p.getDate() + " " + p.getNotes() + " " + p.getMarkAsPaid());
            }
        }
        return out;
    }

    /** The bill as read back from the database: "markAsPaid paid". */
    private static String storedBill() {
        // Returns the first stored bill with BILL; if none is found the AssertionError fails the
        // test.
        for (InvEst bill : LitePal.findAll(InvEst.class)) {
            if (bill.getBillUniqueIdentifier().equals(BILL)) return bill.getMarkAsPaid() + " " + bill.getPaid();
        }
        throw new AssertionError("bill not stored");
    }

    private static PaymentDetailActivity openDetail(PaymentsActivity payments, int row) {
        RecyclerView list = payments.findViewById(R.id.rv_payments_paid_item);
        // A negative row means a new payment through the add button; otherwise the list is laid
        // out and that row is tapped.
        if (row < 0) {
            payments.findViewById(R.id.ll_payments_add_payment).performClick();
        } else {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        return Screens.follow(payments, PaymentDetailActivity.class);
    }

    @Test
    public void recordEditAndDeletePaymentsThenTheEditorShowsTheBalance() {
        // With no payments the screen starts at $0.00 paid and $100.00 due.
        seedInvoice();
        BillSendActivity send = openBill();
        send.findViewById(R.id.ll_bill_send_bill_record_payment).performClick();
        PaymentsActivity payments = Screens.follow(send, PaymentsActivity.class);
        assertEquals("$100.00", text(payments, R.id.tv_payments_total));
        assertEquals("$0.00 / $100.00", paidAndBalance(payments));

        // add 30 by cheque on 05/03/2023
        PaymentDetailActivity detail = openDetail(payments, -1);
        // A new payment defaults to today's date.
        assertEquals(DateUtil.getCurrentDate(), text(detail, R.id.tv_payment_details_date));
        ((EditText) detail.findViewById(R.id.et_payment_details_amount)).setText("30");
        detail.findViewById(R.id.rl_payment_details_payment_method).performClick();
        // The cheque row is stored under the method name "Check".
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_payment_method_check).performClick();
        detail.findViewById(R.id.rl_payment_details_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((LoopView) picker.findViewById(R.id.lv_dialog_picker_time_year)).setCurrentPosition(2023 - 1991);
        ((LoopView) picker.findViewById(R.id.lv_dialog_picker_time_month)).setCurrentPosition(2);
        ((LoopView) picker.findViewById(R.id.lv_dialog_picker_time_day)).setCurrentPosition(4);
        picker.findViewById(R.id.tv_dialog_picker_time_ok).performClick();
        ((EditText) detail.findViewById(R.id.et_payment_details_notes)).setText("cheque 17");
        detail.findViewById(R.id.tv_payment_detail_save).performClick();
        assertTrue(detail.isFinishing());
        // 30 paid of 100 leaves 70 due.
        assertEquals("$30.00 / $70.00", paidAndBalance(payments));

        // edit it to 40
        detail = openDetail(payments, 0);
        EditText amount = detail.findViewById(R.id.et_payment_details_amount);
        // The amount comes back as typed ("30"), not formatted to two decimals.
        assertEquals("30", amount.getText().toString());
        assertEquals("05/03/2023", text(detail, R.id.tv_payment_details_date));
        amount.setText("40");
        detail.findViewById(R.id.tv_payment_detail_save).performClick();
        assertEquals("$40.00 / $60.00", paidAndBalance(payments));

        // add 10, then delete it again
        detail = openDetail(payments, -1);
        ((EditText) detail.findViewById(R.id.et_payment_details_amount)).setText("10");
        detail.findViewById(R.id.tv_payment_detail_save).performClick();
        assertEquals("$50.00 / $50.00", paidAndBalance(payments));
        // The 10 added after the first payment sits at row 1.
        detail = openDetail(payments, 1);
        detail.findViewById(R.id.tv_payment_delete).performClick();
        assertEquals("$40.00 / $60.00", paidAndBalance(payments));
        assertEquals(1, ((RecyclerView) payments.findViewById(R.id.rv_payments_paid_item)).getAdapter().getItemCount());

        // Save writes the list. The stored payment keeps the edited amount "40", and the bill
        // becomes unmarked with paid 40.00.
        payments.findViewById(R.id.tv_payments_save).performClick();
        assertEquals(List.of("40 Check 05/03/2023 cheque 17 0"), storedPayments());
        assertEquals("0 40.00", storedBill());

        // the editor's Payments row: mark as paid there, and the editor shows no balance left
        send.findViewById(R.id.tv_bill_send_edit).performClick();
        CreateInvoiceEstimateActivity editor = Screens.follow(send, CreateInvoiceEstimateActivity.class);
        // The editor shows the balance 100 − 40 = 60.
        assertEquals("$60.00", text(editor, R.id.tv_create_invoice_estimate_balance_due_price));
        editor.findViewById(R.id.rl_create_invoice_estimate_edit_payments).performClick();
        payments = Screens.follow(editor, PaymentsActivity.class);
        assertEquals("$40.00 / $60.00", paidAndBalance(payments));
        // Turning the switch on and saving books the 60 balance as a second payment: method Other,
        // today's date, flag 1. The editor then shows 100 paid and 0 due.
        payments.findViewById(R.id.iv_payments_mark_as_paid).performClick();
        payments.findViewById(R.id.tv_payments_save).performClick();
        assertEquals("$100.00", text(editor, R.id.tv_create_invoice_estimate_preview_paid_price));
        assertEquals("$0.00", text(editor, R.id.tv_create_invoice_estimate_balance_due_price));
        assertEquals(List.of("40 Check 05/03/2023 cheque 17 0", "60.00 Other " + DateUtil.getCurrentDate() + "  1"), storedPayments());
    }

    @Test
    public void markPaidThenUnpaidFromTheBillScreenStaysAfterReading() throws Exception {
        // 30 of 100 paid makes the list badge show Unpaid.
        seedInvoice("30.00");
        String[] badge = new String[1];
        BillSendActivity send = openBill(badge);
        assertEquals("Unpaid", badge[0]);
        assertEquals("Mark as paid", text(send, R.id.tv_bill_send_bill_mark_ad_paid));
        // Marking paid books the remaining 70 as a flagged Other payment and stores the bill as
        // marked with paid 100.00.
        send.findViewById(R.id.ll_bill_send_bill_mark_ad_paid).performClick();
        assertEquals("Mark as unpaid", text(send, R.id.tv_bill_send_bill_mark_ad_paid));
        assertEquals(List.of("30.00 Cash 02/03/2024  0", "70.00 Other " + DateUtil.getCurrentDate() + "  1"), storedPayments());
        assertEquals("1 100.00", storedBill());

        send = openBill(badge);
        assertEquals("Paid", badge[0]);
        assertEquals("Mark as unpaid", text(send, R.id.tv_bill_send_bill_mark_ad_paid));
        // Unmarking asks for confirmation, and confirming deletes every payment of the bill, not
        // only the flagged one, leaving paid 0.00.
        send.findViewById(R.id.ll_bill_send_bill_mark_ad_paid).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_dialog_delete_payments_sure).performClick();
        // Polls up to 100 times at 20 ms each, about two seconds, running the looper until the
        // dialog closes.
        for (int i = 0; i < 100 && ask.isShowing(); i++) { // the deletion runs on a worker thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Mark as paid", text(send, R.id.tv_bill_send_bill_mark_ad_paid));
        assertEquals(List.of(), storedPayments());
        assertEquals("0 0.00", storedBill());

        // A fresh main list shows the unpaid state read back from the database.
        send = openBill(badge);
        assertEquals("Unpaid", badge[0]);
        assertEquals("Mark as paid", text(send, R.id.tv_bill_send_bill_mark_ad_paid));
    }

    @Test
    public void amountChecksAndTheMarkAsPaidSwitchFollowTheBalance() {
        // 60 of 100 paid leaves 40 due.
        seedInvoice("60.00");
        BillSendActivity send = openBill();
        send.findViewById(R.id.ll_bill_send_bill_record_payment).performClick();
        PaymentsActivity payments = Screens.follow(send, PaymentsActivity.class);
        assertEquals("$60.00 / $40.00", paidAndBalance(payments));

        // the amount must be given, have at most one dot, be a number and not zero
        PaymentDetailActivity detail = openDetail(payments, -1);
        EditText amount = detail.findViewById(R.id.et_payment_details_amount);
        // Pairs of input and expected toast; each rejected save must keep the detail screen open.
        for (String[] bad : new String[][]{{"", "Amount is required"}, {"1.2.3", "Invalid amount"},
                {"12a", "Invalid amount"}, {"0.00", "Invalid amount"}}) {
            amount.setText(bad[0]);
            detail.findViewById(R.id.tv_payment_detail_save).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(bad[0], bad[1], ShadowToast.getTextOfLatestToast());
            assertFalse(detail.isFinishing());
        }
        // Back leaves the detail screen without saving anything.
        detail.findViewById(R.id.iv_payment_detail_back).performClick();

        // switch on: the balance is booked as one "Other" payment and adding is blocked; off removes it
        View markAsPaid = payments.findViewById(R.id.iv_payments_mark_as_paid);
        // The switch adds one Other payment of the 40 balance, giving two rows and 100 paid.
        markAsPaid.performClick();
        assertEquals("$100.00 / $0.00", paidAndBalance(payments));
        assertEquals(2, ((RecyclerView) payments.findViewById(R.id.rv_payments_paid_item)).getAdapter().getItemCount());
        payments.findViewById(R.id.ll_payments_add_payment).performClick();
        // While the switch is on, the add button starts no activity.
        assertNull(shadowOf(payments).getNextStartedActivity());
        markAsPaid.performClick();
        assertEquals("$60.00 / $40.00", paidAndBalance(payments));
        // Switched on again so that Save stores the bill as paid along with both payments.
        markAsPaid.performClick();
        payments.findViewById(R.id.tv_payments_save).performClick();
        assertEquals("1 100.00", storedBill());
        assertEquals(2, storedPayments().size());

        // reopened, the switch is on; off and saved, only the first payment is left and the bill is unpaid again
        send.findViewById(R.id.ll_bill_send_bill_record_payment).performClick();
        payments = Screens.follow(send, PaymentsActivity.class);
        assertEquals("$100.00 / $0.00", paidAndBalance(payments));
        payments.findViewById(R.id.iv_payments_mark_as_paid).performClick();
        payments.findViewById(R.id.tv_payments_save).performClick();
        assertEquals(List.of("60.00 Cash 02/03/2024  0"), storedPayments());
        assertEquals("0 60.00", storedBill());
        assertEquals("Mark as paid", text(send, R.id.tv_bill_send_bill_mark_ad_paid));

        // a deletion left with Back is dropped: reopened and saved, the payment stays
        send.findViewById(R.id.ll_bill_send_bill_record_payment).performClick();
        payments = Screens.follow(send, PaymentsActivity.class);
        // The delete updates the figures on screen at once, but Back discards it.
        openDetail(payments, 0).findViewById(R.id.tv_payment_delete).performClick();
        assertEquals("$0.00 / $100.00", paidAndBalance(payments));
        payments.findViewById(R.id.iv_payments_back).performClick();
        destroyed(payments);
        send.findViewById(R.id.ll_bill_send_bill_record_payment).performClick();
        payments = Screens.follow(send, PaymentsActivity.class);
        // Delete on a new payment, after an existing one was opened and left, removes nothing
        detail = openDetail(payments, 0);
        detail.findViewById(R.id.iv_payment_detail_back).performClick();
        destroyed(detail);
        openDetail(payments, -1).findViewById(R.id.tv_payment_delete).performClick();
        assertEquals("$60.00 / $40.00", paidAndBalance(payments));
        payments.findViewById(R.id.tv_payments_save).performClick();
        assertEquals(List.of("60.00 Cash 02/03/2024  0"), storedPayments());
        assertEquals("0 60.00", storedBill());

        // a bill held as paid though its payments fall short: Save with the switch left on keeps it paid
        send.findViewById(R.id.ll_bill_send_bill_record_payment).performClick();
        // The in-memory bill is flagged paid between the click and the move to the payments
        // screen, while its payments still total 60.
        InvoiceUtil.getInvEst().setMarkAsPaid(1);
        payments = Screens.follow(send, PaymentsActivity.class);
        assertEquals("$60.00 / $40.00", paidAndBalance(payments));
        payments.findViewById(R.id.tv_payments_save).performClick();
        // With the switch left on, Save keeps the flag at 1 and leaves paid at 60.00.
        assertEquals("1 60.00", storedBill());
    }

    /** A screen that has finished itself is destroyed, as the system does. */
    private static void destroyed(Activity finished) {
        // Robolectric does not destroy a finished activity by itself, so onDestroy is called
        // through Instrumentation, and only after checking the activity is finishing.
        assertTrue(finished.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(finished);
    }
}
