/*
 * Shows a tip dialog that closes when its content area is tapped. Its height for BaseDialog's
 * setDialogHeight hook is taken from that same area.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;

public class BeginnerSGuideDialog extends BaseDialog {

    private LinearLayout mLlDialogFirstInTip;
    private TextView mTvDialogFirstInTip;

    public BeginnerSGuideDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        mLlDialogFirstInTip = findViewById(R.id.ll_dialog_first_in_tip);
        mTvDialogFirstInTip = findViewById(R.id.tv_dialog_first_in_tip);

        mLlDialogFirstInTip.setOnClickListener(v -> dismiss());
    }

    @Override
    protected int setDialogHeight() {
        // getHeight returns 0 until the view has been laid out, so the result depends on when
        // BaseDialog calls this hook.
        return mLlDialogFirstInTip.getHeight();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_beginner_s_guide;
    }
}
