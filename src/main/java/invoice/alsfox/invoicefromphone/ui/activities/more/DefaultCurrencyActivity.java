/*
 * Lets the user pick a default currency and keeps it in shared preferences as a symbol under
 * "currency" and a code under "CurrencyAbbreviation". initView loads both, falling back to "$" and
 * "USD", and shows them as "USD($)". A pick in the dialog changes only the in-memory pair and the
 * label. Nothing is written until Save is tapped, so Back discards the pick.
 */
package invoice.alsfox.invoicefromphone.ui.activities.more;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.CurrencySelectCallback;
import invoice.alsfox.invoicefromphone.ui.dialogs.DefaultCurrencyDialog;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

public class DefaultCurrencyActivity extends BaseActivity {

    private RelativeLayout mRlDefaultCurrencyTop;
    private ImageView mIvDefaultCurrencyBack;
    private TextView mTvDefaultCurrencyTitle;
    private TextView mTvDefaultCurrencySave;
    private TextView mTvDefaultCurrencyTextview;
    private RelativeLayout mRlDefaultCurrency;
    TextView mTvDefaultCurrency;
    private ConstraintLayout mClDefaultCurrencyTop;
    /**
     * Symbol and code are kept as a pair: initView and the dialog callback each set both, so the
     * label and the saved keys stay matched.
     */
    String mCurrency;
    String mCurrencyAbbreviation;

    @Override

    protected void initView() {
        mClDefaultCurrencyTop = findViewById(R.id.cl_default_currency_top);
        mClDefaultCurrencyTop.setPadding(0, statusBarHeight,0, navigationBarHeight);
        enableDarkBar(true,false);

        mRlDefaultCurrencyTop = findViewById(R.id.rl_default_currency_top);
        mIvDefaultCurrencyBack = findViewById(R.id.iv_default_currency_back);
        mTvDefaultCurrencyTitle = findViewById(R.id.tv_default_currency_title);
        mTvDefaultCurrencySave = findViewById(R.id.tv_default_currency_save);
        mTvDefaultCurrencyTextview = findViewById(R.id.tv_default_currency_textview);
        mRlDefaultCurrency = findViewById(R.id.rl_default_currency);
        mTvDefaultCurrency = findViewById(R.id.tv_default_currency);

        // SpUtil.get returns an Object that is cast to String, so these two keys have to hold
        // strings.
        mCurrency = (String) SpUtil.get(InApp.mContext, "currency", "$");
        mCurrencyAbbreviation = (String) SpUtil.get(InApp.mContext, "CurrencyAbbreviation", "USD");
        mTvDefaultCurrency.setText(mCurrencyAbbreviation +"("+mCurrency+")");
    }

    @Override
    protected void initClick() {
        mIvDefaultCurrencyBack.setOnClickListener(v -> {
            finish();
        });


        mRlDefaultCurrency.setOnClickListener(v -> {
            // A new dialog is built on each tap. Its callback replaces the code with the picked
            // one and derives the symbol from it through InvoiceUtil.currencyToSymbol. For a code
            // of "USD" the label reads "USD(" plus the derived symbol plus ")".
            DefaultCurrencyDialog dialog = new DefaultCurrencyDialog(this);
            dialog.show();
            dialog.setCurrencySelectCallback(new CurrencySelectCallback() {
                @Override
                public void changeCurrency(String currency) {
                    mCurrencyAbbreviation = currency;
                    mCurrency = InvoiceUtil.currencyToSymbol(currency);
                    mTvDefaultCurrency.setText(mCurrencyAbbreviation +"("+mCurrency+")");
                }
            });
        });


        mTvDefaultCurrencySave.setOnClickListener(v -> {
            // Both keys are written together before the screen closes, so the stored symbol and
            // code stay in step.
            SpUtil.put(InApp.mContext,"currency",mCurrency);
            SpUtil.put(InApp.mContext,"CurrencyAbbreviation",mCurrencyAbbreviation);
            finish();
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_default_currency;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not Save was tapped.
        InvoiceUtil.clearCurrencyValue();
    }
}
