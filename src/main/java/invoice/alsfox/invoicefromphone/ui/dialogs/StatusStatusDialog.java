/*
 * Lets the user set an estimate's status to Accepted, Rejected, Closed or Pending, with the
 * current one shown in bold and marked by its icon. changeList orders the four text views and four
 * icons so the chosen status comes first, and markSelectedStatus styles index 0 as selected and
 * every other entry as unselected. The constructor highlights the status it is given. Each row
 * click re-highlights its own status, reports it to the callback and dismisses.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.StatusStatusCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择Estimates Status的对话框
 */
public class StatusStatusDialog extends BaseDialog {
    private LinearLayout mLlStatusTop;
    private RelativeLayout mRlStatusAccepted;
    private TextView mTvStatusAccepted;
    private ImageView mIvStatusAccepted;
    private RelativeLayout mRlStatusRejected;
    private TextView mTvStatusRejected;
    private ImageView mIvStatusRejected;
    private RelativeLayout mRlClosed;
    private TextView mTvClosed;
    private ImageView mIvClosed;
    private RelativeLayout mRlStatusPending;
    private TextView mTvStatusPending;
    private ImageView mIvStatusPending;

    /**
     * Needs to be set before a row is tapped, because the handlers call it directly.
     */
    private StatusStatusCallback callback;

    public StatusStatusDialog(Context context, String status) {
        super(context);
        // Highlights the status the dialog opens with.
        changeList(status);
    }

    public void setStatusStatusCallback(StatusStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initView(View view) {
        mLlStatusTop = findViewById(R.id.ll_status_top);
        mRlStatusAccepted = findViewById(R.id.rl_status_accepted);
        mTvStatusAccepted = findViewById(R.id.tv_status_accepted);
        mIvStatusAccepted = findViewById(R.id.iv_status_accepted);
        mRlStatusRejected = findViewById(R.id.rl_status_rejected);
        mTvStatusRejected = findViewById(R.id.tv_status_rejected);
        mIvStatusRejected = findViewById(R.id.iv_status_rejected);
        mRlClosed = findViewById(R.id.rl_closed);
        mTvClosed = findViewById(R.id.tv_closed);
        mIvClosed = findViewById(R.id.iv_closed);
        mRlStatusPending = findViewById(R.id.rl_status_pending);
        mTvStatusPending = findViewById(R.id.tv_status_pending);
        mIvStatusPending = findViewById(R.id.iv_status_pending);
        initClick();
    }

    private void initClick() {
        // Each row does the same three steps with its own label: update the highlight, pass the
        // label string to the callback, dismiss. These strings are the same ones changeList
        // switches on.
        mRlStatusAccepted.setOnClickListener(v -> {
            changeList("Accepted");
            callback.selectStatus("Accepted");
            dismiss();
        });
        mRlStatusRejected.setOnClickListener(v -> {
            changeList("Rejected");
            callback.selectStatus("Rejected");
            dismiss();
        });
        mRlClosed.setOnClickListener(v -> {
            changeList("Closed");
            callback.selectStatus("Closed");
            dismiss();
        });
        mRlStatusPending.setOnClickListener(v -> {
            changeList("Pending");
            callback.selectStatus("Pending");
            dismiss();
        });
    }

    private void changeList(String selectStatus) {
        // Both lists start in the fixed order Accepted, Rejected, Closed, Pending, so entries at
        // the same index belong together.
        List<TextView> statusList = new ArrayList<>();
        statusList.add(mTvStatusAccepted);
        statusList.add(mTvStatusRejected);
        statusList.add(mTvClosed);
        statusList.add(mTvStatusPending);

        List<ImageView> imageViewList = new ArrayList<>();
        imageViewList.add(mIvStatusAccepted);
        imageViewList.add(mIvStatusRejected);
        imageViewList.add(mIvClosed);
        imageViewList.add(mIvStatusPending);

        // move the selected status to the front so it gets highlighted
        switch (selectStatus) {
            // Matching is exact and case-sensitive. For "Closed" both lists become Closed,
            // Accepted, Rejected, Pending. A value that matches no case leaves Accepted first, so
            // Accepted is highlighted.
            case "Accepted" -> {
                statusList.remove(mTvStatusAccepted);
                statusList.add(0, mTvStatusAccepted);
                imageViewList.remove(mIvStatusAccepted);
                imageViewList.add(0, mIvStatusAccepted);
            }
            case "Rejected" -> {
                statusList.remove(mTvStatusRejected);
                statusList.add(0, mTvStatusRejected);
                imageViewList.remove(mIvStatusRejected);
                imageViewList.add(0, mIvStatusRejected);
            }
            case "Pending" -> {
                statusList.remove(mTvStatusPending);
                statusList.add(0, mTvStatusPending);
                imageViewList.remove(mIvStatusPending);
                imageViewList.add(0, mIvStatusPending);
            }
            case "Closed" -> {
                statusList.remove(mTvClosed);
                statusList.add(0, mTvClosed);
                imageViewList.remove(mIvClosed);
                imageViewList.add(0, mIvClosed);
            }
        }
        markSelectedStatus(statusList, imageViewList);
    }

    private void markSelectedStatus(List<TextView> statusList, List<ImageView> imageViewList) {
        // Index 0 gets bold text and the rest normal; this relies on both lists holding the
        // selected status at the same index.
        for (int i = 0; i < statusList.size(); i++) {
            TextView textView = statusList.get(i);
            if (i == 0)
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            else textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // Only the first icon is visible; the others are GONE, so they take no space in the row
        // layout.
        for (int i = 0; i < imageViewList.size(); i++) {
            ImageView imageView = imageViewList.get(i);
            if (i == 0)
                imageView.setVisibility(View.VISIBLE);
            else imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int setDialogHeight() {
        // Returns the laid-out height of the top container; View.getHeight is 0 until that view
        // has been measured and laid out.
        LinearLayout linearLayout = findViewById(R.id.ll_status_top);
        return linearLayout.getHeight();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_status_status;
    }
}
