/*
 * Shows the user's clients as a list sorted by sort name and grouped under one-character header
 * rows, with a side index bar that jumps to a group. Clients are loaded on an io thread, then
 * bills; once both are in, each client's invoice count and total are computed, the list is sorted,
 * and the adapter is built or redrawn. mClientList holds real clients and synthetic header Clients
 * flagged isLetter together; sortClients strips the headers and rebuilds them along with
 * sideBarContentList. Rows offer swipe actions to create a document or delete. A tap either
 * returns the client to the caller or opens its detail screen, depending on
 * InApp.beforeJumpToClientsActivity.
 */
package invoice.alsfox.invoicefromphone.ui.activities.clients;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import invoice.alsfox.invoicefromphone.adapter.Clients1Adapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddClientCallback;
import invoice.alsfox.invoicefromphone.callback.ClientUpdateCallback;
import invoice.alsfox.invoicefromphone.callback.ClientsSearchCallback;
import invoice.alsfox.invoicefromphone.callback.DeleteClientCallback;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.DeleteClientTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.MainAddItemDialog;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.ScreenUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;
import invoice.alsfox.invoicefromphone.weight.SideBarView;
import invoice.alsfox.invoicefromphone.weight.TopSmoothScroller;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * getLayout, initView and initClick override BaseActivity hooks; statusBarHeight and
 * navigationBarHeight are inherited from it.
 */
public class ClientsActivity extends BaseActivity {

    /**
     * Besides naming the class, TAG is written into InApp.beforeJumpToCreateInvEstActivity to mark
     * this screen as the origin of a create flow.
     */
    private static final String TAG = "ClientsActivity";

    private ConstraintLayout mClClientsTop;
    private RelativeLayout mRlClientsTop;
    private ImageView mIvClientsBack;
    private ImageView mIvClientsSearch;
    private LinearLayout mLlClientsEmptyStatus;
    private TextView mTvClientsAddAClient;
    private SwipeRecyclerView mSrvClientsList;
    /**
     * Null until the first io load completes; afterwards holds sorted clients interleaved with
     * isLetter headers, and addClientToList replaces it with a new list object.
     */
    private List<Client> mClientList;
    private Clients1Adapter mAdapter;
    private ConstraintLayout mClClientsHasClients;
    private TextView mTvClientsAddAClient2;
    private SideBarView mSbvClientsLetterIndexBar;

    /**
     * Header characters in list order, padded with empty strings toward 30 entries; rebuilt on
     * every sortClients call.
     */
    private List<String> sideBarContentList;

    /**
     * Every bill from InvoiceUtil.obtainAllBills; only those with page type "INVOICE" count toward
     * client totals.
     */
    private List<InvEst> allBills;


    @Override
    protected int getLayout() {
        return R.layout.activity_clients;
    }

    @Override
    protected void initView() {
        mClClientsTop = findViewById(R.id.cl_clients_top);
        // Padding the root by the status and navigation bar heights keeps content clear of the
        // system bars.
        mClClientsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlClientsTop = findViewById(R.id.rl_clients_top);
        mIvClientsBack = findViewById(R.id.iv_clients_back);
        mIvClientsSearch = findViewById(R.id.iv_clients_search);
        mLlClientsEmptyStatus = findViewById(R.id.ll_clients_empty_status);
        mTvClientsAddAClient = findViewById(R.id.tv_clients_add_a_client);
        mSrvClientsList = findViewById(R.id.srv_clients_list);
        mClClientsHasClients = findViewById(R.id.cl_clients_has_clients);
        mTvClientsAddAClient2 = findViewById(R.id.tv_clients_add_a_client_2);
        mSbvClientsLetterIndexBar = findViewById(R.id.sbv_clients_letter_index_bar);

        // Loading starts only after every view field is bound, so the load callbacks can use any
        // of them.
        initData();
    }

