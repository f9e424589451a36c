/*
 * Lists saved invoices and controls when a new invoice may be created. Clicking create checks a
 * stored creation count and, past the free limit, the purchase token and membership. It then sends
 * the user either to subscription or to a fresh invoice in the editor. Every onStart queries the
 * invoices on an io thread into the invoiceBills field. Back on the main thread it toggles between
 * the empty panel and a list, and a tapped row sets the current bill and its preview before
 * opening the send screen.
 */
package invoice.alsfox.invoicefromphone.ui.fragments.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.BillsAdapter;
import invoice.alsfox.invoicefromphone.base.BaseFragment;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.BillSendActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class InvoiceFragment extends BaseFragment {

    /**
     * 日志TAG
     */
    private static final String TAG = "InvoiceFragment";
    /**
     * 顶部
     */
    private ConstraintLayout mClFragmentInvoiceTop;
    /**
     * 没有数据状态
     */
    private LinearLayout mLlInvoiceEmptyStatus;
    /**
     * 创建新的 账单
     */
    private TextView mTvInvoiceCreateAnInvoice;
    /**
     * 列表
     */
    private RecyclerView mRvInvoiceList;
    /**
     * 发票列表数据
     */
    private List<InvEst> invoiceBills;

    /**
     * 账单列表数据
     */
    private BillsAdapter billsAdapter;

    @Override
    public void findViewById(View view) {
        initView(view);
    }

    @Override
    public void setClickEvent(View view) {
        // The button is bound in initView, so this needs findViewById to have run first.
        mTvInvoiceCreateAnInvoice.setOnClickListener(view1 -> {
            // The count defaults to 0 when absent. Counts of 0 or 1 skip every billing check; from
            // 2 on, creation also needs a non-empty token and membership.
            if (2 <= (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0)) {
                String purchasesToken = BillingUtil.getPurchasesToken();
                if (purchasesToken == null || purchasesToken.isEmpty()) {
                    //没有支付信息 跳转到用户订阅界面
                    jumpToSub();
                    return;
                }
                if (!BillingUtil.isMember()) {
                    //不是会员 跳转到用户订阅界面
                    jumpToSub();
                    return;
                }
            }
            //未达到免费创建次数或是会员
            jumpToCreate();
        });
    }

    /**
     * 去订阅
     */
    private void jumpToSub() {
        // Set in static InApp state before starting the activity, so the value is present when the
        // subscription screen comes up.
        InApp.beforeJumpToNormalSubscribeActivity = "Create";
        startActivity(new Intent(getContext(), NormalSubscribeActivity.class));
    }

    /**
     * 去创建
     */
    private void jumpToCreate() {
        // The type is stored before the invoice is created and the editor opens, so both steps see
        // INVOICE.
        InApp.CREATE_TYPE = "INVOICE";
        //创建发票
        InvoiceUtil.createNewInvoice();
        Intent intent = new Intent(getContext(), CreateInvoiceEstimateActivity.class);
        startActivity(intent);
    }

    private void initView(View view) {
        mClFragmentInvoiceTop = view.findViewById(R.id.cl_fragment_invoice_top);
        enableDarkBar(true, false);
        mLlInvoiceEmptyStatus = view.findViewById(R.id.ll_invoice_empty_status);
        mTvInvoiceCreateAnInvoice = view.findViewById(R.id.tv_invoice_create_an_invoice);
        mRvInvoiceList = view.findViewById(R.id.rv_invoice_list);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because onStart repeats whenever the fragment is shown again, the list is re-queried
        // after returning from other screens.
        initData();
    }

    private void initData() {
        //发票列表初始化
        getInvoiceList();
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_invoice;
    }

    /**
     * 获取发票列表
     */
    private void getInvoiceList() {
        // The invoices are loaded off the main thread and handed over through the invoiceBills
        // field, not as an emitted item. onComplete, observed on the main thread, is the only
        // callback that does work.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            //获取类型为 发票的账单信息
            invoiceBills = InvoiceUtil.obtainInvoiceBills();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        // With no invoices, only the empty panel is shown and the method returns
                        // without building an adapter.
                        if (invoiceBills.size() == 0) {
                            //没有数据
                            setEmptyStatus();
                            return;
                        }
                        //有数据
                        setHasDataStatus();
                        // 设置账单列表数据
                        billsAdapter = new BillsAdapter(invoiceBills);
                        // Each load that has data replaces the adapter with one over the newly
                        // queried list.
                        mRvInvoiceList.setAdapter(billsAdapter);
                        // The position is looked up in the adapter's data, the same list passed to
                        // its constructor.
                        billsAdapter.setOnItemClickListener((adapter, view, position) -> {
                            //用户点击事件 要转到 预览界面
                            InvEst invEst = billsAdapter.getData().get(position);
                            InApp.CREATE_TYPE = "INVOICE";
                            //设置当前账单
                            InvoiceUtil.setInvEst(invEst);
                            // The bill is made current and its identifier restored before the
                            // preview bitmap is drawn from it.
                            InvoiceUtil.reStoreBillUniqueIdentifier(invEst.getBillUniqueIdentifier());

                            //获取预览图
                            InApp.viewBitmap = BitmapUtil.createBillPreviewBitmap(getContext(), invEst, "TEMPLATE_1");

                            // The preview is already stored in InApp by the time the send screen
                            // starts, since it is built synchronously just above.
                            Intent intent = new Intent(getContext(), BillSendActivity.class);
                            startActivity(intent);
                        });
                    }
                });
    }

    /**
     * 有数据状态
     */
    private void setHasDataStatus() {
        // The two views are shown exclusively; setEmptyStatus reverses this pair.
        mLlInvoiceEmptyStatus.setVisibility(View.GONE);
        mRvInvoiceList.setVisibility(View.VISIBLE);
    }

    /**
     * 没有数据状态
     */
    private void setEmptyStatus() {
        mLlInvoiceEmptyStatus.setVisibility(View.VISIBLE);
        mRvInvoiceList.setVisibility(View.GONE);
    }
}
