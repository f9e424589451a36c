/*
 * Shows a message dialog whose OK button calls a static RestoreTipCallback. Unlike BillingLoading,
 * show() does not close an earlier dialog before replacing the static reference, so dismiss()
 * reaches only the latest one. OK does not close the dialog by itself; closing is left to the
 * callback or a caller of dismiss(). Exceptions are caught and logged under the tag
 * "BillingLoading".
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.RestoreTipCallback;

public class BillingRestoreTipDialog {
    private static Dialog dialog;
    private static final String TAG = "BillingLoading";

    private static TextView mTvDialogBillingRestoreTip;
    private static TextView mTvDialogBillingRestoreTipOk;

    private static RestoreTipCallback callback;
    public static void setRestoreTipCallback(RestoreTipCallback callback) {
        BillingRestoreTipDialog.callback = callback;
    }

    public static void show(Context context, String tip) {
        try {
            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_billing_restore_tip, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            // A dialog created just above is not showing yet, so initView always runs here, which
            // the setText call below needs.
            if (!dialog.isShowing()) {
                dialog.show();
                initView(view);
            }

            // Concatenating with "" turns a null tip into the text "null" instead of passing null
            // to setText.
            mTvDialogBillingRestoreTip.setText(tip + "");
            mTvDialogBillingRestoreTipOk.setOnClickListener(v -> {
                // Runs inside the click listener, outside the try block, so the callback must be
                // set before OK is tapped.
                callback.restoreTip();
            });

        } catch (Exception e) {
            Log.i(TAG, "Loading: ---------------------------" + e.toString());
            e.printStackTrace();
        }

    }

    public static void dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "dismiss: ---------------------------" + e.toString());
        }
    }

    /**
     * Rebinds the static fields to the newest dialog's views on each show.
     */
    private static void initView(View view) {
        mTvDialogBillingRestoreTip = view.findViewById(R.id.tv_dialog_billing_restore_tip);
        mTvDialogBillingRestoreTipOk = view.findViewById(R.id.tv_dialog_billing_restore_tip_ok);
    }
}
