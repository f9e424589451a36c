/*
 * Shows the saved items with swipe buttons to start a document from an item or delete it, plus
 * sort, search and add actions. initView binds the views and calls initData, which loads the items
 * on an IO thread and then, on the main thread, either shows the empty state or sorts the list and
 * builds the adapter in setAdapter. Navigation state is shared through static fields on InApp.
 * Results from AddItemActivity, ItemsSearchActivity and the add flow come back through static
 * callbacks, each registered right after its screen is started. When this screen was opened from
 * CreateInvoiceEstimateActivity, an item chosen or added here is returned under the "item" extra
 * with RESULT_OK and the activity finishes.
 */
package invoice.alsfox.invoicefromphone.ui.activities.items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.ItemAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddItemCallback;
import invoice.alsfox.invoicefromphone.callback.AddItemNoSaveCallback;
import invoice.alsfox.invoicefromphone.callback.DeleteClientCallback;
import invoice.alsfox.invoicefromphone.callback.ItemUpdateCallback;
import invoice.alsfox.invoicefromphone.callback.ItemsSearchCallback;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.DeleteClientTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.MainAddItemDialog;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.ScreenUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ItemsActivity extends BaseActivity {

    private static final String TAG = "ItemsActivity";
    private ConstraintLayout mClItemsTop;
    private RelativeLayout mRlItemsTop;
    private ImageView mIvItemsBack;
    private ImageView mIvItemsSearch;
    private ImageView mIvItemsSort;
    private LinearLayout mLlItemsEmptyStatus;
    private TextView mTvItemsAddItem;
    private TextView mTvItemsNoItemTip;
    private SwipeRecyclerView mSrvItemsList;
    private TextView mTvItemsAddItem2;
    private LinearLayout mLlItemsHasItem;
    /**
     * List behind the adapter: sortItems reorders it in place, and initData and addItemToList
     * replace it with a fresh list from InvoiceUtil.getItemList.
     */
    private List<Item> mItemList;

    ItemAdapter mAdapter;

    /**
     * One of "name", "date" or "amount", set from the sort popup; sortItems leaves the order
     * unchanged for any other value. Starting at "name" makes the first load alphabetical.
     */
    private String sortType = "name";

    @Override
    protected int getLayout() {
        return R.layout.activity_items;
    }

    @Override
    protected void initView() {
        mClItemsTop = findViewById(R.id.cl_items_top);
        // Pads the root by the status and navigation bar heights held by BaseActivity, so the
        // content sits clear of both system bars.
        mClItemsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);

        mRlItemsTop = findViewById(R.id.rl_items_top);
        mIvItemsBack = findViewById(R.id.iv_items_back);
        mIvItemsSearch = findViewById(R.id.iv_items_search);
        mIvItemsSort = findViewById(R.id.iv_items_sort);
        mLlItemsEmptyStatus = findViewById(R.id.ll_items_empty_status);
        mTvItemsAddItem = findViewById(R.id.tv_items_add_item);
        mSrvItemsList = findViewById(R.id.srv_items_list);
        mTvItemsAddItem2 = findViewById(R.id.tv_items_add_item_2);
        mLlItemsHasItem = findViewById(R.id.ll_items_has_item);
        mTvItemsNoItemTip = findViewById(R.id.tv_items_no_item_tip);
        // Called last because its completion callback uses the views bound above.
        initData();

    }


    /**
     * The Observable emits no values; the load runs in the create block and all the work happens
     * in onComplete. onError is empty, so a failed load leaves the screen as it was.
     */
    private void initData() {
        // 初始化数据
        Observable.create(emitter -> {
            mItemList = InvoiceUtil.getItemList();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())// 在子线程中执行 task
                .observeOn(AndroidSchedulers.mainThread())// 回到主线程
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // An empty list shows the empty state and never creates the adapter, so
                        // mAdapter stays null and the sort and search icons ignore taps until an
                        // item is added.
                        if (mItemList.size() == 0) {
                            setItemsEmptyStatus();
                            return;
                        }
                        sortItems();
                        setAdapter();
                    }

                });
    }

    private void setAdapter() {
        mLlItemsEmptyStatus.setVisibility(View.GONE);
        mLlItemsHasItem.setVisibility(View.VISIBLE);

        // The order in which the two 64dp buttons are added sets the positions read by
        // menuBridge.getPosition(): 0 for Create, 1 for Delete.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

                SwipeMenuItem createItem = new SwipeMenuItem(ItemsActivity.this);
                createItem.setBackgroundColor(getResources().getColor(R.color.color_orange_FF7640));
                createItem.setText("Create");
                createItem.setTextColor(Color.WHITE);
                createItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                createItem.setWidth(ScreenUtil.dip2px(ItemsActivity.this, 64));
                swipeRightMenu.addMenuItem(createItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(ItemsActivity.this);
                deleteItem.setBackgroundColor(Color.RED);
                deleteItem.setText("Delete");
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setWidth(ScreenUtil.dip2px(ItemsActivity.this, 64));
                swipeRightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧侧菜单。
            }
        };

        mSrvItemsList.setSwipeMenuCreator(swipeMenuCreator);
        //菜单点击监听
        mSrvItemsList.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // Closes the open row first so it does not stay swiped open behind the dialog that
                // follows.
                menuBridge.closeMenu();
                // adapterPosition indexes mItemList, the list the adapter was built on.
                final Item item = mItemList.get(adapterPosition);
                // Position 0 is the Create button; any other position falls through to the delete
                // path.
                if (menuBridge.getPosition() == 0) {    //创建Item
                    // MainAddItemDialog takes only the activity, so the chosen item and this
                    // screen's tag go through the shared InvoiceUtil and InApp state set here.
                    InApp.beforeJumpToCreateInvEstActivity = "ItemsActivity";
                    InvoiceUtil.setItem(item);
                    MainAddItemDialog dialog = new MainAddItemDialog(ItemsActivity.this);
                    dialog.show();
                    return;
                }
                //删除Item
                DeleteClientTipDialog.show(ItemsActivity.this, item.getDescription());
                // The callback is set through a static setter after the dialog is shown. It
                // deletes the item from storage, then removes it from the adapter, and shows the
                // empty state once no rows are left; the dialog is dismissed in every case.
                DeleteClientTipDialog.setDeleteClientCallback(new DeleteClientCallback() {
                    @Override
                    public void deleteClient() {
                        if (mAdapter != null) {
                            item.delete();
                            mAdapter.remove(item);
                            if (mAdapter.getData().size() == 0) {
                                setItemsEmptyStatus();
                            }
                        }
                        DeleteClientTipDialog.dismiss();
                    }
                });

            }
        });

        mAdapter = new ItemAdapter(mItemList);
        mSrvItemsList.setAdapter(mAdapter);
        // i is the clicked position in the adapter's data.
        mAdapter.setOnItemClickListener((adapter, view, i) -> {
            // 获得Item
            Item item = mAdapter.getData().get(i);
            // 来自 创建估算/发票的跳转到Items，编辑Item后选择此Item 直接返回
            if (InApp.beforeJumpToItemsActivity.equals("CreateInvoiceEstimateActivity")) {
                // From the invoice/estimate flow, both addItem and editItem are false before
                // AddItemActivity opens; its no-save callback hands the chosen item back to the
                // caller and closes this screen.
                InApp.itemFromActivity = "ItemsActivity";
                InApp.beforeJumpToAddItemActivity = "CreateInvoiceEstimateActivity";
                InApp.addItem = false;
                InApp.editItem = false;
                Intent intent = new Intent(ItemsActivity.this, AddItemActivity.class);
                InvoiceUtil.setItem(item);
                ItemsActivity.this.startActivity(intent);
                AddItemActivity.setAddItemNoSaveCallback(new AddItemNoSaveCallback() {
                    @Override
                    public void addItemNoSave(Item item) {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("item", item));
                        finish();
                    }
                });

            } else { // 来自Items, 编辑完毕后返回Items更新adapter即可
                // In edit mode the update callback rebinds only row i. The list is neither
                // reloaded nor re-sorted, so an edited item keeps its old place until the next
                // sort.
                InApp.editItem = true;
                InApp.beforeJumpToAddItemActivity = "ItemsActivity";
                Intent intent = new Intent(ItemsActivity.this, AddItemActivity.class);
                InvoiceUtil.setItem(item);
                ItemsActivity.this.startActivity(intent);
                AddItemActivity.setItemUpdateCallback(new ItemUpdateCallback() {
                    @Override
                    public void updateItem() {
                        mAdapter.notifyItemChanged(i);
                    }
                });
            }
        });
    }

    /**
     * Sorts mItemList in place and touches no views; callers must then build or refresh the
     * adapter, as initData and the sort popup do.
     */
    private void sortItems() {
        switch (sortType) {
            case "name":
                Collections.sort(mItemList, new Comparator<Item>() {
                    @Override
                    public int compare(Item o1, Item o2) {
                        // A US Collator orders by language rules rather than raw character codes:
                        // "apple" sorts before "Banana", while String.compareTo puts "Banana"
                        // first because 'B' (66) is below 'a' (97). A Collator is fetched on every
                        // comparison.
                        return Collator.getInstance(Locale.US).compare(o1.getSortDescription(), o2.getSortDescription());
                    }
                });
                break;
            case "date":
                Collections.sort(mItemList, new Comparator<Item>() {
                    @Override
                    public int compare(Item o1, Item o2) {
                        // Ascending by save date, oldest first; Long.compare also avoids the
                        // overflow that subtracting two longs could cause.
                        return Long.compare(o1.getSaveDate(), o2.getSaveDate());
                    }
                });
                break;
            // Prices are stored as strings and compared as numbers, so "9" comes before "10". A
            // string comparison would reverse them. An empty or unreadable price counts as 0.
            case "amount":
                Collections.sort(mItemList, new Comparator<Item>() {
                    @Override
                    public int compare(Item o1, Item o2) {
                        // Both values start at 0 and the catch takes any Exception, so a null
                        // price (NullPointerException) also counts as 0. The order is ascending,
                        // cheapest first.
                        double v1 = 0, v2 = 0;
                        try {
                            v1 = Double.parseDouble(o1.getPrice());
                        } catch (Exception e) {
                            Log.i(TAG, "compare: --------------------------------------" + e.getMessage());
                            e.printStackTrace();
                        }
                        try {
                            v2 = Double.parseDouble(o2.getPrice());
                        } catch (Exception e) {
                            Log.i(TAG, "compare: --------------------------------------" + e.getMessage());
                            e.printStackTrace();
                        }
                        return Double.compare(v1, v2);
                    }
                });
                break;
        }

    }

    /**
     * "INVOICE".equals keeps a null CREATE_TYPE from throwing; any value other than "INVOICE",
     * null included, gets the estimate wording.
     */
    private void setItemsEmptyStatus() {
        if ("INVOICE".equals(InApp.CREATE_TYPE)) {
            mTvItemsNoItemTip.setText("Here you can manage a list of product or\nservice that you repeatedly invoice for");
        } else {
            mTvItemsNoItemTip.setText("Here you can manage a list of product or\nservice that you repeatedly estimate for");
        }
        mLlItemsEmptyStatus.setVisibility(View.VISIBLE);
        mLlItemsHasItem.setVisibility(View.GONE);
    }

    @Override
    protected void initClick() {
        mIvItemsBack.setOnClickListener(view -> finish());

        mIvItemsSort.setOnClickListener(view -> {
            // Sort and search need a built adapter, that is, a list that has loaded with at least
            // one item.
            if (null == mAdapter) {
                return;
            }
            showPopupWindow();
        });

        mIvItemsSearch.setOnClickListener(view -> {
            if (null == mAdapter) {
                return;
            }
            startActivity(new Intent(ItemsActivity.this, ItemsSearchActivity.class));
            // Registered after startActivity; an item picked in search is returned to this
            // screen's caller under "item", and this screen finishes too, so both screens close.
            ItemsSearchActivity.setItemsSearchCallback(new ItemsSearchCallback() {
                @Override
                public void searchItem(Item item) {
                    ItemsActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("item", item));
                    finish();
                }
            });
        });

        mTvItemsAddItem.setOnClickListener(view -> addItems());

        mTvItemsAddItem2.setOnClickListener(view -> addItems());

    }

    private void addItems() {
        // Count of created items kept in SpUtil, 0 if never stored. Below 5, adding goes straight
        // to the form: a count of 4 opens it, while a count of 5 with no purchase token, or with a
        // token but no membership, opens the subscribe screen instead.
        int itemCount = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_ITEM_COUNT, 0);
        if (5 <= itemCount) {
            // 免费用户且包月过期
            String token = BillingUtil.getPurchasesToken();
            if (token == null || token.isEmpty()) {
                jumpToSub();
                return;
            } else {
                boolean isMember = BillingUtil.isMember();
                if (!isMember) {
                    jumpToSub();
                    return;
                }
            }

        }
        jumpToCreate();

    }

    // 跳转到订阅
    private void jumpToSub() {
        InApp.beforeJumpToNormalSubscribeActivity = "Create";
        startActivity(new Intent(ItemsActivity.this, NormalSubscribeActivity.class));
    }

    /**
     * From the invoice/estimate flow this sets add mode and clears the shared item, so the form
     * starts blank.
     */
    private void jumpToCreate() {
        // 来自 创建估算/发票的跳转到Items，添加Item后选择此Item 直接返回
        if ("CreateInvoiceEstimateActivity".equals(InApp.beforeJumpToItemsActivity)) {
            InApp.beforeJumpToAddItemActivity = "CreateInvoiceEstimateActivity";
            InApp.addItem = true;
            InvoiceUtil.setItem(null);
        }
        addItem();
        transItemCallback(new AddItemCallback() {
            @Override
            public void addItem(Item addItem) {
                // A null result, with nothing added, changes nothing.
                if (null == addItem) {
                    return;
                }
                // Reloads the list; from the invoice/estimate flow it also returns the new item to
                // the caller and finishes.
                addItemToList(addItem);
                // 来自于 创建估算/发票的Items跳转, 回调回去
                if (InApp.beforeJumpToItemsActivity.equals("CreateInvoiceEstimateActivity")) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("item", addItem));
                    finish();
                }
            }
        });
    }

    /**
     * Reloads the whole list from storage rather than inserting one item, then re-sorts by the
     * current sortType, so the new item appears at its sorted place.
     */
    private void addItemToList(Item item) {
        // 重新获取数据
        Observable.create(emitter -> {
            mItemList = InvoiceUtil.getItemList();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())// 在子线程中执行 task
                .observeOn(AndroidSchedulers.mainThread())// 回到主线程
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        if (mItemList.size() == 0) {
                            setItemsEmptyStatus();
                            return;
                        }
                        sortItems();
                        // The first item added from the empty state has no adapter yet, so
                        // setAdapter builds it along with the swipe menus; otherwise the adapter
                        // gets the new list and the list view is shown again.
                        if (mAdapter == null) {
                            setAdapter();
                        } else {
                            mLlItemsEmptyStatus.setVisibility(View.GONE);
                            mLlItemsHasItem.setVisibility(View.VISIBLE);
                            mAdapter.setNewInstance(mItemList);
                        }
                    }
                });
    }


    private void showPopupWindow() {
        // Inflated with no parent and sized to its content. The background and focus let the popup
        // take focus, so a touch outside or Back closes it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popu_items_sort, null);
        LinearLayout llPopuSortByName = contentView.findViewById(R.id.ll_popu_sort_by_name);
        LinearLayout llPopuSortByDate = contentView.findViewById(R.id.ll_popu_sort_by_date);
        LinearLayout llPopuSortByAmount = contentView.findViewById(R.id.ll_popu_sort_by_amount);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        int xOffset = ScreenUtil.dip2px(this, 16);
        int yOffset = ScreenUtil.dip2px(this, 88);
        // Placed against the top-right of the root, 16dp in from the right edge and 88dp down.
        popupWindow.showAtLocation(mClItemsTop, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);

        // Each option stores its sortType, re-sorts in place and redraws every row, since any
        // position may have moved, then closes the popup.
        llPopuSortByName.setOnClickListener(view -> {
            sortType = "name";
            sortItems();
            mAdapter.notifyDataSetChanged();
            popupWindow.dismiss();
        });

        llPopuSortByDate.setOnClickListener(view -> {
            sortType = "date";
            sortItems();
            mAdapter.notifyDataSetChanged();
            popupWindow.dismiss();
        });

        llPopuSortByAmount.setOnClickListener(view -> {
            sortType = "amount";
            sortItems();
            mAdapter.notifyDataSetChanged();
            popupWindow.dismiss();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the origin tag so a later visit from elsewhere is not treated as the
        // invoice/estimate flow. An empty string rather than null keeps the .equals calls on this
        // field from throwing.
        InApp.beforeJumpToItemsActivity = "";
    }
}
