/*
 * Offers three tax-type options plus Cancel. Tapping an option sends its displayed text to the
 * callback and dismisses, while Cancel dismisses without calling back. The dialog height comes
 * from the laid-out root container.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.SelectTaxTypeCallback;

public class TaxTypeDialog extends BaseDialog {
    private TextView mTvDialogTaxTypeNone;
    private TextView mTvDialogTaxTypeOnTheTotal;
    private TextView mTvDialogTaxTypePerItem;
    private TextView mTvDialogTaxTypeCancel;

    /**
     * Needs to be set before an option is tapped, because the handlers call it directly.
     */
    private SelectTaxTypeCallback callback;

    public void setSelectTaxTypeCallback(SelectTaxTypeCallback callback) {
        this.callback = callback;
    }

    public TaxTypeDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        mTvDialogTaxTypeNone = findViewById(R.id.tv_dialog_tax_type_none);
        mTvDialogTaxTypeOnTheTotal = findViewById(R.id.tv_dialog_tax_type_on_the_total);
        mTvDialogTaxTypePerItem = findViewById(R.id.tv_dialog_tax_type_per_item);
        mTvDialogTaxTypeCancel = findViewById(R.id.tv_dialog_tax_type_cancel);

        mTvDialogTaxTypeCancel.setOnClickListener(v -> {
            dismiss();
        });
        mTvDialogTaxTypeNone.setOnClickListener(v -> {
            // The value passed is whatever the TextView currently shows, so changing a label in
            // the layout changes what the callback receives.
            callback.selectTaxType(mTvDialogTaxTypeNone.getText().toString());
            dismiss();
        });
        mTvDialogTaxTypeOnTheTotal.setOnClickListener(v -> {
            callback.selectTaxType(mTvDialogTaxTypeOnTheTotal.getText().toString());
            dismiss();
        });
        mTvDialogTaxTypePerItem.setOnClickListener(v -> {
            callback.selectTaxType(mTvDialogTaxTypePerItem.getText().toString());
            dismiss();
        });
    }

    @Override
    protected int setDialogHeight() {
        // View.getHeight on the container is 0 until it has been measured and laid out.
        LinearLayout linearLayout = findViewById(R.id.ll_dialog_tax);
        return linearLayout.getHeight();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_tax_type;
    }
}
