/*
 * Confirms deleting all payments through a static Dialog that each show() call builds anew. Cancel
 * closes it, and the confirm text calls the shared DeletePaymentsCallback, which must be
 * registered before the user taps it. The dialog field holds the latest dialog, so dismiss()
 * closes only that one and expects show() to have run.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.DeletePaymentsCallback;

public class DeletePaymentsTipDialog {

    private static DeletePaymentsCallback callback;
    private static TextView mTvDialogDeletePaymentsTip;
    private static TextView mTvDialogDeletePaymentsCancel;
    private static TextView mTvDialogDeletePaymentsSure;
    private static Dialog dialog;

    public static void setDeletePaymentsCallback(DeletePaymentsCallback deletePaymentsCallback) {
        callback = deletePaymentsCallback;
    }

    public static void show(Context context) {
        try {

            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_all_payments, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
            // initView must run before the listeners are attached, since it fills the static view
            // fields they use.
            initView(view);
            mTvDialogDeletePaymentsCancel.setOnClickListener(view1 -> dialog.dismiss());
            // The confirm tap leaves the dialog open; closing is left to dismiss().
            mTvDialogDeletePaymentsSure.setOnClickListener(view1 -> callback.deletePayments());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void initView(View view) {
        mTvDialogDeletePaymentsTip = view.findViewById(R.id.tv_dialog_delete_payments_tip);
        mTvDialogDeletePaymentsCancel = view.findViewById(R.id.tv_dialog_delete_payments_cancel);
        mTvDialogDeletePaymentsSure = view.findViewById(R.id.tv_dialog_delete_payments_sure);
    }
}
