/*
 * Lets the user pick one client, or all clients, for a report, in a dialog sized to the screen
 * height minus 50dp. The client list is fetched once and any letter-header entries are removed. It
 * is then sorted by sort name and gets one header entry per starting letter, and those letters
 * also feed the side index bar, whose release scrolls the list to the matching header. Typing in
 * the search box swaps the adapter to a flat, header-free list of name matches and hides the index
 * bar, while clearing the text restores the sorted list. A pick goes to the callback and the
 * dialog closes.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.ReportsSearchClientsAdapter;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.ReportsSelectClientCallback;
import invoice.alsfox.invoicefromphone.db.Client;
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

public class ReportsSelectClientDialog extends BaseDialog {
    private static final String TAG = "SelectClientDialog";
    //返回和文本框同一行的那个
    private ImageView mIvAddItemBack;
    private LinearLayout mLlDialogReportsSearchClientsTop;
    private TextView mTvDialogReportsSelectAll;
    private EditText mEtDialogReportsSearchClients;
    private ImageView mIvDialogReportsSearchClientsDelete;
    private TextView mTvDialogReportsSearchClientsCancel;
    private RecyclerView mRvDialogReportsSearchClients;
    private SideBarView mSbvDialogReportsSearchClientsLetterIndexBar;

    /**
     * Sorted clients with header entries (isLetter true) placed before each run of names that
     * share a first letter. The adapter shows this list when no search is active, and search
     * results are drawn from it.
     */
    private List<Client> mClientList;
    /**
     * Letters for the side index bar in list order, padded with blank strings by sortClients; it
     * stays unset when there are no clients.
     */
    private List<String> sideBarContentList;
    private ReportsSearchClientsAdapter mAdapter;
    /**
     * Needs to be set before any selection is made, because the click handlers call it directly.
     */
    private ReportsSelectClientCallback callback;

    public void setReportsSelectClientCallback(ReportsSelectClientCallback callback) {
        this.callback = callback;
    }

    public ReportsSelectClientDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        mIvAddItemBack = findViewById(R.id.iv_add_item_back);
        mLlDialogReportsSearchClientsTop = findViewById(R.id.ll_dialog_reports_search_clients_top);
        mTvDialogReportsSelectAll = findViewById(R.id.tv_dialog_reports_select_all);
        mEtDialogReportsSearchClients = findViewById(R.id.et_dialog_reports_search_clients);
        mIvDialogReportsSearchClientsDelete = findViewById(R.id.iv_dialog_reports_search_clients_delete);
        mTvDialogReportsSearchClientsCancel = findViewById(R.id.tv_dialog_reports_search_clients_cancel);
        mRvDialogReportsSearchClients = findViewById(R.id.rv_dialog_reports_search_clients);
        mSbvDialogReportsSearchClientsLetterIndexBar = findViewById(R.id.sbv_dialog_reports_search_clients_letter_index_bar);
        // initData runs only after every view is looked up, because sortClients configures the
        // index bar and setAdapter binds the RecyclerView.
        initData();
    }

    /**
     * Order matters: the list is sorted and its headers inserted before the adapter is created
     * from it, and the click handlers are wired last.
     */
    private void initData() {
        mClientList = InvoiceUtil.getClientList();
        sortClients();
        setAdapter();
        initClick();
    }

    private void setAdapter() {
        mAdapter = new ReportsSearchClientsAdapter(mClientList);
        mRvDialogReportsSearchClients.setAdapter(mAdapter);
        // Positions index the adapter's current data, which is either the full list with headers
        // or a search result, so the client is read from getData rather than from mClientList.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Client client = mAdapter.getData().get(position);
            // Header rows cannot be selected; tapping one does nothing.
            if (client.isLetter) {
                return;
            }
            callback.selectClient(client.getName());
            dismiss();
        });
    }


    /**
     * 给客户排序
     */
    private void sortClients() {
        // With no clients there is nothing to sort, so the index bar gets no content and no
        // listener.
        if (mClientList.size() == 0) {
            return;
        }
        //移除字母Client类，重新根据名字进行排序
        List<Client> removeList = new ArrayList<>();
        for (Client client : mClientList) {
            if (client.isLetter) {
                removeList.add(client);
            }
        }
        // Removing the old headers first keeps a repeated sort from stacking a second set of them.
        mClientList.removeAll(removeList);
        // Uses a US-locale Collator on getSortName, so ordering follows locale text rules rather
        // than raw char codes. Every sort name must be non-empty, as the header steps below take
        // its first character.
        Collections.sort(mClientList, new Comparator<Client>() {
            @Override
            public int compare(Client c1, Client c2) {
                Comparator com = Collator.getInstance(Locale.US);
                return com.compare(c1.getSortName(), c2.getSortName());
            }
        });
        //添加字母Client类
        sideBarContentList = new ArrayList<>();
        // The first header always takes the first letter of the first sorted client and goes to
        // index 0.
        Client client = new Client();
        client.isLetter = true;
        client.letter = mClientList.get(0).getSortName().substring(0, 1);
        sideBarContentList.add(client.letter);
        mClientList.add(0, client);

        // The list grows while this loop runs, and the bound is re-read on each pass. When a
        // client's first letter differs from the next one's, a header is inserted at i+1, and the
        // next pass sees that header as client1 and skips it. Example: [hdr A, Adam, Bob] at i=1
        // becomes [hdr A, Adam, hdr B, Bob].
        for (int i = 0; i < mClientList.size() - 1; i++) {
            Client client1 = mClientList.get(i);
            Client client2 = mClientList.get(i + 1);
            if (!client1.isLetter &&
                    !client1.getSortName().substring(0, 1).equals(client2.getSortName().substring(0, 1))) {
                client = new Client();
                client.isLetter = true;
                client.letter = mClientList.get(i + 1).getSortName().substring(0, 1);
                sideBarContentList.add(client.letter);
                mClientList.add(i + 1, client);
            }
        }
        // Pads the letters with blanks, about a third in front and the rest behind. Both the bound
        // and the split are recomputed from the growing size on each pass, so with 3 letters it
        // adds 7 blanks before and 7 after, ending at 17 entries.
        for (int i = 0; i < 30 - sideBarContentList.size(); i++) {
            if (i < (30 - sideBarContentList.size()) / 3)
                sideBarContentList.add(0, "");
            else sideBarContentList.add("");
        }
        mSbvDialogReportsSearchClientsLetterIndexBar.setContentDataList(sideBarContentList);
        //设置右侧滑动点击时的监听事件
        mSbvDialogReportsSearchClientsLetterIndexBar.setOnClickListener(new SideBarView.OnClickListener() {

            @Override
            public void onItemDown(int position, String itemContent) {
            }

            @Override
            public void onItemMove(int position, String itemContent) {
            }

            @Override
            public void onItemUp(int position, String itemContent) {
                // Scans the whole list and keeps the last header whose letter equals the released
                // entry. A blank padding entry matches no header, so the position stays 0 and the
                // list scrolls to the top.
                int postion = 0;
                for (int i = 0; i < mClientList.size(); i++) {
                    Client client = mClientList.get(i);
                    if (client.isLetter && client.letter.equals(itemContent)) {
                        postion = i;
                    }
                }
                TopSmoothScroller mTopSmoothScroller;
                mTopSmoothScroller = new TopSmoothScroller(getContext());
                //targetPosition是RecyclerView中子布局的位置
                mTopSmoothScroller.setTargetPosition(postion);
                mRvDialogReportsSearchClients.getLayoutManager().startSmoothScroll(mTopSmoothScroller);
            }
        });
    }


    private void initClick() {
        mIvAddItemBack.setOnClickListener(v -> {
            dismiss();
        });
        // Gaining focus switches the header to search mode: Cancel and the clear icon appear and
        // Select All hides. Losing focus changes nothing, so the Cancel handler does the switch
        // back.
        mEtDialogReportsSearchClients.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mTvDialogReportsSearchClientsCancel.setVisibility(View.VISIBLE);
                    mIvDialogReportsSearchClientsDelete.setVisibility(View.VISIBLE);
                    mTvDialogReportsSelectAll.setVisibility(View.GONE);
                }
            }
        });
        mTvDialogReportsSearchClientsCancel.setOnClickListener(v -> {
            mTvDialogReportsSearchClientsCancel.setVisibility(View.GONE);
            mIvDialogReportsSearchClientsDelete.setVisibility(View.GONE);
            mTvDialogReportsSelectAll.setVisibility(View.VISIBLE);
            mSbvDialogReportsSearchClientsLetterIndexBar.setVisibility(View.VISIBLE);
            // Clearing the text also fires afterTextChanged, which already restores the full list
            // and index bar.
            mEtDialogReportsSearchClients.setText("");
            mLlDialogReportsSearchClientsTop.setFocusable(true);//使根布局能够获得焦点
            mLlDialogReportsSearchClientsTop.setFocusableInTouchMode(true);//将布局设置为触摸就能获得焦点
            mLlDialogReportsSearchClientsTop.requestFocus();//强制获得焦点
            // Moving focus to the top bar takes it off the search box, and the keyboard is then
            // hidden using the dialog window's token.
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            if (mAdapter != null) {
                mAdapter.setNewInstance(mClientList);
            }
        });
        mEtDialogReportsSearchClients.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on getName, not on the sort name;
                // for example "an" matches both "Anna" and "Dan".
                String keyword = mEtDialogReportsSearchClients.getText().toString();
                // An empty keyword puts back the sorted list with its headers and shows the index
                // bar again.
                if (TextUtils.isEmpty(keyword)) {
                    mAdapter.setNewInstance(mClientList);
                    mSbvDialogReportsSearchClientsLetterIndexBar.setVisibility(View.VISIBLE);
                    mIvDialogReportsSearchClientsDelete.setVisibility(View.INVISIBLE);
                    return;
                }
                //过滤掉非关键字的数据
                mIvDialogReportsSearchClientsDelete.setVisibility(View.VISIBLE);
                // Headers are left out, so results form a flat list; the index bar is hidden
                // because its letters no longer map to these positions.
                List<Client> searchList = new ArrayList<>();
                for (Client client : mClientList) {
                    if (client.isLetter)
                        continue;
                    if (client.getName().toUpperCase().contains(keyword.toUpperCase())) {
                        searchList.add(client);
                    }
                }
                mAdapter.setNewInstance(searchList);
                mSbvDialogReportsSearchClientsLetterIndexBar.setVisibility(View.INVISIBLE);
            }
        });
        mIvDialogReportsSearchClientsDelete.setOnClickListener(v -> {
            // setText fires the watcher's empty-keyword branch, which repeats the restore done
            // below.
            mEtDialogReportsSearchClients.setText("");
            if (mAdapter != null) {
                mAdapter.setNewInstance(mClientList);
            }
            mSbvDialogReportsSearchClientsLetterIndexBar.setVisibility(View.VISIBLE);
            mIvDialogReportsSearchClientsDelete.setVisibility(View.INVISIBLE);
        });
        mTvDialogReportsSelectAll.setOnClickListener(v -> {
            // "All clients" is passed as if it were a client name, so the callback has to treat
            // that string as the all-clients choice.
            callback.selectClient("All clients");
            dismiss();
        });
    }

    @Override
    protected int setDialogHeight() {
        // Height is the screen height minus 50dp, converted to pixels by ScreenUtil.dip2px.
        return ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.dip2px(getContext(), 50);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_reports_select_client;
    }
}
