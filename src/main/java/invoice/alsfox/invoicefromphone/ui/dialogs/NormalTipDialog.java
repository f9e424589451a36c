/*
 * Static helper that shows a two-button tip dialog, built fresh on each show() call. The layout is
 * inflated into a plain Dialog with a transparent window background and shown, and only then are
 * its two buttons bound and given listeners. Not Sent just closes the dialog, while Sent calls the
 * shared SentCallback and closes.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.SentCallback;

/**
 * The views and callback are static, so every show() replaces the held views. Each dialog's
 * buttons close that dialog.
 */
public class NormalTipDialog {

    private static TextView mTvDialogNormalTipNotSent;

    private static TextView mTvDialogNormalTipSent;
    /**
     * Shared by every dialog shown, and it must be set through setSentCallback before Sent is
     * tapped.
     */
    private static SentCallback callback;

    public static void setSentCallback(SentCallback callback1) {
        callback = callback1;
    }

    public static void show(Context context) {
        try {
            Dialog dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal_tip, null);
            dialog.setContentView(view);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
            initView(view);
            mTvDialogNormalTipNotSent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mTvDialogNormalTipSent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.sent();
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Errors while building or showing the dialog are printed and swallowed; the click
            // handlers run later, outside this try.
            e.printStackTrace();
        }
    }

    private static void initView(View view) {
        mTvDialogNormalTipNotSent = view.findViewById(R.id.tv_dialog_normal_tip_not_sent);
        mTvDialogNormalTipSent = view.findViewById(R.id.tv_dialog_normal_tip_sent);
    }

}
