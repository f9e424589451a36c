/*
 * Asks whether to save or discard changes to a bill. Save and discard each call the callback and
 * then dismiss, while cancel only dismisses. The callback is per instance and must be set before
 * save or discard is tapped. The dialog height comes from the container's measured height.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.BillDataChangeTipCallback;

public class BillDataChangeTipDialog extends BaseDialog {
    private TextView mTvDialogBillDataChangeTipSave;
    private TextView mTvDialogBillDataChangeTipDiscardChanges;
    private TextView mTvDialogBillDataChangeTipCancel;
    private LinearLayout mLlDialogBillDataChangeTip;

    /**
     * An instance field, unlike the static callbacks in the other dialogs, so each dialog keeps
     * its own.
     */
    private BillDataChangeTipCallback callback;
    public void setBillDataChangeTipCallback(BillDataChangeTipCallback callback) {
        this.callback = callback;
    }


    public BillDataChangeTipDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        mTvDialogBillDataChangeTipSave = findViewById(R.id.tv_dialog_bill_data_change_tip_save);
        mTvDialogBillDataChangeTipDiscardChanges = findViewById(R.id.tv_dialog_bill_data_change_tip_discard_changes);
        mTvDialogBillDataChangeTipCancel = findViewById(R.id.tv_dialog_bill_data_change_tip_cancel);

        mTvDialogBillDataChangeTipCancel.setOnClickListener(view1 -> dismiss());

        mTvDialogBillDataChangeTipSave.setOnClickListener(v -> {
            callback.save();
            dismiss();
        });

        mTvDialogBillDataChangeTipDiscardChanges.setOnClickListener(v -> {
            callback.discard();
            dismiss();
        });
    }

    @Override
    protected int setDialogHeight() {
        // The container is looked up here instead of in initView, so this works whichever hook
        // BaseDialog calls first. The height is 0 before layout.
        mLlDialogBillDataChangeTip = findViewById(R.id.ll_dialog_bill_data_change_tip);
        return mLlDialogBillDataChangeTip.getHeight();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_bill_data_change_tip;
    }

}
