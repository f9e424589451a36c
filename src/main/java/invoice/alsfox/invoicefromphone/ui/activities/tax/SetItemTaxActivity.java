/*
 * Edits the tax rate of the bill item from InvoiceUtil.getItemInBill. The field is filled from
 * that item, and Save writes the parsed rate back into it, calls the static ItemUpdateCallback and
 * closes. Save calls the callback without a null check, so the opener must call
 * setItemUpdateCallback before this screen is used. onDestroy clears the callback once the screen
 * finishes.
 */
package invoice.alsfox.invoicefromphone.ui.activities.tax;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.ItemUpdateCallback;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

public class SetItemTaxActivity extends BaseActivity {

    private ConstraintLayout mClSetItemTaxTop;
    private RelativeLayout mRlSetItemTaxTop;
    private ImageView mIvSetItemTaxBack;
    private TextView mTvSetItemTaxSave;
    private RelativeLayout mRlSetItemTaxRate;
    private EditText mEtSetItemTaxRate;
    /**
     * Static so the opener can set it before the activity exists. All instances share one
     * callback.
     */
    private static ItemUpdateCallback callback;
    /**
     * The item being edited, taken from InvoiceUtil. Save writes the new rate into this object.
     */
    private ItemInBill itemInBill;

    public static void setItemUpdateCallback(ItemUpdateCallback itemUpdateCallback) {
        callback = itemUpdateCallback;
    }

    @Override
    protected void initView() {
        mClSetItemTaxTop = findViewById(R.id.cl_set_item_tax_top);
        mClSetItemTaxTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlSetItemTaxTop = findViewById(R.id.rl_set_item_tax_top);
        mIvSetItemTaxBack = findViewById(R.id.iv_set_item_tax_back);
        mTvSetItemTaxSave = findViewById(R.id.tv_set_item_tax_save);
        mRlSetItemTaxRate = findViewById(R.id.rl_set_item_tax_rate);
        mEtSetItemTaxRate = findViewById(R.id.et_set_item_tax_rate);
        initData();
    }

    private void initData() {
        itemInBill = InvoiceUtil.getItemInBill();
        // An item with no rate leaves the field empty, and Save then stores it as 0.
        if (itemInBill != null && itemInBill.getTaxRate() != null) {
            mEtSetItemTaxRate.setText(itemInBill.getTaxRate());
        }
    }

    @Override
    protected void initClick() {
        mIvSetItemTaxBack.setOnClickListener(v -> finish());
        // Tapping anywhere on the rate row focuses the field and opens the keyboard.
        mRlSetItemTaxRate.setOnClickListener(v -> showSoftKeyboard(mEtSetItemTaxRate));
        mTvSetItemTaxSave.setOnClickListener(v -> {
            // Empty input saves as 0. The rate is stored as a double's string, so "8" becomes
            // "8.0" and "" becomes "0.0". A rate that is no number, such as ".", keeps the screen
            // open.
            double taxRate;
            String taxRateStr = mEtSetItemTaxRate.getText().toString();
            if (taxRateStr.equals("")) {
                taxRate = 0;
            } else {
                try {
                    taxRate = Double.parseDouble(taxRateStr);
                } catch (NumberFormatException e) {
                    InApp.showToast("Invalid rate");
                    return;
                }
            }
            itemInBill.setTaxRate(taxRate + "");
            callback.updateItem();
            finish();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_set_item_tax;
    }

    /**
     * Drops the callback once this screen is closed, so the tax screen that set it is not kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy caused by a configuration change is not finishing, so the callback is kept for
        // the recreated screen.
        if (isFinishing()) callback = null;
    }

    private void showSoftKeyboard(EditText et) {
        et.requestFocus();
        // Moves the cursor to the end of the existing text, so typing adds to it. For "8.5" the
        // cursor goes to position 3.
        et.setSelection(et.getText().toString().length());
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et, 0);
    }
}
