/*
 * Lets the user pick a year on a wheel filled from DateUtil.getYearList() and reports it through a
 * static SelectYearCallback. initView binds the views and calls initData, which fills the wheel
 * and wires the buttons. The constructor then moves the wheel to the year passed in. OK maps the
 * wheel's selected index back into yearList, passes that string on and dismisses.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weigan.loopview.LoopView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.SelectYearCallback;
import invoice.alsfox.invoicefromphone.utils.DateUtil;

import java.util.List;

public class ChoiceYearDialog extends BaseDialog {
    private TextView mTvDialogChoiceYearCancel;
    private TextView mTvDialogChoiceYearOk;
    private LoopView mLvDialogChoiceYear;
    private LinearLayout mLlDialogChoiceYearTop;

    private List<String> yearList;

    /**
     * Static even though it is set through an instance method, so the last dialog to set it
     * applies to all instances.
     */
    private static SelectYearCallback callback;
    public void setSelectYearCallback(SelectYearCallback callback) {
        ChoiceYearDialog.callback = callback;
    }

    /**
     * Scans the year list for an exact string match and stops at the first one. If nothing
     * matches, including a null year, the wheel keeps its default position. This needs
     * mLvDialogChoiceYear to be bound already, that is, initView must have run during
     * super(context).
     */
    public ChoiceYearDialog(@NonNull Context context, String year) {
        super(context);

        List<String> list = DateUtil.getYearList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(year)) {
                mLvDialogChoiceYear.setCurrentPosition(i);
                break;
            }
        }
    }

    @Override
    protected void initView(View view) {
        mTvDialogChoiceYearCancel = findViewById(R.id.tv_dialog_choice_year_cancel);
        mTvDialogChoiceYearOk = findViewById(R.id.tv_dialog_choice_year_ok);
        mLvDialogChoiceYear = findViewById(R.id.lv_dialog_choice_year);

        initData();
    }

    private void initData() {
        yearList = DateUtil.getYearList();
        // The same yearList object given to the wheel is used by the OK handler, so a selected
        // index maps straight back to its year string.
        mLvDialogChoiceYear.setItems(yearList);
        mLvDialogChoiceYear.setTextSize(14);
        mLvDialogChoiceYear.setCenterTextColor(getContext().getResources().getColor(R.color.black));
        mLvDialogChoiceYear.setOuterTextColor(getContext().getResources().getColor(R.color.color_gray_999999));

        mTvDialogChoiceYearCancel.setOnClickListener(v -> dismiss());
        mTvDialogChoiceYearOk.setOnClickListener(v -> {
            // getSelectedItem is used as an index into yearList, so the wheel's items and yearList
            // must stay the same list.
            callback.selectYear(yearList.get(mLvDialogChoiceYear.getSelectedItem()));
            dismiss();
        });

    }

    @Override
    protected int setDialogHeight() {
        // Looked up here instead of in initView. It returns 0 until the view has been laid out.
        mLlDialogChoiceYearTop = findViewById(R.id.ll_dialog_choice_year_top);
        return mLlDialogChoiceYearTop.getHeight();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_choice_year;
    }
}
