/*
 * Shows the invoices or the estimates, as chosen by InApp.EDIT_TYPE, and filters them as the user
 * types by a case-insensitive substring of the bill-to name. Tapping a bill opens it in
 * CreateInvoiceEstimateActivity and closes the search. bills holds the full list, and the adapter
 * shows either that list or a new filtered one.
 */
package invoice.alsfox.invoicefromphone.ui.activities.billEdit;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.BillsAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.ArrayList;
import java.util.List;

public class BillsSearchActivity extends BaseActivity {

    private ConstraintLayout mClBillsSearchTop;
    private LinearLayout mLlBillsSearchTop;
    private EditText mEtBillsSearch;
    private ImageView mIvBillsSearchDelete;
    private TextView mTvBillsSearchCancel;
    private RecyclerView mRvBillsSearchList;
    private List<InvEst> bills;
    private BillsAdapter billsAdapter;

    @Override
    protected void initView() {
        mClBillsSearchTop = findViewById(R.id.cl_bills_search_top);
        mClBillsSearchTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mLlBillsSearchTop = findViewById(R.id.ll_bills_search_top);
        mEtBillsSearch = findViewById(R.id.et_bills_search);
        mIvBillsSearchDelete = findViewById(R.id.iv_bills_search_delete);
        mTvBillsSearchCancel = findViewById(R.id.tv_bills_search_cancel);
        mRvBillsSearchList = findViewById(R.id.rv_bills_search_list);
        initData();
    }

    private void initData() {
        if (InApp.EDIT_TYPE.equals("INVOICE")) {
            bills = InvoiceUtil.obtainInvoiceBills();
        } else {
            bills = InvoiceUtil.obtainEstimatesBills();
        }
        billsAdapter = new BillsAdapter(bills);
        mRvBillsSearchList.setAdapter(billsAdapter);
        // position indexes the list currently shown, which may be filtered. The bill and its
        // identifier are stored through InvoiceUtil before the editor starts, and finish keeps
        // back navigation from returning to the search.
        billsAdapter.setOnItemClickListener((adapter, view, position) -> {
            InvEst invEst = billsAdapter.getData().get(position);
            InApp.CREATE_TYPE = InApp.EDIT_TYPE;
            InvoiceUtil.setInvEst(invEst);
            InvoiceUtil.reStoreBillUniqueIdentifier(invEst.getBillUniqueIdentifier());
            Intent intent = new Intent(BillsSearchActivity.this, CreateInvoiceEstimateActivity.class);
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void initClick() {
        mTvBillsSearchCancel.setOnClickListener(v -> finish());
        mIvBillsSearchDelete.setOnClickListener(v -> {
            // setText("") also fires afterTextChanged, which restores the full list and hides this
            // icon as well.
            mEtBillsSearch.setText("");
            if (billsAdapter != null){
                billsAdapter.setNewInstance(bills);
            }
        });

        mEtBillsSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query restores the full list and hides the clear icon, and INVISIBLE
                // keeps its space in the layout. Otherwise both the query and the name are
                // upper-cased, so "smi" matches "John Smith". Bills with a null name are skipped.
                String keyWords = mEtBillsSearch.getText().toString();
                if (TextUtils.isEmpty(keyWords)){
                    billsAdapter.setNewInstance(bills);
                    mIvBillsSearchDelete.setVisibility(View.INVISIBLE);
                }else {
                    mIvBillsSearchDelete.setVisibility(View.VISIBLE);
                    final List<InvEst> searchedBills = new ArrayList<>();
                    for (InvEst bill : bills) {
                        if (bill.getBillToName() == null) {
                            continue;
                        }
                        if (bill.getBillToName().toUpperCase().contains(keyWords.toUpperCase())){
                            searchedBills.add(bill);
                        }
                    }
                    billsAdapter.setNewInstance(searchedBills);
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bills_search;
    }

}
