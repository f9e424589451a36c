/*
 * Lets the user pick a None, Percentage or Fixed discount in a BaseDialog, showing the current
 * choice in bold with a visible check icon. The constructor maps the incoming discount type string
 * to one of three highlight methods. initView labels the Fixed row with the current currency and
 * wires each row. A tap re-highlights the row, sends its label text to SelectDiscountTypeCallback
 * and closes the dialog. For Fixed, the label sent back has the form the constructor checks, so it
 * reopens highlighted while the currency stays the same.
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
import invoice.alsfox.invoicefromphone.callback.SelectDiscountTypeCallback;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

public class DiscountTypeDialog extends BaseDialog {

    /**
     * Called by every row listener without a null check, so it must be set before the dialog can
     * be tapped.
     */
    private SelectDiscountTypeCallback callback;
    private LinearLayout mLlDialogDiscountType;
    private RelativeLayout mRlDialogDiscountTypeNone;
    private TextView mTvDialogDiscountTypeNone;
    private ImageView mIvDialogDiscountTypeNone;
    private RelativeLayout mRlDialogDiscountTypePercentage;
    private TextView mTvDialogDiscountTypePercentage;
    private ImageView mIvDialogDiscountTypePercentage;
    private RelativeLayout mRlDialogDiscountTypeFixed;
    private TextView mTvDialogDiscountTypeFixed;
    private ImageView mIvDialogDiscountTypeFixed;

    public void setSelectDiscountTypeCallback(SelectDiscountTypeCallback selectDiscountTypeCallback) {
        callback = selectDiscountTypeCallback;

    }


    /**
     * discountType must not be null. Only the exact strings "Percentage(%)" and "Fixed($)", or
     * Fixed with the current currency as this dialog sends it, are matched; any other value
     * highlights None.
     */
    public DiscountTypeDialog(Context context, String discountType) {
        // percentage(), fixed() and none() use the view fields that initView assigns, so they
        // depend on initView having run inside super(context).
        super(context);

        if (discountType.equals("Percentage(%)")){
            percentage();
        } else if (discountType.equals("Fixed($)") || discountType.equals("Fixed(" + InvoiceUtil.getCurrency() + ")")){
            fixed();
        } else {
            none();
        }

    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_discount_type;
    }



    @Override
    protected void initView(View view) {

        mLlDialogDiscountType = findViewById(R.id.ll_dialog_discount_type);
        mRlDialogDiscountTypeNone = findViewById(R.id.rl_dialog_discount_type_none);
        mTvDialogDiscountTypeNone = findViewById(R.id.tv_dialog_discount_type_none);
        mIvDialogDiscountTypeNone = findViewById(R.id.iv_dialog_discount_type_none);
        mRlDialogDiscountTypePercentage = findViewById(R.id.rl_dialog_discount_type_percentage);
        mTvDialogDiscountTypePercentage = findViewById(R.id.tv_dialog_discount_type_percentage);
        mIvDialogDiscountTypePercentage = findViewById(R.id.iv_dialog_discount_type_percentage);
        mRlDialogDiscountTypeFixed = findViewById(R.id.rl_dialog_discount_type_fixed);
        mTvDialogDiscountTypeFixed = findViewById(R.id.tv_dialog_discount_type_fixed);
        mIvDialogDiscountTypeFixed = findViewById(R.id.iv_dialog_discount_type_fixed);

        String currency = InvoiceUtil.getCurrency();
        // The Fixed label is built here from the same currency the constructor compares against,
        // so the text sent on tap, such as "Fixed(EUR)", is recognised when passed back in.
        mTvDialogDiscountTypeFixed.setText("Fixed("+currency+")");
        // Each row highlights itself, then reports its label text and closes the dialog.
        mRlDialogDiscountTypeNone.setOnClickListener(view1 -> {
            none();
            callback.setDiscountType(mTvDialogDiscountTypeNone.getText().toString());
            dismiss();
        });
        mRlDialogDiscountTypePercentage.setOnClickListener(view1 -> {
            percentage();

            callback.setDiscountType(mTvDialogDiscountTypePercentage.getText().toString());
            dismiss();
        });
        mRlDialogDiscountTypeFixed.setOnClickListener(view1 -> {
            fixed();
            callback.setDiscountType(mTvDialogDiscountTypeFixed.getText().toString());
            dismiss();
        });
    }

    /**
     * Each highlight method bolds one label and shows its icon, then sets the other two to normal
     * weight and INVISIBLE, so exactly one row is marked. INVISIBLE keeps the icons' space, so the
     * rows do not shift.
     */
    private void fixed() {
        mTvDialogDiscountTypeFixed.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mIvDialogDiscountTypeFixed.setVisibility(View.VISIBLE);
        mTvDialogDiscountTypePercentage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mIvDialogDiscountTypePercentage.setVisibility(View.INVISIBLE);
        mTvDialogDiscountTypeNone.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mIvDialogDiscountTypeNone.setVisibility(View.INVISIBLE);
    }

    private void percentage() {
        mTvDialogDiscountTypePercentage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mIvDialogDiscountTypePercentage.setVisibility(View.VISIBLE);
        mTvDialogDiscountTypeFixed.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mIvDialogDiscountTypeFixed.setVisibility(View.INVISIBLE);
        mTvDialogDiscountTypeNone.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mIvDialogDiscountTypeNone.setVisibility(View.INVISIBLE);
    }

    private void none() {
        mTvDialogDiscountTypeNone.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mIvDialogDiscountTypeNone.setVisibility(View.VISIBLE);
        mTvDialogDiscountTypeFixed.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mIvDialogDiscountTypeFixed.setVisibility(View.INVISIBLE);
        mTvDialogDiscountTypePercentage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mIvDialogDiscountTypePercentage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int setDialogHeight() {

        // Looks the root layout up on each call rather than using mLlDialogDiscountType; the
        // height is 0 before layout.
        return findViewById(R.id.ll_dialog_discount_type).getHeight();


    }
}
