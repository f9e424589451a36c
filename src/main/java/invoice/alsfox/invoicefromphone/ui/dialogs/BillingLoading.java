/*
 * Shows and hides a transparent-background loading dialog through static methods that any caller
 * can use. Exceptions from building, showing or dismissing are caught and logged, so they never
 * reach the caller.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import invoice.alsfox.invoicefromphone.R;

/**
 * Holds a single static loading dialog. Each show() closes the earlier one and replaces the
 * reference, so dismiss() closes the most recent one.
 */
public class BillingLoading {
    private static Dialog dialog;
    private static final String TAG = "BillingLoading";

    public static void show(Context context) {
        try {
            // Closes the previous dialog before the reference is overwritten, since afterwards it
            // could no longer be reached to dismiss it.
            if (dialog != null) dismiss();
            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_billing_loading, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            // A dialog created just above is not showing yet, so this branch always runs.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.i(TAG, "Loading: ---------------------------" + e.toString());
            e.printStackTrace();
        }

    }

    public static void dismiss() {
        try {
            // If show() has never run, dialog is null; the resulting exception is caught and
            // logged.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.i(TAG, "Loading: ---------------------------" + e.toString());
            e.printStackTrace();
        }
    }
}
