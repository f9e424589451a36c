/*
 * Lets the user choose how tax applies to the current invoice or estimate ("None", "On The Total"
 * or "Per Item"), edit the tax label and rate, and write these back. initView binds the views and
 * calls initData. initData loads the shared InvEst from InvoiceUtil, fills the fields and lists
 * the bill's items. setTaxStatus shows the inputs that suit the chosen type and resets or flags
 * each item. Tapping an item hands it to SetItemTaxActivity through InvoiceUtil. Save copies the
 * fields into the InvEst and then calls the static TaxAddCallback, so setTaxAddCallback must have
 * been called before save is tapped.
 */
package invoice.alsfox.invoicefromphone.ui.activities.tax;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.TaxPerItemAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.ItemUpdateCallback;
import invoice.alsfox.invoicefromphone.callback.SelectTaxTypeCallback;
import invoice.alsfox.invoicefromphone.callback.TaxAddCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.ui.dialogs.TaxTypeDialog;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.List;

public class TaxActivity extends BaseActivity {
    private static final String TAG = "TaxActivity";

    private ConstraintLayout mClTaxTop;

    private RelativeLayout mRlTaxTop;
    private ImageView mIvTaxBack;
    private TextView mTvTaxSave;

    private LinearLayout mLlTaxTypeRateLabel;
    private RelativeLayout mRlTaxType;
    private TextView mTvTaxTypeValue;
    private RelativeLayout mRlTaxLabel;
    private EditText mEtTaxLabelValue;
    private RelativeLayout mRlTaxRate;
    private EditText mEtTaxRateValue;

    private RecyclerView mRvTaxRatePerItem;
    TaxPerItemAdapter mAdapter;
    private InvEst mInvEst;
    private List<ItemInBill> mBillItemList;


    /**
     * Static, so it is shared by every TaxActivity instance and outlives any one of them; the last
     * setTaxAddCallback call wins.
     */
    private static TaxAddCallback callback;
    public static void setTaxAddCallback(TaxAddCallback callback) {
        TaxActivity.callback = callback;
    }

    @Override
    protected void initView() {
        mClTaxTop = findViewById(R.id.cl_tax_top);
        // Pads the root by the status bar and navigation bar heights from BaseActivity so the
        // content sits between the two bars.
        mClTaxTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);

        enableDarkBar(true, false);

        mRlTaxTop = findViewById(R.id.rl_tax_top);
        mIvTaxBack = findViewById(R.id.iv_tax_back);
        mTvTaxSave = findViewById(R.id.tv_tax_save);

        mLlTaxTypeRateLabel = findViewById(R.id.ll_tax_type_rate_label);
        mRlTaxType = findViewById(R.id.rl_tax_type);
        mTvTaxTypeValue = findViewById(R.id.tv_tax_type_value);
        mRlTaxLabel = findViewById(R.id.rl_tax_label);
        mEtTaxLabelValue = findViewById(R.id.et_tax_label_value);
        mRlTaxRate = findViewById(R.id.rl_tax_rate);
        mEtTaxRateValue = findViewById(R.id.et_tax_rate_value);

        mRvTaxRatePerItem = findViewById(R.id.rv_tax_rate_per_item);

        // initData must run after all the bindings above, because it writes to these views and
        // setTaxStatus toggles their visibility.
        initData();
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // The save handler mutates this same reference, so the edits are made on the object
        // InvoiceUtil returned here.
        mInvEst = InvoiceUtil.getInvEst();

        // setTaxStatus runs here before mAdapter is created, so on first load it only sets
        // visibility and does not touch any item's rate or flag.
        if (mInvEst.getTaxType() == null) {
            setTaxStatus("None");
            mTvTaxTypeValue.setText("None");
        }
        else {
            setTaxStatus(mInvEst.getTaxType());
            mTvTaxTypeValue.setText(mInvEst.getTaxType());
        }

        if (mInvEst.getTaxLabel() != null) {
            mEtTaxLabelValue.setText(mInvEst.getTaxLabel() + "");
        }

        // A stored rate of "0" leaves the field empty, and save turns an empty field back into
        // "0", so reopening and saving keeps the value stable.
        if (!(mInvEst.getTaxRate() == null
                || mInvEst.getTaxRate().equals("0"))) {
            mEtTaxRateValue.setText(mInvEst.getTaxRate() + "");
        }

        mBillItemList = InvoiceUtil.getBillItemList(mInvEst.getBillUniqueIdentifier());
        // With no items, mAdapter stays null and setTaxStatus skips its per-item loops from then
        // on.
        if (mBillItemList.size() == 0) {
            return;
        }

        mAdapter = new TaxPerItemAdapter(mBillItemList);
        mRvTaxRatePerItem.setAdapter(mAdapter);

