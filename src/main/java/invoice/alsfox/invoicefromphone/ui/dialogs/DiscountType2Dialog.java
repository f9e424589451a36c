/*
 * Offers three discount choices and a cancel action in a BaseDialog. Choosing one sends that
 * option's on-screen text to SelectDiscountTypeCallback and closes the dialog. The value sent is
 * whatever text the layout gives each option, so callers comparing it must match those labels.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.SelectDiscountTypeCallback;

public class DiscountType2Dialog extends BaseDialog {

    /**
     * Must be set before an option is tapped, because each option listener calls it without a null
     * check.
     */
    private SelectDiscountTypeCallback callback;
    private TextView mTvDialogDiscountType2None;
    private TextView mTvDialogDiscountType2Percentage;
    private TextView mTvDialogDiscountType2Fixed;
    private LinearLayout mLlDialogDiscount;
    private TextView mTvDialogDiscountTypeCancel;

    public void setSelectDiscountTypeCallback(SelectDiscountTypeCallback selectDiscountTypeCallback) {
        callback = selectDiscountTypeCallback;

    }


    public DiscountType2Dialog(Context context) {
        super(context);

    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_discount_type_2;
    }



    @Override
    protected void initView(View view) {

        mTvDialogDiscountType2None = findViewById(R.id.tv_dialog_discount_type_2_none);
        mTvDialogDiscountType2Percentage = findViewById(R.id.tv_dialog_discount_type_2_percentage);
        mTvDialogDiscountType2Fixed = findViewById(R.id.tv_dialog_discount_type_2_fixed);
        mTvDialogDiscountTypeCancel = findViewById(R.id.tv_dialog_discount_type_cancel);


        // Cancel closes the dialog without calling the callback.
        mTvDialogDiscountTypeCancel.setOnClickListener(view12 -> dismiss());

        // Each option reads its label at tap time, so changing the label text changes the value
        // reported.
        mTvDialogDiscountType2None.setOnClickListener(view1 -> {
            callback.setDiscountType(mTvDialogDiscountType2None.getText().toString());
            dismiss();
        });
        mTvDialogDiscountType2Percentage.setOnClickListener(view1 -> {
            callback.setDiscountType(mTvDialogDiscountType2Percentage.getText().toString());
            dismiss();
        });
        mTvDialogDiscountType2Fixed.setOnClickListener(view1 -> {
            callback.setDiscountType(mTvDialogDiscountType2Fixed.getText().toString());
            dismiss();
        });
    }


    @Override
    protected int setDialogHeight() {
        // The root layout's height is read when BaseDialog asks for it; it is 0 if the dialog has
        // not been laid out yet.
        mLlDialogDiscount = findViewById(R.id.ll_dialog_discount);
        return mLlDialogDiscount.getHeight();


    }
}
