/*
 * Edits the discount of the invoice or estimate returned by InvoiceUtil.getInvEst(): a type picked
 * from a dialog, plus an amount for the percentage and fixed types. initData shows the saved
 * values; the save handler checks the input, writes type and amount to that object and tells the
 * registered DiscountAddCallback before closing. The amount row is hidden whenever the type is
 * "None".
 */
package invoice.alsfox.invoicefromphone.ui.activities.discount;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.DiscountAddCallback;
import invoice.alsfox.invoicefromphone.callback.SelectDiscountTypeCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.dialogs.DiscountType2Dialog;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

public class DiscountActivity extends BaseActivity {
    private ImageView mIvDiscountBack;
    private RelativeLayout mRlDiscountType, mRlDiscountAmount;
    /**
     * Static and set by the opening screen; the save handler calls it, so it has to be registered
     * before this screen is used.
     */
    private static DiscountAddCallback callback;
    private TextView mTvDiscountSave, mTvDiscountDiscountType;
    private EditText mEtDiscountDiscountAmount;
    private InvEst mInvEst;
    private String mCurrency;
    private ConstraintLayout mClDiscountTop;
    private RelativeLayout mRlDiscountTop;

    public static void setDiscountAddCallback(DiscountAddCallback Callback) {
        callback = Callback;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_discount;
    }

    @Override
    protected void initView() {
        mClDiscountTop = findViewById(R.id.cl_discount_top);
        mClDiscountTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlDiscountTop = findViewById(R.id.rl_discount_top);
        mIvDiscountBack = findViewById(R.id.iv_discount_back);
        mTvDiscountSave = findViewById(R.id.tv_discount_save);
        mRlDiscountType = findViewById(R.id.rl_discount_type);
        mRlDiscountAmount = findViewById(R.id.rl_discount_amount);
        mEtDiscountDiscountAmount = findViewById(R.id.et_discount_discount_amount);
        mTvDiscountDiscountType = findViewById(R.id.tv_discount_discount_type);
        initData();
    }

    private void initData() {
        mCurrency = InvoiceUtil.getCurrency();
        mInvEst = InvoiceUtil.getInvEst();
        // With no saved amount, the layout's default type text and amount row are left as they
        // are.
        if (mInvEst.getDiscountAmount() == null || mInvEst.getDiscountAmount().isEmpty()) return;
        if ("None".equals(mInvEst.getDiscountType())) mRlDiscountAmount.setVisibility(View.GONE);
        else mRlDiscountAmount.setVisibility(View.VISIBLE);
        mTvDiscountDiscountType.setText(mInvEst.getDiscountType());
        mEtDiscountDiscountAmount.setText(mInvEst.getDiscountAmount());
    }

    @Override
    protected void initClick() {
        mIvDiscountBack.setOnClickListener(view -> {
            finish();
        });
        mRlDiscountType.setOnClickListener(view -> {
            DiscountType2Dialog discountType2Dialog = new DiscountType2Dialog(this);
            discountType2Dialog.show();
            discountType2Dialog.setSelectDiscountTypeCallback(new SelectDiscountTypeCallback() {
                @Override
                public void setDiscountType(String discountType) {
                    mTvDiscountDiscountType.setText(discountType);
                    // Changing the type clears the amount, since a figure typed for one type
                    // doesn't fit the other.
                    mEtDiscountDiscountAmount.setText("");
                    if (discountType.equals("Percentage(%)")) {
                        mRlDiscountAmount.setVisibility(View.VISIBLE);
                        mEtDiscountDiscountAmount.setHint("0%");
                    } else if (discountType.equals("Fixed($)")) {
                        mRlDiscountAmount.setVisibility(View.VISIBLE);
                        // The hint for Fixed($) starts with the currency string taken from
                        // InvoiceUtil.getCurrency().
                        mEtDiscountDiscountAmount.setHint(mCurrency + "0.00");
                    } else {
                        mRlDiscountAmount.setVisibility(View.GONE);
                    }
                }
            });
        });
        mTvDiscountSave.setOnClickListener(view -> {
            String discountNumber = mEtDiscountDiscountAmount.getText().toString();
            String discountType = mTvDiscountDiscountType.getText().toString();
            // Rejects more than one decimal point: "1.2.3" counts 2 and shows "Invalid amount",
            // while "12.5" counts 1 and passes.
            if (!"".equals(discountNumber)) {
                int count = 0;
                char[] chars = discountNumber.toCharArray();
                for (char c : chars) {
                    if (c == '.') {
                        ++count;
                    }
                }
                if (count > 1) {
                    InApp.showToast("Invalid amount");
                    return;
                }
            }

            // The "None" type may be saved with an empty amount; any other type needs one.
            if (!"None".equals(discountType) && discountNumber.equals("")) {
                InApp.showToast("Nothing to save");
                return;
            }
            // The check above guarantees a non-empty amount here. Only Percentage(%) is capped,
            // at 100.
            if(discountType.equals("Percentage(%)") && Double.parseDouble(discountNumber) > 100) {
                InApp.showToast("Invalid Data");
                return;
            }
            // Type and amount are stored as the strings shown on screen; the callback then tells
            // the opener that the discount changed.
            mInvEst.setDiscountType(discountType);
            mInvEst.setDiscountAmount(discountNumber);
            callback.addDiscount();
            finish();
        });
        // Tapping anywhere on the amount row focuses the field, puts the caret at the end of the
        // text and opens the soft keyboard.
        mRlDiscountAmount.setOnClickListener(view -> {
            mEtDiscountDiscountAmount.requestFocus();//设置焦点方法
            mEtDiscountDiscountAmount.setSelection(mEtDiscountDiscountAmount.getText().toString().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEtDiscountDiscountAmount, 0);//显示键盘方法
        });
    }
}