        // Position i is captured by the lambda, so the update callback refreshes the row that was
        // tapped once SetItemTaxActivity reports a change.
        mAdapter.setOnItemClickListener((adapter, view, i) -> {
            InvoiceUtil.setItemInBill(mAdapter.getData().get(i));
            startActivity(new Intent(TaxActivity.this, SetItemTaxActivity.class));

            SetItemTaxActivity.setItemUpdateCallback(new ItemUpdateCallback() {
                @Override
                public void updateItem() {
                    mAdapter.notifyItemChanged(i);
                }
            });
        });
    }


    @Override
    protected void initClick() {
        mIvTaxBack.setOnClickListener(view -> finish());
        mRlTaxLabel.setOnClickListener(view -> showSoftKeyboard(mEtTaxLabelValue));
        mRlTaxRate.setOnClickListener(view -> showSoftKeyboard(mEtTaxRateValue));
        mRlTaxType.setOnClickListener(view -> {
            TaxTypeDialog taxTypeDialog = new TaxTypeDialog(TaxActivity.this);
            taxTypeDialog.show();
            taxTypeDialog.setSelectTaxTypeCallback(new SelectTaxTypeCallback() {
                @Override
                public void selectTaxType(String taxType) {
                    if (taxType == null) {
                        return;
                    }

                    mTvTaxTypeValue.setText(taxType);
                    setTaxStatus(taxType);

                    mEtTaxLabelValue.setText("");
                    mEtTaxRateValue.setText("");
                }
            });
        });
        mTvTaxSave.setOnClickListener(view -> {
            // The type is saved from the displayed text, which is either the loaded value, "None",
            // or the string TaxTypeDialog returned.
            mInvEst.setTaxType(mTvTaxTypeValue.getText().toString());

            String taxLabel = mEtTaxLabelValue.getText().toString();
            // An empty label is saved as "Tax".
            if (taxLabel.equals("")) {
                taxLabel = "Tax";
            }
            mInvEst.setTaxLabel(taxLabel);

            String taxRate = mEtTaxRateValue.getText().toString();
            // The count of '.' is checked, and a lone '.' is refused. For example, "1.2.3" has
            // two and is rejected.
            if (!"".equals(taxRate)) {
                // a rate may contain at most one decimal point
                char[] chars = taxRate.toCharArray();
                int pointCount = 0;
                for (char item : chars) {
                    if (item == '.') {
                        pointCount++;
                    }
                }

                // For example "." alone and "1.2" with "3" after another point are refused, while
                // ".5" and "5." pass with one point. On refusal the type and label are already set
                // on mInvEst, the rate is left unchanged and the screen stays open.
                if (pointCount > 1 || taxRate.equals(".")) {
                    InApp.showToast("Invalid rate");
                    return;
                }
            }

            // An empty rate is stored as "0", the value initData treats as no rate.
            if (taxRate.equals("")) {
                taxRate = "0";
            }
            mInvEst.setTaxRate(taxRate);

            // Runs before finish so the caller can react to the updated InvEst while this screen
            // is still closing.
            callback.addTax();
            finish();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_tax;
    }

    /**
     * "None" and "On The Total" set each item's flag to 0 and its rate to "0". "Per Item" sets the
     * flag to 1 but keeps the item rates. A string that matches no case changes nothing. A null
     * string makes the switch throw.
     */
    private void setTaxStatus(String taxType) {
        switch (taxType) {
            case "None":
                mRlTaxLabel.setVisibility(View.GONE);
                mRlTaxRate.setVisibility(View.GONE);
                mRvTaxRatePerItem.setVisibility(View.GONE);

                if (mAdapter != null) {
                    for (ItemInBill item : mAdapter.getData()) {
                        item.setIsCalculateRate(0);
                        item.setTaxRate("0");
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case "On The Total":
                mRlTaxLabel.setVisibility(View.VISIBLE);
                mRlTaxRate.setVisibility(View.VISIBLE);
                mRvTaxRatePerItem.setVisibility(View.GONE);

                if (mAdapter != null) {
                    for (ItemInBill item : mAdapter.getData()) {
                        item.setIsCalculateRate(0);
                        item.setTaxRate("0");
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case "Per Item":
                mRlTaxLabel.setVisibility(View.VISIBLE);
                mRlTaxRate.setVisibility(View.GONE);
                mRvTaxRatePerItem.setVisibility(View.VISIBLE);

                if (mAdapter != null) {
                    for (ItemInBill item : mAdapter.getData()) {
                        item.setIsCalculateRate(1);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Focuses the field, puts the cursor after the last character and then asks the input method
     * to show the keyboard, so tapping the surrounding row acts like tapping the field.
     */
    private void showSoftKeyboard(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

}
