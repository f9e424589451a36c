/*
 * Builds the tip dialog from its layout on a transparent window, so only the layout's own shape
 * shows. The dialog is shown first and its OK button wired after.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;

/**
 * Static tip shown when a bill is saved with neither a client nor an item. It only informs: OK
 * closes it.
 */
public class InvalidTipDialog {

    private static TextView mTvDialogInvalidTipOk;
    private static Dialog dialog;

    /**
     * Each call builds a new dialog and overwrites both static fields. Any exception is caught and
     * printed, so a failure simply shows no tip.
     */
    public static void show(Context context) {
        try {
            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_invalid_tip, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
            initView(view);
            // Runs after initView, which fills mTvDialogInvalidTipOk; swapping the two lines would
            // throw on the first call.
            mTvDialogInvalidTipOk.setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initView(View view) {
        mTvDialogInvalidTipOk = view.findViewById(R.id.tv_dialog_invalid_tip_ok);
    }
}
