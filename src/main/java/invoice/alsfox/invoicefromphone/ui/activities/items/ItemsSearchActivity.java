/*
 * Filters the saved items by description as the user types, and either returns a tapped match or
 * opens it for editing. initData loads the full list once into mItemList and shows it. The
 * TextWatcher set in initClick swaps the adapter's data for a filtered copy, or back to mItemList
 * when the text is empty. A tapped item goes back through the static ItemsSearchCallback when the
 * items screen was opened from CreateInvoiceEstimateActivity; otherwise it opens in
 * AddItemActivity.
 */
package invoice.alsfox.invoicefromphone.ui.activities.items;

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
import invoice.alsfox.invoicefromphone.adapter.ItemAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.ItemUpdateCallback;
import invoice.alsfox.invoicefromphone.callback.ItemsSearchCallback;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemsSearchActivity extends BaseActivity {

    private static final String TAG = "ItemsSearchActivity";
    /**
     * Static, so it outlives any one instance; ItemsActivity sets it right after starting this
     * screen.
     */
    private static ItemsSearchCallback callback = null;//搜索的call
    private ConstraintLayout mClItemsTop;
    private LinearLayout mLlSearchItemsTop;
    private EditText mEtSearchItems;
    private ImageView mIvSearchItemsDelete;
    private TextView mTvSearchItemsCancel;
    private RecyclerView mRvItemsList;
    private List<Item> mItemList;

    private ItemAdapter mAdapter;

    public static void setItemsSearchCallback(ItemsSearchCallback callback) {
        ItemsSearchActivity.callback = callback;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_items_search;
    }

    @Override
    protected void initView() {
        mClItemsTop = findViewById(R.id.cl_items_top);
        mClItemsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mLlSearchItemsTop = findViewById(R.id.ll_search_items_top);
        mEtSearchItems = findViewById(R.id.et_search_items);
        mIvSearchItemsDelete = findViewById(R.id.iv_search_items_delete);
        mTvSearchItemsCancel = findViewById(R.id.tv_search_items_cancel);
        mRvItemsList = findViewById(R.id.rv_items_list);
        initData();

    }

    private void initData() {
        // Loaded on the main thread during initView, in the order storage returns it, with no
        // sorting.
        mItemList = InvoiceUtil.getItemList();
        mAdapter = new ItemAdapter(mItemList);
        mRvItemsList.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(((adapter, view, position) -> {
            // 获得Item
            Item item = mAdapter.getData().get(position);
            // 来自 创建估算/发票的跳转到Items，编辑Item后选择此Item 直接返回
            if (InApp.beforeJumpToItemsActivity.equals("CreateInvoiceEstimateActivity")) {
                // In ItemsActivity this callback sets RESULT_OK with the item and finishes that
                // screen; finishing here closes the search screen as well.
                callback.searchItem(item);
                finish();
            } else { // 来自Items, 编辑完毕后返回Items更新adapter即可
                InApp.editItem = true;
                InApp.beforeJumpToAddItemActivity = "ItemsSearchActivity";
                Intent intent = new Intent(ItemsSearchActivity.this, AddItemActivity.class);
                InvoiceUtil.setItem(item);
                ItemsSearchActivity.this.startActivity(intent);
                AddItemActivity.setItemUpdateCallback(new ItemUpdateCallback() {
                    @Override
                    public void updateItem() {
                        // Rebinds only the tapped row of the data currently shown, filtered or
                        // not.
                        mAdapter.notifyItemChanged(position);
                    }
                });
            }
        }));
    }

    @Override
    protected void initClick() {
        mTvSearchItemsCancel.setOnClickListener(view -> finish());
        mEtSearchItems.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable constraint) {
                String condition = mEtSearchItems.getText().toString();
                // Empty text hides the clear icon and restores the full list.
                if (TextUtils.isEmpty(condition)) {
                    mIvSearchItemsDelete.setVisibility(View.INVISIBLE);
                    mAdapter.setNewInstance(mItemList);
                } else {
                    mIvSearchItemsDelete.setVisibility(View.VISIBLE);
                    List<Item> results = new ArrayList<>();
                    for (Item item : mItemList) {
                        // Upper-casing both sides gives a case-insensitive substring match: "lab"
                        // matches "Labor fee" and "COLLABORATION". toUpperCase uses the device's
                        // default locale.
                        if (item.getDescription().toUpperCase().contains(condition.toUpperCase())) {
                            results.add(item);
                        }
                    }
                    // The results go into a new list and mItemList is never changed, so clearing
                    // the text brings every item back.
                    mAdapter.setNewInstance(results);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mIvSearchItemsDelete.setOnClickListener(view -> {
            // Clearing the text fires afterTextChanged with empty text, which restores the full
            // list as well.
            mEtSearchItems.setText("");
            mIvSearchItemsDelete.setVisibility(View.INVISIBLE);
            if (null != mAdapter) {
                mAdapter.setNewInstance(mItemList);
            }
        });

    }
}
