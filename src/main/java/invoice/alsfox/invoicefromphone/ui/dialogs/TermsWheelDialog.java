/*
 * Presents payment terms from InvoiceUtil.getTermsList in a LoopView wheel. The constructor moves
 * the wheel to the entry equal to currentTerms. OK maps the wheel's selected index back into the
 * list and passes that string to the callback, while Cancel just dismisses.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weigan.loopview.LoopView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.TermsWheelCallback;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.List;

/**
 * 新增、编辑设置期限的滚轮选择对话框
 */
public class TermsWheelDialog extends BaseDialog {
    private TextView mTvDialogTermsWheelCancel;
    private TextView mTvDialogTermsWheelOk;
    private LoopView mLvTermsWheel;

    private TermsWheelCallback callback;
    public void setTermsWheelCallback(TermsWheelCallback callback) {
        this.callback = callback;
    }

    public TermsWheelDialog(Context context, String currentTerms) {
        super(context);
        List<String> list = InvoiceUtil.getTermsList();
        // The first exact match wins; if currentTerms is not in the list, the wheel keeps its
        // default position. The list is fetched here and again in initView, so this index lines up
        // with the wheel's items only while both calls return the same order.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(currentTerms)) {
                mLvTermsWheel.setCurrentPosition(i);
                break;
            }
        }

    }

    @Override
    protected void initView(View view) {
        mTvDialogTermsWheelCancel = view.findViewById(R.id.tv_dialog_terms_wheel_cancel);
        mTvDialogTermsWheelOk = view.findViewById(R.id.tv_dialog_terms_wheel_ok);
        mLvTermsWheel = view.findViewById(R.id.lv_terms_wheel);
        // The same list backs both the wheel items and the OK lookup, so getSelectedItem indexes
        // straight into it.
        List<String> list = InvoiceUtil.getTermsList();
        mLvTermsWheel.setItems(list);
        mLvTermsWheel.setTextSize(14);
        mLvTermsWheel.setCenterTextColor(getContext().getResources().getColor(R.color.black));
        mLvTermsWheel.setOuterTextColor(getContext().getResources().getColor(R.color.color_gray_999999));
        mTvDialogTermsWheelCancel.setOnClickListener(v -> {
            dismiss();
        });
        mTvDialogTermsWheelOk.setOnClickListener(v -> {
            int selectItem = mLvTermsWheel.getSelectedItem();
            // The callback must be set before OK is tapped.
            callback.setTerms(list.get(selectItem));
            dismiss();
        });
    }

    @Override
    protected int setDialogHeight() {
        // View.getHeight on the container is 0 until it has been measured and laid out.
        LinearLayout linearLayout = findViewById(R.id.ll_dialog_terms);
        return linearLayout.getHeight();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_terms_wheel;
    }
}
