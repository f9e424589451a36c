/*
 * Lets the user search and browse saved clients in a swipeable list grouped under first-letter
 * headers, with a letter side bar for jumping between groups. initData loads the clients from
 * InvoiceUtil and sortClients sorts them, inserts header rows and builds the side bar entries,
 * then setAdapter wires the list, its swipe menus and row clicks. The search box in initClick
 * swaps the adapter between mClientList (headers included) and a filtered list without headers.
 * Header rows are Client objects with isLetter set, so every handler that reads a row has to skip
 * them or treat them apart.
 */
package invoice.alsfox.invoicefromphone.ui.activities.clients;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.Clients1Adapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.ClientsSearchCallback;
import invoice.alsfox.invoicefromphone.callback.DeleteClientCallback;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.ui.dialogs.DeleteClientTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.MainAddItemDialog;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.ScreenUtil;
import invoice.alsfox.invoicefromphone.weight.SideBarView;
import invoice.alsfox.invoicefromphone.weight.TopSmoothScroller;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ClientsSearchActivity extends BaseActivity {
    /**
     * Static, so the caller registers it before this screen opens; it receives the chosen client
     * when the screen was reached from invoice or estimate creation.
     */
    private static ClientsSearchCallback callback;
    private EditText mEtSearchClients;
    /**
     * Full sorted list with header rows mixed in; the adapter shows it when no search is active,
     * and the delete and side-bar handlers also read it.
     */
    private List<Client> mClientList;
    private SwipeRecyclerView mSrvSearchClients;
    private SideBarView mSbvSearchClientsLetterIndexBar;
    /**
     * Side bar labels: one letter per header, in list order, padded with blank strings.
     */
    private List<String> sideBarContentList;
    private Clients1Adapter mAdapter;
    private ImageView mIvSearchClientsDelete;
    private static final String TAG = "ClientSearchActivity";
    private ConstraintLayout mClSearchClientsTop;
    private LinearLayout mLlSearchClientsTop;
    private TextView mTvSearchClientsCancel;

    public static void setClientsSearchCallback(ClientsSearchCallback clientsSearchCallback) {
        callback = clientsSearchCallback;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_clients_search;
    }

    @Override
    protected void initView() {
        mClSearchClientsTop = findViewById(R.id.cl_search_clients_top);
        // Pads the root by the status and navigation bar heights so content clears the system
        // bars.
        mClSearchClientsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mLlSearchClientsTop = findViewById(R.id.ll_search_clients_top);
        mEtSearchClients = findViewById(R.id.et_search_clients);
        mTvSearchClientsCancel = findViewById(R.id.tv_search_clients_cancel);
        mSrvSearchClients = findViewById(R.id.srv_search_clients);
        mSbvSearchClientsLetterIndexBar = findViewById(R.id.sbv_search_clients_letter_index_bar);
        mIvSearchClientsDelete = findViewById(R.id.iv_search_clients_delete);
        // Loads data here so mAdapter and mClientList exist before the click handlers that use
        // them.
        initData();
    }

    private void initData() {
        mClientList = InvoiceUtil.getClientList();
        sortClients();
        setAdapter();
    }

    private void setAdapter() {
        // Builds the swipe menu per row; header rows get no menu, other rows get Create at menu
        // position 0 and Delete at position 1.
        SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, position) -> {

            if (!mAdapter.getItem(position).isLetter) {
                SwipeMenuItem createItem = new SwipeMenuItem(ClientsSearchActivity.this);
                createItem.setBackgroundColor(getResources().getColor(R.color.color_orange_FF7640));
                createItem.setText("Create");
                createItem.setTextColor(Color.WHITE);
                createItem.setHeight(MATCH_PARENT);
                createItem.setWidth(ScreenUtil.dip2px(ClientsSearchActivity.this, 64));
                rightMenu.addMenuItem(createItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(ClientsSearchActivity.this);
                deleteItem.setBackgroundColor(Color.RED);
                deleteItem.setText("Delete");
                deleteItem.setTextColor(Color.WHITE);
                deleteItem.setHeight(MATCH_PARENT);
                deleteItem.setWidth(ScreenUtil.dip2px(ClientsSearchActivity.this, 64));

                rightMenu.addMenuItem(deleteItem);
            }
        };
        mSrvSearchClients.setSwipeMenuCreator(swipeMenuCreator);
        mSrvSearchClients.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.closeMenu();
                // Menu position 0 is Create, so any other position is treated as Delete.
                int menuPosition = menuBridge.getPosition();
                // adapterPosition indexes the adapter's current data, which during a search is the
                // results list rather than mClientList.
                Client client = mAdapter.getData().get(adapterPosition);

                if (menuPosition == 0) {
                    // Create records where the jump came from and stores the client in InvoiceUtil
                    // before the add dialog opens.
                    InApp.beforeJumpToCreateInvEstActivity = "ClientsActivity";
                    InvoiceUtil.setClient(client);
                    MainAddItemDialog addItemDialog = new MainAddItemDialog(ClientsSearchActivity.this);
                    addItemDialog.show();
                } else {
                    DeleteClientTipDialog.show(ClientsSearchActivity.this, client.getName());
                    DeleteClientTipDialog.setDeleteClientCallback(new DeleteClientCallback() {
                        @Override
                        public void deleteClient() {
                            // The letter is read before the delete so its header can be checked
                            // afterwards.
                            String letter = client.getSortName().substring(0, 1);
                            client.delete();
                            mAdapter.remove(client);
                            // During a search the adapter holds only the results, so the full
                            // list loses the client too.
                            mClientList.remove(client);

                            // Drop the letter header when no client under it is left
                            boolean delete = true;
                            for (Client item : mClientList) {
                                if (!item.isLetter) {
                                    if (letter.equals(item.getSortName().substring(0, 1))) {
                                        delete = false;
                                    }
                                }
                            }

                            if (delete) {
                                sideBarContentList.remove(letter);
                                mSbvSearchClientsLetterIndexBar.setContentDataList(sideBarContentList);
                                for (Client item : mClientList) {
                                    if (item.isLetter) {
                                        if (letter.equals(item.letter)) {
                                            // The break right after removing from mClientList ends
                                            // the iteration before the modified list is stepped
                                            // again, which would otherwise fail.
                                            mAdapter.remove(item);
                                            mClientList.remove(item);
                                            break;
                                        }
                                    }
                                }
                            }
                            DeleteClientTipDialog.dismiss();
                        }
                    });
                }
            }
        });
        mAdapter = new Clients1Adapter(mClientList);
        mSrvSearchClients.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((quickAdapter, view1, i) -> {
            Client client = mAdapter.getData().get(i);
            if (client.isLetter) return;
            // Arriving from invoice or estimate creation turns a tap into a pick: the client goes
            // back through the static callback and this screen closes; otherwise the client's
            // detail screen opens.
            if (InApp.beforeJumpToClientsActivity.equals("CreateInvoiceEstimateActivity")) {
                callback.searchClient(client);
                finish();
            } else {
                Intent intent = new Intent(ClientsSearchActivity.this, ClientDetailActivity.class);
                InvoiceUtil.setClient(client);
                startActivity(intent);
                // An edit there re-sorts this list, which holds the edited client.
                ClientDetailActivity.setUpdateClientCallback(() -> {
                    sortClients();
                    mAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Rebuilds mClientList in place: strips old header rows, sorts clients by sort name with a
     * US-locale Collator, inserts fresh headers and rebuilds the side bar. It runs again after a
     * detail edit, so the header stripping keeps headers from piling up.
     */
    private void sortClients() {
        List<Client> letterList = new ArrayList<>();
        for (Client client : mClientList) {
            if (client.isLetter) {
                letterList.add(client);
            }
        }
        mClientList.removeAll(letterList);

        Collections.sort(mClientList, new Comparator<Client>() {
            @Override
            public int compare(Client t1, Client t2) {
                return Collator.getInstance(Locale.US).compare(t1.getSortName(), t2.getSortName());
            }
        });

        sideBarContentList = new ArrayList<>();
        // With no clients, no header is added and the side bar ends up all blanks.
        if (!mClientList.isEmpty()) {
            Client firstLetterItem = new Client();
            firstLetterItem.isLetter = true;
            firstLetterItem.letter = mClientList.get(0).getSortName().substring(0, 1);
            sideBarContentList.add(firstLetterItem.letter);
            mClientList.add(0, firstLetterItem);
        }
        // Insert a letter header wherever the first letter of the sort name changes
        for (int i = 0; i < mClientList.size() - 1; i++) {
            Client client = mClientList.get(i);
            if (client.isLetter) continue;
            Client nextClient = mClientList.get(i + 1);
            if (!client.getSortName().substring(0, 1).equals(nextClient.getSortName().substring(0, 1))) {
                Client item = new Client();
                item.isLetter = true;
                item.letter = mClientList.get(i + 1).getSortName().substring(0, 1);
                sideBarContentList.add(item.letter);
                mClientList.add(i + 1, item);
            }
        }
        // Pad the side bar with blank entries before and after the letters, up to 30 entries
        int padding = 30 - sideBarContentList.size();
        for (int i = 0; i < padding; i++) {
            if (i < padding / 3) {
                sideBarContentList.add(0, "");
            } else {
                sideBarContentList.add("");
            }
        }
        mSbvSearchClientsLetterIndexBar.setContentDataList(sideBarContentList);
        mSbvSearchClientsLetterIndexBar.setOnClickListener(new SideBarView.OnClickListener() {
            @Override
            public void onItemDown(int selectPosition, String selectItemContent) {

            }

            @Override
            public void onItemMove(int selectPosition, String selectItemContent) {

            }

            @Override
            public void onItemUp(int selectPosition, String selectItemContent) {
                // Scans for the header whose letter matches the released entry; a blank entry
                // matches nothing, so letterIndex stays 0 and the list scrolls to the top.
                int letterIndex = 0;
                for (int i = 0; i < mClientList.size(); i++) {
                    Client client = mClientList.get(i);
                    if (client.isLetter) {
                        if (client.letter.equals(selectItemContent)) {
                            letterIndex = i;
                        }
                    }
                }
                // The list scrolls through its layout manager using TopSmoothScroller, with the
                // header's index in mClientList as the target.
                TopSmoothScroller topSmoothScroller = new TopSmoothScroller(ClientsSearchActivity.this);
                topSmoothScroller.setTargetPosition(letterIndex);
                mSrvSearchClients.getLayoutManager().startSmoothScroll(topSmoothScroller);
            }
        });
    }

    @Override
    protected void initClick() {
        mTvSearchClientsCancel.setOnClickListener(view -> {
            finish();
        });

        mEtSearchClients.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keywords = mEtSearchClients.getText().toString();
                // An empty box restores the full list with headers and shows the side bar again.
                if (TextUtils.isEmpty(keywords)) {
                    mAdapter.setNewInstance(mClientList);
                    mSbvSearchClientsLetterIndexBar.setVisibility(View.VISIBLE);
                    mIvSearchClientsDelete.setVisibility(View.INVISIBLE);
                    return;
                }
                mIvSearchClientsDelete.setVisibility(View.VISIBLE);
                List<Client> results = new ArrayList<>();
                for (Client client : mClientList) {
                    if (client.isLetter) continue;
                    // Case-insensitive substring match on the client name, so "an" finds "Dan" and
                    // "ANNA"; headers are skipped, so the results carry no letter groups.
                    if (client.getName().toUpperCase().contains(keywords.toUpperCase())) {
                        results.add(client);
                    }
                }
                mAdapter.setNewInstance(results);
                // The results have no headers, so the side bar is hidden while they are shown.
                mSbvSearchClientsLetterIndexBar.setVisibility(View.INVISIBLE);
            }
        });

        mIvSearchClientsDelete.setOnClickListener(view -> {
            // Clearing the text also fires afterTextChanged with an empty string.
            mEtSearchClients.setText("");
            if (mAdapter != null) {
                mAdapter.setNewInstance(mClientList);
            }
            mSbvSearchClientsLetterIndexBar.setVisibility(View.VISIBLE);
            mIvSearchClientsDelete.setVisibility(View.INVISIBLE);
        });
    }


}
