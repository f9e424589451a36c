/*
 * Asks the user to confirm deleting one or more bills in a plain Android Dialog, using only static
 * state. show builds and displays a fresh dialog each time, fills the prompt, wires cancel to
 * close it and wires delete to the shared DeleteBillsCallback. The callback must be registered
 * first, and dismiss() expects show() to have run, since it reads the dialog field directly.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.DeleteBillsCallback;

public class DeleteBillsTipDialog {

    private static DeleteBillsCallback callback;
    private static TextView mTvDialogDeleteBillsTip;
    private static TextView mTvDialogDeleteBillsDelete;
    private static TextView mTvDialogDeleteBillsCancel;
    private static Dialog dialog;

    public static void setDeleteBillsCallback(DeleteBillsCallback deleteBillsCallback) {
        callback = deleteBillsCallback;
    }

    public static void show(Context context, int type) {
        try {


            // Each call replaces the static dialog and view fields, so dismiss() acts only on the
            // latest dialog.
            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_bills, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
            initView(view);
            // Type 1 picks the singular wording. Every other value, including 0, gets the plural
            // one, with InApp.EDIT_TYPE inserted as the noun.
            if (type == 1) {
                mTvDialogDeleteBillsTip.setText("Are you sure you\nwant to delete this " + InApp.EDIT_TYPE + " ?");
            } else {
                mTvDialogDeleteBillsTip.setText("Are you sure you\nwant to delete these " + InApp.EDIT_TYPE + " ?");
            }

            mTvDialogDeleteBillsCancel.setOnClickListener(view1 -> dialog.dismiss());

            // Tapping delete only fires the callback; the dialog stays open until something calls
            // dismiss().
            mTvDialogDeleteBillsDelete.setOnClickListener(view1 -> callback.deleteBills());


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
        mTvDialogDeleteBillsTip = view.findViewById(R.id.tv_dialog_delete_bills_tip);
        mTvDialogDeleteBillsDelete = view.findViewById(R.id.tv_dialog_delete_bills_delete);
        mTvDialogDeleteBillsCancel = view.findViewById(R.id.tv_dialog_delete_bills_cancel);
    }
}
