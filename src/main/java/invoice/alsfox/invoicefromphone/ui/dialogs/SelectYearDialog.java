/*
 * Shows a year picker as a plain Dialog with a transparent background, listing
 * DateUtil.getYearList and scrolling toward currentYear after it is shown. Tapping a year passes
 * it to the static callback and dismisses the dialog, and setup errors are caught and logged
 * rather than thrown.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.SelectYearAdapter;
import invoice.alsfox.invoicefromphone.callback.SelectYearCallback;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.weight.TopSmoothScroller;

/**
 * The callback is static, so the last one set is kept. The dialog and its views are not held
 * once closed.
 */
public class SelectYearDialog {
    private static final String TAG = "SelectYearDialog";
    private static SelectYearCallback callback;

    public static void setSelectYearCallback(SelectYearCallback callback) {
        SelectYearDialog.callback = callback;
    }

    public static void show(Context context, String currentYear) {
        try {
            Dialog dialog = new Dialog(context);
            View selectYearDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_select_year, null);
            dialog.setContentView(selectYearDialogView);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog is shown before its list is filled and scrolled.
            dialog.show();
            RecyclerView mRvDialogSelectYear = selectYearDialogView.findViewById(R.id.rv_dialog_select_year);
            SelectYearAdapter mAdapter = new SelectYearAdapter(DateUtil.getYearList(), currentYear);
            mRvDialogSelectYear.setAdapter(mAdapter);
            // Only the first entry equal to currentYear triggers a scroll; if none matches, the
            // list stays at the top.
            int targetPos = 0;
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                String s = mAdapter.getData().get(i);
                if (currentYear.equals(s)) {
                    // scroll so that the current year sits a few rows below the top
                    targetPos = (i - 6);
                    TopSmoothScroller mTopSmoothScroller = new TopSmoothScroller(context);
                    // The target is the match index minus 6, clamped at 0. For example, index 10
                    // brings row 4 to the top, while index 3 gives -3 and scrolls to row 0.
                    mTopSmoothScroller.setTargetPosition(targetPos >= 0 ? targetPos : 0);
                    mRvDialogSelectYear.getLayoutManager().startSmoothScroll(mTopSmoothScroller);
                    break;
                }
            }
            mAdapter.setOnItemClickListener((adapter, view, position) -> {
                String year = mAdapter.getData().get(position);
                // The static callback must be set before a year is tapped.
                callback.selectYear(year);
                dialog.dismiss();
            });
        } catch (Exception e) {
            Log.i(TAG, "Loading: ---------------------------" + e.toString());
            e.printStackTrace();
        }
    }
}
