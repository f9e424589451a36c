/*
 * Shows and hides a transparent-background dialog inflated from the loading layout, with Loading()
 * and dismiss() sharing one static Dialog reference.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import invoice.alsfox.invoicefromphone.R;

/**
 * Static loading spinner. Only the most recently created dialog is kept, so dismiss() closes that
 * one; an earlier one is closed when the next is created.
 */
public class LoadingDialog  {

    private static final String TAG = "LoadingDialog";
    private static Dialog dialog;

    static public void Loading(Context context) {
        try {
            // Closes any earlier dialog before the field is overwritten, so it does not stay on
            // screen with nothing left to reach it.
            if (dialog != null) dismiss();
            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // A newly built dialog is never showing yet, so this check always passes here.
            if (!dialog.isShowing()){
                dialog.show();
            }



        }catch (Exception e){
            Log.i(TAG, "Loading: ---------------------------"+e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Called before any Loading(), the null field throws NullPointerException, which is caught and
     * logged, so the call only writes a log line.
     */
    static public void dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e){
            Log.i(TAG, "Loading: ---------------------------"+e.toString());
            e.printStackTrace();
        }

    }
}
