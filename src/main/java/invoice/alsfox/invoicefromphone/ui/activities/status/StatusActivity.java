/*
 * Lets the user review and change the status of the invoice or estimate returned by
 * InvoiceUtil.getInvEst. Tapping the status row opens StatusStatusDialog preselected with the
 * shown text, and a pick only updates the label. Nothing is written until Save copies the label
 * into that shared InvEst, fires the static AddStatusCallback and closes the screen. Back closes
 * the screen without writing anything.
 */
package invoice.alsfox.invoicefromphone.ui.activities.status;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddStatusCallback;
import invoice.alsfox.invoicefromphone.callback.StatusStatusCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.dialogs.StatusStatusDialog;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

public class StatusActivity extends BaseActivity {
    private ConstraintLayout mClStatusTop;
    private RelativeLayout mRlStatusTop;
    private ImageView mIvStatusBack;
    private TextView mTvStatusSave;
    private RelativeLayout mRlStatusStatus;
    TextView mTvStatusStatus;

    private InvEst mInvEst;

    /**
     * Static, so the launching screen can register it before this activity starts; Save calls it
     * without a null check, so setAddStatusCallback must run first.
     */
    private static AddStatusCallback callback;

    public static void setAddStatusCallback(AddStatusCallback addStatusCallback){
        callback = addStatusCallback;
    }

    @Override
    protected void initView() {
        mClStatusTop = findViewById(R.id.cl_status_top);
        // Padding by the system bar heights keeps the content clear of the status bar and the
        // navigation bar.
        mClStatusTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);

        enableDarkBar(true,false);

        mRlStatusTop = findViewById(R.id.rl_status_top);
        mIvStatusBack = findViewById(R.id.iv_status_back);
        mTvStatusSave = findViewById(R.id.tv_status_save);
        mRlStatusStatus = findViewById(R.id.rl_status_status);
        mTvStatusStatus = findViewById(R.id.tv_status_status);

        initData();
    }

    private void initData() {
        mInvEst = InvoiceUtil.getInvEst();
        // With no current InvEst the label keeps its layout text, and Save then only notifies the
        // callback.
        if (mInvEst!=null){
            mTvStatusStatus.setText(mInvEst.getStatusStatus());
        }
    }

    @Override
    protected void initClick() {
        mIvStatusBack.setOnClickListener(v -> finish());
        mRlStatusStatus.setOnClickListener(v -> {
            StatusStatusDialog statusStatusDialog = new StatusStatusDialog(StatusActivity.this, mTvStatusStatus.getText().toString());
            statusStatusDialog.show();

            statusStatusDialog.setStatusStatusCallback(new StatusStatusCallback() {
                @Override
                public void selectStatus(String statusStatus) {
                    mTvStatusStatus.setText(statusStatus);
                }
            });
        });
        mTvStatusSave.setOnClickListener(v -> {
            String statusStatus = mTvStatusStatus.getText().toString();
            if (mInvEst!=null){
                mInvEst.setStatusStatus(statusStatus);
            }
            // Runs after the status is stored, so the listener already sees the new value.
            callback.addStatus();

            finish();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_status;
    }
}
