/*
 * Lists the currencies from InvoiceUtil.getCurrencyList() in a RecyclerView inside a BaseDialog
 * and reports the tapped one through CurrencySelectCallback. The BaseDialog hooks below supply the
 * layout, wire the views and report the height. The cancel text only closes the dialog.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.DefaultCurrencyAdapter;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.CurrencySelectCallback;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

public class DefaultCurrencyDialog extends BaseDialog {

    /**
     * Set through setCurrencySelectCallback. The row listener calls it without a null check, so it
     * must be registered before the user can tap a currency.
     */
    private CurrencySelectCallback callback;
    private RecyclerView mRvDialogDefaultCurrency;
    private TextView mTvDialogDefaultCurrencyTypeCancel;
    private LinearLayout mLlDialogDefaultCurrency;

    public void setCurrencySelectCallback(CurrencySelectCallback currencySelectCallback) {
        callback  = currencySelectCallback;

    }


    public DefaultCurrencyDialog(Context context) {
        super(context);

    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_default_currency;
    }



    @Override
    protected void initView(View view) {
        mRvDialogDefaultCurrency = findViewById(R.id.rv_dialog_default_currency);
        mTvDialogDefaultCurrencyTypeCancel = findViewById(R.id.tv_dialog_default_currency_type_cancel);
        DefaultCurrencyAdapter defaultCurrencyAdapter = new DefaultCurrencyAdapter(InvoiceUtil.getCurrencyList());
        mRvDialogDefaultCurrency.setAdapter(defaultCurrencyAdapter);
        // The adapter item at the tapped position is the currency string passed on, and the dialog
        // closes right after reporting it.
        defaultCurrencyAdapter.setOnItemClickListener((adapter, view1, position) -> {
            String currency = defaultCurrencyAdapter.getItem(position);
            callback.changeCurrency(currency);
            dismiss();
        });

        mTvDialogDefaultCurrencyTypeCancel.setOnClickListener(view12 -> dismiss());
    }


    @Override
    protected int setDialogHeight() {
        // View.getHeight is 0 until the layout pass has run, so the returned height depends on
        // BaseDialog calling this after the dialog is laid out.
        mLlDialogDefaultCurrency = findViewById(R.id.ll_dialog_default_currency);
        return mLlDialogDefaultCurrency.getHeight();
    }
}