    private void initData() {
        // Clients are read on an io thread and used on the main thread in onComplete, so nothing
        // is emitted through onNext; onError does nothing, leaving the screen as it was.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            mClientList = InvoiceUtil.getClientList();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                // With no clients the empty state is shown and bills are not loaded, because
                // sortClients reads mClientList.get(0) and needs at least one client.
                if (mClientList.size() == 0) {
                    setClientsEmptyStatus();
                    return;
                }
                // Bills load only after clients, since the per-client counts need both lists.
                getAllBills();
            }
        });
    }

    private void getAllBills() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            allBills = InvoiceUtil.obtainAllBills();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                // A null bill list skips counting, leaving the counts and totals the client
                // objects already hold.
                if (allBills != null) calculateTheNumberAndTotalAmountOfInvoicesPerClient();
                sortClients();
                // The first load builds the adapter and swipe menus; later completions only
                // redraw.
                if (mAdapter == null) {
                    setAdapter();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * For each real client, every bill is scanned, and only INVOICE bills whose billToUnicode
     * equals the client's unicode are counted. Example: three invoices billed to the client with
     * totals "10.5", null and "4" give count 3 and total 14.5, because a null total still counts
     * but adds nothing. Other page types and bills with no billToUnicode are skipped.
     */
    private void calculateTheNumberAndTotalAmountOfInvoicesPerClient() {
        for (Client client : mClientList) {
            // Header rows are synthetic, so they get no count or total.
            if (client.isLetter) continue;
            int count = 0;
            double total = 0.00;
            for (InvEst bill : allBills) {
                if (bill.getPageType().equals("INVOICE")) {
                    if (bill.getBillToUnicode() == null) continue;
                    if (client.getUnicode().equals(bill.getBillToUnicode())) {
                        count++;
                        if (bill.getTotal() == null) continue;
                        // Totals are stored as strings; a non-numeric one makes Double.parseDouble
                        // throw NumberFormatException.
                        total = total + Double.parseDouble(bill.getTotal());
                    }
                }
            }
            client.setInvoiceCount(count);
            client.setInvoiceTotal(total);
        }
    }

    /**
     * Switches from the empty state to the list, installs the swipe menu and its click handling,
     * then attaches the adapter over mClientList and sets row taps.
     */
    private void setAdapter() {
        mLlClientsEmptyStatus.setVisibility(View.GONE);
        mClClientsHasClients.setVisibility(View.VISIBLE);
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // If the adapter item at index viewType is a header, no menu items are added.
                if (mAdapter.getItem(viewType).isLetter) {
                    return;
                }
                // Both buttons are 64 dp wide and fill the row height; adding Create before Delete
                // makes them menu positions 0 and 1, which onItemClick depends on.
                int width = ScreenUtil.dip2px(ClientsActivity.this, 64);
                SwipeMenuItem createItem = new SwipeMenuItem(ClientsActivity.this);
                createItem.setBackgroundColor(getResources().getColor(R.color.color_orange_FF7640));
                createItem.setText("Create");
                createItem.setTextColor(Color.WHITE);
                createItem.setHeight(MATCH_PARENT);
                createItem.setWidth(width);
                rightMenu.addMenuItem(createItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(ClientsActivity.this);
                deleteItem.setBackgroundColor(Color.RED);
                deleteItem.setText("Delete");
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setHeight(MATCH_PARENT);
                deleteItem.setWidth(width);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        mSrvClientsList.setSwipeMenuCreator(swipeMenuCreator);
        mSrvClientsList.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // The menu is closed first so the row is back in place before a dialog opens.
                menuBridge.closeMenu();
                Client client = mClientList.get(adapterPosition);
                int i = menuBridge.getPosition();
                if (i == 0) {//Create
                    // The client is passed to the create flow through InvoiceUtil's static state,
                    // with this screen recorded as the origin, before MainAddItemDialog is shown.
                    InApp.beforeJumpToCreateInvEstActivity = TAG;
                    InvoiceUtil.setClient(client);
                    new MainAddItemDialog(ClientsActivity.this).show();
                } else {//Delete
                    DeleteClientTipDialog.show(ClientsActivity.this, client.getName());
                    DeleteClientTipDialog.setDeleteClientCallback(new DeleteClientCallback() {
                        @Override
                        public void deleteClient() {
                            // The first character of the sort name is taken before deletion so its
                            // group can be checked afterward. Example: deleting the only client
                            // starting with "A" leaves no "A" rows, so "A" leaves the side bar and
                            // its header row is removed.
                            String prevChar = client.getSortName().substring(0, 1);
                            client.delete();
                            mAdapter.remove(client);
                            // Becomes false once any remaining real client starts with the same
                            // character; later iterations cannot set it back.
                            boolean isNeedRemovePrevLetter = true;
                            for (Client client : mAdapter.getData()) {
                                if (client.isLetter) {
                                    continue;
                                }
                                if (prevChar.equals(client.getSortName().substring(0, 1))) {
                                    isNeedRemovePrevLetter = false;
                                }
                            }
                            if (isNeedRemovePrevLetter) {
                                sideBarContentList.remove(prevChar);
                                mSbvClientsLetterIndexBar.setContentDataList(sideBarContentList);
                                // Only the first matching header is removed, and the break ends
                                // iteration right after the removal.
                                for (Client client : mAdapter.getData()) {
                                    if (client.isLetter && prevChar.equals(client.letter)) {
                                        mAdapter.remove(client);
                                        break;
                                    }
                                }
                            }
                            // When the last header goes, the data is empty and the empty state
                            // returns.
                            if (mAdapter.getData().size() == 0) {
                                setClientsEmptyStatus();
                            }
                            // The dialog is dismissed only after the list and side bar are
                            // updated.
                            DeleteClientTipDialog.dismiss();
                        }
                    });
                }
            }
        });
        mAdapter = new Clients1Adapter(mClientList);
        mSrvClientsList.setAdapter(mAdapter);
        // Positions index adapter data, which includes header rows; tapping a header does nothing.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Client client = mAdapter.getData().get(position);
            if (client.isLetter) return;
            // When opened from CreateInvoiceEstimateActivity, the tapped client is returned as the
            // "client" extra and this screen closes; otherwise the client goes through InvoiceUtil
            // to the detail screen.
            if (InApp.beforeJumpToClientsActivity.equals("CreateInvoiceEstimateActivity")) {
                setResult(RESULT_OK, new Intent().putExtra("client", client));
                finish();
            } else {
                Intent intent = new Intent(this, ClientDetailActivity.class);
                InvoiceUtil.setClient(client);
                startActivity(intent);
                // The update callback is registered through a static setter on
                // ClientDetailActivity right after the activity is started.
                ClientDetailActivity.setUpdateClientCallback(new ClientUpdateCallback() {
                    @Override
                    public void updateClient() {
                        // Headers are dropped and sortClients rebuilds them, so a client whose
                        // sort name changed is placed back in the right group.
                        List<Client> list = new ArrayList<>();
                        for (Client client : mClientList) {
                            if (client.isLetter) {
                                list.add(client);
                            }
                        }
                        mClientList.removeAll(list);
                        sortClients();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * sort
     */
    private void sortClients() {
        // Headers are stripped first so only real clients are sorted and repeated calls do not
        // pile up duplicate headers.
        List<Client> list = new ArrayList<>();
        for (Client client : mClientList) {
            if (client.isLetter) {
                list.add(client);
            }
        }
        mClientList.removeAll(list);
        //sort by name
        Collections.sort(mClientList, new Comparator<Client>() {
            @Override
            public int compare(Client o1, Client o2) {
                // A Collator for Locale.US orders by locale rules rather than raw character codes,
                // so "apple" and "Apple" sort next to each other.
                return Collator.getInstance(Locale.US).compare(o1.getSortName(), o2.getSortName());
            }
        });
        //add letter
        sideBarContentList = new ArrayList<>();
        Client letter = new Client();
        letter.isLetter = true;
        // The first header takes the first character of the first sorted name; grouping compares
        // raw characters, so "a" and "A" get separate headers.
        letter.letter = mClientList.get(0).getSortName().substring(0, 1);
        sideBarContentList.add(letter.letter);
        mClientList.add(0, letter);
        // Walks neighbour pairs; when their first characters differ, a header for the next one is
        // inserted at i + 1. The size bound is re-read each pass, and the next pass lands on the
        // new header and skips it. Example: [A, Ann, Bob] inserts B at 2 to give [A, Ann, B, Bob];
        // i = 2 is the header and the loop ends before i = 3.
        for (int i = 0; i < mClientList.size() - 1; i++) {
            Client client = mClientList.get(i);
            if (client.isLetter) continue;
            Client next = mClientList.get(i + 1);
            if (!client.getSortName().substring(0, 1).equals(next.getSortName().substring(0, 1))) {
                Client letter2 = new Client();
                letter2.isLetter = true;
                letter2.letter = mClientList.get(i + 1).getSortName().substring(0, 1);
                sideBarContentList.add(letter2.letter);
                mClientList.add(i + 1, letter2);
            }
        }
        // Pads the side bar with empty entries up to 30, putting the first third before the letters
        // and the rest after.
        int padding = 30 - sideBarContentList.size();
        // Example: 5 headers give padding 25, so 25 / 3 = 8 blanks go in front and 17 after. With
        // more than 30 headers, padding is negative and nothing is added.
        for (int i = 0; i < padding; i++) {
            if (i < padding / 3) {
                sideBarContentList.add(0, "");
            } else {
                sideBarContentList.add("");
            }
        }
        mSbvClientsLetterIndexBar.setContentDataList(sideBarContentList);
        mSbvClientsLetterIndexBar.setOnClickListener(new SideBarView.OnClickListener() {
            @Override
            public void onItemMove(int position, String itemContent) {

            }

            @Override
            public void onItemUp(int position, String itemContent) {
                // Finds the header whose character matches the released entry; the last match
                // wins, and a blank padding entry matches none, leaving index 0 so the list
                // scrolls to the top.
                int index = 0;
                for (int i = 0; i < mClientList.size(); i++) {
                    Client client = mClientList.get(i);
                    if (client.isLetter && client.letter.equals(itemContent)) {
                        index = i;
                    }
                }
                TopSmoothScroller smoothScroller = new TopSmoothScroller(ClientsActivity.this);
                smoothScroller.setTargetPosition(index);
                mSrvClientsList.getLayoutManager().startSmoothScroll(smoothScroller);
            }

            @Override
            public void onItemDown(int position, String itemContent) {

            }
        });
    }

    /**
     * Only visibility is toggled; list data and adapter are left as they are.
     */
    private void setClientsEmptyStatus() {
        mLlClientsEmptyStatus.setVisibility(View.VISIBLE);
        mClClientsHasClients.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each flag is cleared before refreshing so one change causes one refresh; if both are
        // set, data refreshes twice.
        if (InApp.clientBillIsAddOrEdit) {
            InApp.clientBillIsAddOrEdit = false;
            refreshData();
        }
        if (InApp.refreshClients) {
            InApp.refreshClients = false;
            refreshData();
        }
    }

    private void refreshData() {
        // Before the first load finishes, or once every client is deleted, there is nothing to
        // sort; the load or the delete shows the screen.
        if (mClientList == null || mClientList.size() == 0) return;
        // Bills are taken afresh from InvoiceUtil and counted again each time, on the calling
        // thread.
        allBills = InvoiceUtil.obtainAllBills();
        calculateTheNumberAndTotalAmountOfInvoicesPerClient();
        sortClients();
        // Clients can be loaded while bills are still loading, leaving mAdapter null; this branch
        // builds it in that case.
        if (mAdapter == null) {
            setAdapter();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initClick() {
        mIvClientsBack.setOnClickListener(v -> {
            finish();
        });
        mIvClientsSearch.setOnClickListener(v -> {
            // Search is ignored until the list has been built.
            if (mAdapter == null) return;
            startActivity(new Intent(this, ClientsSearchActivity.class));
            // A client picked in search is returned as the "client" extra to this screen's caller,
            // and this screen closes, whatever screen opened it.
            ClientsSearchActivity.setClientsSearchCallback(new ClientsSearchCallback() {
                @Override
                public void searchClient(Client client) {
                    setResult(RESULT_OK, new Intent().putExtra("client", client));
                    finish();
                }
            });
        });
        mTvClientsAddAClient.setOnClickListener(v -> {
            addAClient();
        });
        mTvClientsAddAClient2.setOnClickListener(v -> {
            addAClient();
        });
    }

    private void addAClient() {
        // Stored count of created clients, 0 when unset.
        int count = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_CLIENT_COUNT, 0);
        // free users may create up to 3 clients
        if (3 <= count) {
            // At a count of 3 or more, creation needs a non-empty purchase token and then isMember
            // true; failing either opens the subscription screen. Example: count 3 with an empty
            // token goes to jumpToSub without the membership check.
            String purchasesToken = BillingUtil.getPurchasesToken();
            if (purchasesToken == null || purchasesToken.isEmpty()) {
                jumpToSub();
                return;
            }
            boolean result = BillingUtil.isMember();
            if (!result) {
                jumpToSub();
                return;
            }
        }
        jumpToCreate();
    }

    private void jumpToSub() {
        // Marks the subscription screen as opened from the create action.
        InApp.beforeJumpToNormalSubscribeActivity = "Create";
        startActivity(new Intent(this, NormalSubscribeActivity.class));
    }

    private void jumpToCreate() {
        // addClient starts the add flow, and the callback registered next receives the result; a
        // null client is ignored.
        addClient();
        transClientCallback(new AddClientCallback() {
            @Override
            public void addClient(Client client) {
                if (client == null) return;
                addClientToList(client);

                // A new client is returned at once when this screen was opened from
                // CreateInvoiceEstimateActivity.
                if (InApp.beforeJumpToClientsActivity.equals("CreateInvoiceEstimateActivity")) {
                    setResult(RESULT_OK, new Intent().putExtra("client", client));
                    finish();
                }
            }
        });
    }

    /**
     * add client
     */
    private void addClientToList(Client client) {
        // The whole list is reloaded on an io thread instead of inserting the given client, so the
        // new client lands in its sorted group; bills are not reloaded and counts are not
        // recomputed here.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            mClientList = InvoiceUtil.getClientList();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                if (mClientList.size() == 0) {
                    setClientsEmptyStatus();
                    return;
                }
                // Headers are removed before sortClients rebuilds them for the fresh list.
                List<Client> list = new ArrayList<>();
                for (Client client : mClientList) {
                    if (client.isLetter) {
                        list.add(client);
                    }
                }
                mClientList.removeAll(list);
                sortClients();
                if (mAdapter == null) {
                    setAdapter();
                } else {
                    // A screen that was showing the empty state switches to the list now that
                    // clients exist.
                    mLlClientsEmptyStatus.setVisibility(View.GONE);
                    mClClientsHasClients.setVisibility(View.VISIBLE);
                    // mClientList now refers to a new list object, so it is handed to the adapter
                    // with setNewInstance.
                    mAdapter.setNewInstance(mClientList);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The origin marker is reset so a later opening does not inherit this one's return
        // behaviour, and InvoiceUtil's bill list is cleared.
        InApp.beforeJumpToClientsActivity = "";
        InvoiceUtil.clearBillList();
    }
}
