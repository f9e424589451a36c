/*
 * Lets the user review, add, edit and delete the payments of the current invoice or estimate, and
 * settle its balance with a mark-as-paid switch. initView binds the views, then loads the InvEst,
 * the currency and the stored payments from InvoiceUtil. Every change is made on
 * temporaryPaymentList while paymentList keeps the loaded records, and removals are queued in
 * InvoiceUtil's delete list. Adding and editing go through PaymentDetailActivity, which reports
 * back through static callbacks registered right after it is started. Nothing is written until
 * Save copies the working list over paymentList, writes and deletes records, updates the InvEst
 * and calls the static AddPaymentsCallback.
 */
package invoice.alsfox.invoicefromphone.ui.activities.payments;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.PaymentsAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddPaymentCallback;
import invoice.alsfox.invoicefromphone.callback.AddPaymentsCallback;
import invoice.alsfox.invoicefromphone.callback.DeletePaymentCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.utils.CalculateUtil;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentsActivity extends BaseActivity {
    private static final String TAG = "PaymentsActivity";

    private ConstraintLayout mClPaymentsTop;
    private RelativeLayout mRlPaymentsTop;
    private ImageView mIvPaymentsBack;
    private TextView mTvPaymentsSave;
    private TextView mTvPaymentsTotal;
    private ImageView mIvPaymentsMarkAsPaid;
    private RecyclerView mRvPaymentsPaidItem;
    private LinearLayout mLlPaymentsAddPayment;
    private TextView mTvPaymentsPaid;
    private TextView mTvPaymentsBalanceDue;
    private ImageView mIvPaymentsAddIcon;
    private InvEst mInvEst;
    private String mCurrency;
    private boolean isMarkAsPaid = false;   // Is the switch button open?
    /**
     * Static so the launching screen can register it before opening this activity; Save invokes it
     * just before finishing.
     */
    private static AddPaymentsCallback callback;
    private List<Payment> paymentList;  //All payment lists
    List<Payment> temporaryPaymentList; //temporary payment records
    private Payment markAsPaidPayment;  //Payment object that remains after mark_as_paid is opened
    /**
     * Stays null until the first payment exists, and several paths check it to choose between
     * building the list through setAdapter and adding to the existing adapter.
     */
    PaymentsAdapter paymentsAdapter;
    private TextView mTvPaymentsAddText;

    public static void setAddPaymentsCallback(AddPaymentsCallback addPayments) {
        callback = addPayments;
    }

    @Override
    protected void initView() {
        mClPaymentsTop = findViewById(R.id.cl_payments_top);
        // Pads the root by the status and navigation bar heights so the content clears the system
        // bars.
        mClPaymentsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlPaymentsTop = findViewById(R.id.rl_payments_top);
        mIvPaymentsBack = findViewById(R.id.iv_payments_back);
        mTvPaymentsSave = findViewById(R.id.tv_payments_save);
        mTvPaymentsTotal = findViewById(R.id.tv_payments_total);
        mIvPaymentsMarkAsPaid = findViewById(R.id.iv_payments_mark_as_paid);
        mRvPaymentsPaidItem = findViewById(R.id.rv_payments_paid_item);
        mLlPaymentsAddPayment = findViewById(R.id.ll_payments_add_payment);
        mTvPaymentsPaid = findViewById(R.id.tv_payments_paid);
        mTvPaymentsBalanceDue = findViewById(R.id.tv_payments_balance_due);
        mIvPaymentsAddIcon = findViewById(R.id.iv_payments_add_icon);
        mTvPaymentsAddText = findViewById(R.id.tv_payments_add_text);

        // Runs only after every view is bound, because loading the payments writes to the list and
        // to the total labels.
        initData();
    }

    private void initData() {
        mInvEst = InvoiceUtil.getInvEst();
        mCurrency = InvoiceUtil.getCurrency();
        initPayments();
    }

    private void initPayments() {
        temporaryPaymentList = new ArrayList<>();
        // During estimate-to-invoice conversion, payments are looked up under
        // InApp.estToInvBillUnicode instead of the InvEst's own identifier.
        if (InApp.estToInv) {
            paymentList = InvoiceUtil.getPaymentsByUnicode(InApp.estToInvBillUnicode);
        } else {
            paymentList = InvoiceUtil.getPaymentsByUnicode(mInvEst.getBillUniqueIdentifier());
        }
        // With no payments the list is hidden and no adapter is made, so paymentsAdapter stays
        // null for the later checks; the totals are still drawn.
        if (paymentList.size() == 0) {
            mRvPaymentsPaidItem.setVisibility(View.GONE);
            restoreTotalPaidDue();
            return;
        }
        // If several payments carry the flag, the last one wins because the loop keeps
        // overwriting.
        for (Payment payment : paymentList) {
            if (payment.getMarkAsPaid() == 1) {
                markAsPaidPayment = payment;
            }
        }
        setAdapter();
    }

    /**
     * Shows the list, seeds the working list from paymentList, binds a new adapter to it and wires
     * row taps to the edit and delete flow, then draws the totals with restoreTotalPaidDue so a
     * stored mark-as-paid flag is honoured.
     */
    final void setAdapter() {
        mRvPaymentsPaidItem.setVisibility(View.VISIBLE);
        // The adapter is null only when paymentList loaded empty, so on the add and mark-as-paid
        // paths this adds nothing and the payment already appended to temporaryPaymentList is
        // kept.
        temporaryPaymentList.addAll(paymentList);
        paymentsAdapter = new PaymentsAdapter(temporaryPaymentList);
        mRvPaymentsPaidItem.setAdapter(paymentsAdapter);
        paymentsAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The tapped payment goes through InvoiceUtil's shared edit slot, and the callbacks
            // are set on the static setters after launching the detail screen; position is
            // captured from this tap.
            InApp.editPayment = true;
            Payment payment = paymentsAdapter.getData().get(position);
            InvoiceUtil.setEditPayment(payment);
            startActivity(new Intent(PaymentsActivity.this, PaymentDetailActivity.class));
            PaymentDetailActivity.setAddPaymentCallback(new AddPaymentCallback() {
                @Override
                public void addPayment(Payment payment, boolean isEdit) {
                    // Only edits are handled: the row at the tapped position is redrawn and the
                    // totals are recomputed from temporaryPaymentList; the payment argument is not
                    // used.
                    if (isEdit) {
                        paymentsAdapter.notifyItemChanged(position);
                        setTotalPaidDue();
                    }
                }
            });
            PaymentDetailActivity.setDeletePaymentCallback(new DeletePaymentCallback() {
                @Override
                public void deletePayment() {
                    // The removal is only queued here and carried out at Save, so leaving with
                    // Back discards it.
                    Payment editPayment = InvoiceUtil.getEditPayment();
                    InvoiceUtil.addPaymentDeleteList(editPayment);
                    paymentsAdapter.remove(editPayment);
                    if (paymentsAdapter.getData().size() == 0) {
                        mRvPaymentsPaidItem.setVisibility(View.GONE);
                    }
                    setTotalPaidDue();
                }
            });
        });
        restoreTotalPaidDue();
    }

    /**
     * Differs from setTotalPaidDue only in also turning the switch on when the InvEst's stored
     * flag is 1; for example total 100, paid 60, stored flag 1 shows the switch on with a balance
     * of 40.00.
     */
    private void restoreTotalPaidDue() {
        double total = Double.parseDouble(InvoiceUtil.getTotal());
        double paidTotal = CalculateUtil.getPaidAmount(temporaryPaymentList);
        if ((mInvEst.getMarkAsPaid() == 1 || paidTotal >= total)) {
            isMarkAsPaid = true;
            ImageLoader.loadImage(InApp.mContext, R.mipmap.switch_on, mIvPaymentsMarkAsPaid);
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_add_unclickable, mIvPaymentsAddIcon);
            mTvPaymentsAddText.setTextColor(getResources().getColor(R.color.color_gray_999999));
        } else {
            isMarkAsPaid = false;
            ImageLoader.loadImage(InApp.mContext, R.mipmap.switch_off, mIvPaymentsMarkAsPaid);
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_add_clickable, mIvPaymentsAddIcon);
            mTvPaymentsAddText.setTextColor(getResources().getColor(R.color.black));
        }
        // Overpayment gives a negative balance: total 100 with paid 120 shows -20.00.
        // Locale.ENGLISH keeps the decimal point as a dot whatever the device locale.
        double balance = total - paidTotal;
        mTvPaymentsTotal.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", total));
        mTvPaymentsPaid.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", paidTotal));
        mTvPaymentsBalanceDue.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", balance));
    }

    /**
     * Used after edits, deletions and additions, where the switch state comes from the amounts
     * alone, so a stored flag no longer keeps it on; an on switch greys out and blocks the add
     * entry.
     */
    final void setTotalPaidDue() {
        double total = Double.parseDouble(InvoiceUtil.getTotal());
        double paidTotal = CalculateUtil.getPaidAmount(temporaryPaymentList);
        if (paidTotal >= total) {
            isMarkAsPaid = true;
            ImageLoader.loadImage(InApp.mContext, R.mipmap.switch_on, mIvPaymentsMarkAsPaid);
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_add_unclickable, mIvPaymentsAddIcon);
            mTvPaymentsAddText.setTextColor(getResources().getColor(R.color.color_gray_999999));
        } else {
            isMarkAsPaid = false;
            ImageLoader.loadImage(InApp.mContext, R.mipmap.switch_off, mIvPaymentsMarkAsPaid);
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_add_clickable, mIvPaymentsAddIcon);
            mTvPaymentsAddText.setTextColor(getResources().getColor(R.color.black));
        }
        double balance = total - paidTotal;
        mTvPaymentsTotal.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", total));
        mTvPaymentsPaid.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", paidTotal));
        mTvPaymentsBalanceDue.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", balance));
    }

    @Override
    protected void initClick() {
        mIvPaymentsBack.setOnClickListener(v -> finish());

        mIvPaymentsMarkAsPaid.setOnClickListener(v -> {
            Log.i(TAG, "initClick: ----------------------isMarkAsPaid---------" + isMarkAsPaid);
            //If open
            if (isMarkAsPaid) {
                isMarkAsPaid = false;
                ImageLoader.loadImage(InApp.mContext, R.mipmap.switch_off, mIvPaymentsMarkAsPaid);
                ImageLoader.loadImage(InApp.mContext, R.drawable.ic_add_clickable, mIvPaymentsAddIcon);
                mTvPaymentsAddText.setTextColor(getResources().getColor(R.color.black));
                // Turning off drops the balance payment, whether it was loaded or created by this
                // switch, from the list and queues its deletion; without one the amounts stay as
                // they were, so the switch can be off while paid covers the total.
                if (markAsPaidPayment != null && paymentsAdapter != null) {
                    paymentsAdapter.remove(markAsPaidPayment);
                    InvoiceUtil.addPaymentDeleteList(markAsPaidPayment);
                }
            } else {
                //If closed
                isMarkAsPaid = true;
                ImageLoader.loadImage(InApp.mContext, R.mipmap.switch_on, mIvPaymentsMarkAsPaid);
                ImageLoader.loadImage(InApp.mContext, R.drawable.ic_add_unclickable, mIvPaymentsAddIcon);
                mTvPaymentsAddText.setTextColor(getResources().getColor(R.color.color_gray_999999));
                // Turning on: with total 100 and paid 60 the balance is 40, so a Payment is built
                // from "40.00", "Other", today's date, an empty string and flag 1 and tied to the
                // InvEst's identifier. A balance of zero or less adds nothing and only flips the
                // switch.
                double total = Double.parseDouble(InvoiceUtil.getTotal());
                double paidTotal = CalculateUtil.getPaidAmount(temporaryPaymentList);
                double balance = total - paidTotal;
                if (balance > 0) {
                    markAsPaidPayment = new Payment(String.format(Locale.ENGLISH,"%.2f",balance), "Other", DateUtil.getCurrentDate(), "", 1);
                    markAsPaidPayment.setBillUniqueIdentifier(mInvEst.getBillUniqueIdentifier());
                    // Add the remaining balance as a payment to the recyclerView
                    if (paymentsAdapter == null) {
                        temporaryPaymentList.add(markAsPaidPayment);
                        setAdapter();
                    } else paymentsAdapter.addData(markAsPaidPayment);
                }
            }

            // Both branches end here to redraw the labels; the switch state is not derived again
            // from the amounts.
            double total = Double.parseDouble(InvoiceUtil.getTotal());
            double paidTotal = CalculateUtil.getPaidAmount(temporaryPaymentList);
            double balance = total - paidTotal;
            mTvPaymentsTotal.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", total));
            mTvPaymentsPaid.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", paidTotal));
            mTvPaymentsBalanceDue.setText(mCurrency + String.format(Locale.ENGLISH, "%.2f", balance));

        });

        mLlPaymentsAddPayment.setOnClickListener(v -> {
            // While the switch is on, new payments are refused.
            if (isMarkAsPaid) return;

            InApp.editPayment = false;
            // Places the InvEst in the shared slot for the detail screen to read.
            InvoiceUtil.setInvEst(mInvEst);
            startActivity(new Intent(PaymentsActivity.this, PaymentDetailActivity.class));
            PaymentDetailActivity.setAddPaymentCallback(new AddPaymentCallback() {
                @Override
                public void addPayment(Payment payment, boolean isEdit) {
                    // Only new payments are handled, and a null one is ignored. The first payment
                    // builds the adapter, which draws the totals through restoreTotalPaidDue;
                    // later ones go through setTotalPaidDue.
                    if (isEdit) return;
                    if (payment == null) return;
                    // if New add
                    if (paymentsAdapter == null) {
                        temporaryPaymentList.add(payment);
                        setAdapter();
                    } else {
                        paymentsAdapter.addData(payment);
                        setTotalPaidDue();
                    }
                }
            });
        });

        mTvPaymentsSave.setOnClickListener(v -> {
            // Save makes the working list the result, replacing the loaded records in paymentList.
            paymentList.clear();
            paymentList.addAll(temporaryPaymentList);
            if (isMarkAsPaid) {
                mInvEst.setMarkAsPaid(1);
                // The balance payment is first updated by its base id and saved only when update
                // returns 0; the payment loop below repeats this pattern.
                if (markAsPaidPayment != null) {
                    int result = markAsPaidPayment.update(markAsPaidPayment.getBaseObjId());
                    if (result == 0) {
                        markAsPaidPayment.save();
                    }
                }
            } else {
                mInvEst.setMarkAsPaid(0);
            }
            //Modify the mark as paid field in Invest; a switch left on keeps the bill paid
            if (!isMarkAsPaid) setMarkAsPaidData();

            if (paymentList != null) {
                for (Payment payment : paymentList) {
                    // During estimate-to-invoice conversion each payment is re-pointed to the new
                    // bill identifier before it is written.
                    if (InApp.estToInv) payment.setBillUniqueIdentifier(InApp.estToInvBillUnicode);
                    int result = payment.update(payment.getBaseObjId());
                    Log.i(TAG, "initClick: --------------------------------------" + result);
                    if (result == 0) payment.save();
                }
            }
            List<Payment> paymentDeleteList = InvoiceUtil.getPaymentDeleteList();
            if (paymentDeleteList != null) {
                // Queued removals are deleted only after the remaining payments are written.
                for (Payment deletedPayment : paymentDeleteList) {
                    deletedPayment.delete();
                }
            }
            // The paid amount is taken from the label by stripping the currency, so "$60.00"
            // becomes "60.00" in the same two-decimal form.
            String paid = mTvPaymentsPaid.getText().toString().replace(mCurrency, "");
            mInvEst.setPaid(paid);
            // Lets the launching screen refresh from the updated InvEst before this screen closes.
            callback.addPayments();
            finish();
        });
    }

    /**
     * Sets the InvEst's flag from the amounts alone; Save calls it only when the switch is off, so
     * with total 100 and paid 100 the bill is still marked paid (1).
     */
    private void setMarkAsPaidData() {
        double total = Double.parseDouble(InvoiceUtil.getTotal());
        double paidTotal = CalculateUtil.getPaidAmount(temporaryPaymentList);
        if (paidTotal >= total) {
            mInvEst.setMarkAsPaid(1);
        } else {
            mInvEst.setMarkAsPaid(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared edit payment and the queued deletions, so a later opening picks up
        // neither from this session.
        InvoiceUtil.clearEditPayment();
        if (InvoiceUtil.getPaymentDeleteList() != null) InvoiceUtil.getPaymentDeleteList().clear();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_payments;
    }
}
