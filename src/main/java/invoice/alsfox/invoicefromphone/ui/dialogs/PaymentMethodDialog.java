/*
 * Lets the user pick one of six payment methods (Cash, Check, Direct Transfer, Credit Card,
 * Paypal, Other) and reports the choice by its label string. Each method has a row, a label and a
 * check icon. changeList reorders the labels and icons so the current method sits first, and
 * changePaymentMethodStatus then bolds that first label and shows only its icon. The constructor
 * marks the method passed in, and a row tap marks the new one, passes its label to the
 * PaymentMethodSelectCallback and closes the dialog.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.PaymentMethodSelectCallback;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodDialog extends BaseDialog {

    private LinearLayout mLlDialogPaymentMethodTop;

    /**
     * Each method uses a row as the tap target, a label that is bold when selected, and an icon
     * that is visible only when selected; the same pattern repeats for the five methods below.
     */
    private RelativeLayout mRlDialogPaymentMethodCash;
    private TextView mTvDialogPaymentMethodCash;
    private ImageView mIvDialogPaymentMethodCash;

    private RelativeLayout mRlDialogPaymentMethodCheck;
    private TextView mTvDialogPaymentMethodCheck;
    private ImageView mIvDialogPaymentMethodCheck;

    private RelativeLayout mRlDialogPaymentMethodDirect;
    private TextView mTvDialogPaymentMethodDirect;
    private ImageView mIvDialogPaymentMethodDirect;

    private RelativeLayout mRlDialogPaymentMethodCredit;
    private TextView mTvDialogPaymentMethodCredit;
    private ImageView mIvDialogPaymentMethodCredit;

    private RelativeLayout mRlDialogPaymentMethodPaypal;
    private TextView mTvDialogPaymentMethodPaypal;
    private ImageView mIvDialogPaymentMethodPaypal;

    private RelativeLayout mRlDialogPaymentMethodOther;
    private TextView mTvDialogPaymentMethodOther;
    private ImageView mIvDialogPaymentMethodOther;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_payment_method;
    }

    /**
     * Receives the chosen label; it must be set before any row is tapped, since every row calls it
     * unconditionally.
     */
    private PaymentMethodSelectCallback callback;

    public void setPaymentMethodSelectCallback(PaymentMethodSelectCallback callback1) {
        callback = callback1;
    }

    public PaymentMethodDialog(Context context, String currentPaymentMethod) {
        super(context);
        // changeList reads the label and icon fields that initView assigns, so they must already
        // be bound when super(context) returns.
        changeList(currentPaymentMethod);

    }

    @Override
    protected int setDialogHeight() {
        // Also keeps the top layout in a field; its height is 0 until the view has been laid out.
        mLlDialogPaymentMethodTop = findViewById(R.id.ll_dialog_payment_method_top);
        return mLlDialogPaymentMethodTop.getHeight();
    }

    @Override
    protected void initView(View view) {
        mRlDialogPaymentMethodCash = findViewById(R.id.rl_dialog_payment_method_cash);
        mTvDialogPaymentMethodCash = findViewById(R.id.tv_dialog_payment_method_cash);
        mIvDialogPaymentMethodCash = findViewById(R.id.iv_dialog_payment_method_cash);

        mRlDialogPaymentMethodCheck = findViewById(R.id.rl_dialog_payment_method_check);
        mTvDialogPaymentMethodCheck = findViewById(R.id.tv_dialog_payment_method_check);
        mIvDialogPaymentMethodCheck = findViewById(R.id.iv_dialog_payment_method_check);

        mRlDialogPaymentMethodDirect = findViewById(R.id.rl_dialog_payment_method_direct);
        mTvDialogPaymentMethodDirect = findViewById(R.id.tv_dialog_payment_method_direct);
        mIvDialogPaymentMethodDirect = findViewById(R.id.iv_dialog_payment_method_direct);

        mRlDialogPaymentMethodCredit = findViewById(R.id.rl_dialog_payment_method_credit);
        mTvDialogPaymentMethodCredit = findViewById(R.id.tv_dialog_payment_method_credit);
        mIvDialogPaymentMethodCredit = findViewById(R.id.iv_dialog_payment_method_credit);

        mRlDialogPaymentMethodPaypal = findViewById(R.id.rl_dialog_payment_method_paypal);
        mTvDialogPaymentMethodPaypal = findViewById(R.id.tv_dialog_payment_method_paypal);
        mIvDialogPaymentMethodPaypal = findViewById(R.id.iv_dialog_payment_method_paypal);

        mRlDialogPaymentMethodOther = findViewById(R.id.rl_dialog_payment_method_other);
        mTvDialogPaymentMethodOther = findViewById(R.id.tv_dialog_payment_method_other);
        mIvDialogPaymentMethodOther = findViewById(R.id.iv_dialog_payment_method_other);

        // Listeners are attached only after every row field is bound.
        initClick();
    }

    private void initClick() {
        // Each row updates the marks first, then reports the exact label, then closes; the label
        // strings here must match the case labels in changeList character for character.
        mRlDialogPaymentMethodCash.setOnClickListener(v -> {
            changeList("Cash");
            callback.selectPaymentMethod("Cash");
            dismiss();
        });
        mRlDialogPaymentMethodCheck.setOnClickListener(v -> {
            changeList("Check");
            callback.selectPaymentMethod("Check");
            dismiss();
        });
        mRlDialogPaymentMethodDirect.setOnClickListener(v -> {
            changeList("Direct Transfer");
            callback.selectPaymentMethod("Direct Transfer");
            dismiss();
        });
        mRlDialogPaymentMethodCredit.setOnClickListener(v -> {
            changeList("Credit Card");
            callback.selectPaymentMethod("Credit Card");
            dismiss();
        });
        mRlDialogPaymentMethodPaypal.setOnClickListener(v -> {
            changeList("Paypal");
            callback.selectPaymentMethod("Paypal");
            dismiss();
        });
        mRlDialogPaymentMethodOther.setOnClickListener(v -> {
            changeList("Other");
            callback.selectPaymentMethod("Other");
            dismiss();
        });
    }

    /**
     * Selection works by position, not by lookup. Both lists start in the fixed order Cash, Check,
     * Direct, Credit, Paypal, Other, and the chosen method's views are moved to index 0. For
     * "Paypal" the order becomes Paypal, Cash, Check, Direct, Credit, Other, so Paypal is marked.
     */
    private void changeList(String currentPaymentMethod) {
        List<TextView> tvList = new ArrayList<>();
        tvList.add(mTvDialogPaymentMethodCash);
        tvList.add(mTvDialogPaymentMethodCheck);
        tvList.add(mTvDialogPaymentMethodDirect);
        tvList.add(mTvDialogPaymentMethodCredit);
        tvList.add(mTvDialogPaymentMethodPaypal);
        tvList.add(mTvDialogPaymentMethodOther);
        List<ImageView> ivList = new ArrayList<>();
        ivList.add(mIvDialogPaymentMethodCash);
        ivList.add(mIvDialogPaymentMethodCheck);
        ivList.add(mIvDialogPaymentMethodDirect);
        ivList.add(mIvDialogPaymentMethodCredit);
        ivList.add(mIvDialogPaymentMethodPaypal);
        ivList.add(mIvDialogPaymentMethodOther);
        // A label that matches no case, such as "" or "Bank", leaves the order unchanged, so Cash
        // is marked. A null label throws NullPointerException, as any switch on a null String
        // does.
        switch (currentPaymentMethod) {
            case "Cash":
                // remove followed by add(0) moves the view to the front without duplicating it.
                // The label and icon lists must be moved together so that index 0 names the same
                // method in both.
                tvList.remove(mTvDialogPaymentMethodCash);
                tvList.add(0, mTvDialogPaymentMethodCash);
                ivList.remove(mIvDialogPaymentMethodCash);
                ivList.add(0, mIvDialogPaymentMethodCash);
                break;
            case "Check":
                tvList.remove(mTvDialogPaymentMethodCheck);
                tvList.add(0, mTvDialogPaymentMethodCheck);
                ivList.remove(mIvDialogPaymentMethodCheck);
                ivList.add(0, mIvDialogPaymentMethodCheck);
                break;
            case "Direct Transfer":
                tvList.remove(mTvDialogPaymentMethodDirect);
                tvList.add(0, mTvDialogPaymentMethodDirect);
                ivList.remove(mIvDialogPaymentMethodDirect);
                ivList.add(0, mIvDialogPaymentMethodDirect);
                break;
            case "Credit Card":
                tvList.remove(mTvDialogPaymentMethodCredit);
                tvList.add(0, mTvDialogPaymentMethodCredit);
                ivList.remove(mIvDialogPaymentMethodCredit);
                ivList.add(0, mIvDialogPaymentMethodCredit);
                break;
            case "Paypal":
                tvList.remove(mTvDialogPaymentMethodPaypal);
                tvList.add(0, mTvDialogPaymentMethodPaypal);
                ivList.remove(mIvDialogPaymentMethodPaypal);
                ivList.add(0, mIvDialogPaymentMethodPaypal);
                break;
            case "Other":
                tvList.remove(mTvDialogPaymentMethodOther);
                tvList.add(0, mTvDialogPaymentMethodOther);
                ivList.remove(mIvDialogPaymentMethodOther);
                ivList.add(0, mIvDialogPaymentMethodOther);
                break;
        }
        changePaymentMethodStatus(tvList, ivList);
    }


    /**
     * Index 0 gets the bold typeface and the visible icon. Every other label is set back to normal
     * and every other icon to GONE, so a previous mark is always cleared.
     */
    private void changePaymentMethodStatus(List<TextView> tvList, List<ImageView> ivList) {
        for (int i = 0; i < tvList.size(); i++) {
            TextView tvChange = tvList.get(i);
            if (i == 0) {
                tvChange.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tvChange.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        // Icons use GONE rather than INVISIBLE, so hidden icons take no space in their row.
        for (int i = 0; i < ivList.size(); i++) {
            ImageView ivChange = ivList.get(i);
            if (i == 0) {
                ivChange.setVisibility(View.VISIBLE);
            } else {
                ivChange.setVisibility(View.GONE);
            }
        }
    }

}
