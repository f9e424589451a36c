/*
 * Confirms deleting a named client using a static Dialog. show inflates a new dialog, puts the
 * client name in the prompt, routes cancel to close it and routes delete to the shared
 * DeleteClientCallback, which must be set beforehand. dismiss() closes the most recent dialog and
 * needs show() to have run first.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.DeleteClientCallback;

public class DeleteClientTipDialog {

    private static DeleteClientCallback callback;
    private static TextView mTvDialogDeleteClientTip;
    private static TextView mTvDialogDeleteClientDelete;
    private static TextView mTvDialogDeleteClientCancel;
    private static Dialog dialog;


    public static void setDeleteClientCallback(DeleteClientCallback deleteClientCallback) {
        callback = deleteClientCallback;
    }

    public static void show(Context context, String clientName) {
        try {

            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_client, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
            initView(view);
            // The name sits between ‘ marks; a null name is concatenated as the text "null".
            mTvDialogDeleteClientTip.setText("Are you sure you\nwant to delete ‘" + clientName + "‘");

            mTvDialogDeleteClientCancel.setOnClickListener(view1 -> dialog.dismiss());
            // Delete does not close the dialog; the callback side decides when to call dismiss().
            mTvDialogDeleteClientDelete.setOnClickListener(view1 -> callback.deleteClient());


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
        mTvDialogDeleteClientTip = view.findViewById(R.id.tv_dialog_delete_client_tip);
        mTvDialogDeleteClientDelete = view.findViewById(R.id.tv_dialog_delete_client_delete);
        mTvDialogDeleteClientCancel = view.findViewById(R.id.tv_dialog_delete_client_cancel);
    }
}
