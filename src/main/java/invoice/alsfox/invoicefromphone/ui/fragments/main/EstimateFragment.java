/*
 * Lists saved estimates and controls when a new estimate may be created. The create button first
 * checks a stored creation count and the billing state, then opens either the subscription screen
 * or a new estimate in the editor. Each onStart reloads the estimates on an io thread into the
 * estimatesBills field. On the main thread it then shows either the empty panel or a list. Tapping
 * a row loads that bill into InvoiceUtil and InApp before the send screen opens.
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

public class EstimateFragment extends BaseFragment {

    /**
     * 日志TAG
     */
    private static final String TAG = "EstimateFragment";
    /**
     * 顶部
     */
    private ConstraintLayout mClFragmentEstimateTop;
    /**
     * 没有数据状态
     */
    private LinearLayout mLlEstimateEmptyStatus;
    /**
     * 创建新的 账单
     */
    private TextView mTvEstimateCreateAnEstimate;
    /**
     * 列表
     */
    private RecyclerView mRvEstimateList;
    /**
     * 账单集合
     */
    private List<InvEst> estimatesBills;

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
        // Must run after findViewById, because the listener is attached to the view bound in
        // initView.
        mTvEstimateCreateAnEstimate.setOnClickListener(view1 -> {
            // A missing count reads as 0. While the count is below 2 the user creates freely, so a
            // count of 1 goes straight to jumpToCreate. At 2 or more, both a non-empty purchase
            // token and membership are required.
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
        // Written to shared static state before the activity starts, so the marker is already in
        // place when the subscription screen opens.
        InApp.beforeJumpToNormalSubscribeActivity = "Create";
        startActivity(new Intent(getContext(), NormalSubscribeActivity.class));
    }

    /**
     * 去创建
     */
    private void jumpToCreate() {
        // The shared type is set first, so it already reads ESTIMATE when the new estimate is
        // created and the editor starts.
        InApp.CREATE_TYPE = "ESTIMATE";
        //创建账单
        InvoiceUtil.createNewEstimate();
        Intent intent = new Intent(getContext(), CreateInvoiceEstimateActivity.class);
        startActivity(intent);
    }

    private void initView(View view) {
        mClFragmentEstimateTop = view.findViewById(R.id.cl_fragment_estimate_top);
        enableDarkBar(true, false);
        mLlEstimateEmptyStatus = view.findViewById(R.id.ll_estimate_empty_status);
        mTvEstimateCreateAnEstimate = view.findViewById(R.id.tv_estimate_create_an_estimate);
        mRvEstimateList = view.findViewById(R.id.rv_estimate_list);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, so coming back from the
        // editor or the send screen shows a fresh list.
        initData();
    }

    private void initData() {
        //查询账单列表
        getEstimatesList();
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_estimate;
    }

    /**
     * 获取账单列表
     */
    private void getEstimatesList() {
        // The query runs on an io thread and the result travels through the estimatesBills field
        // rather than as an emitted item. Only completion is signalled, and it is delivered on the
        // main thread, where the views may be changed.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            //获取类型为 估价单的账单信息
            estimatesBills = InvoiceUtil.obtainEstimatesBills();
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
                        // An empty result shows the empty panel and returns before any adapter is
                        // built, leaving the list hidden.
                        if (estimatesBills.size() == 0) {
                            //没有数据
                            setEmptyStatus();
                            return;
                        }
                        //有数据
                        setHasDataStatus();

                        //设置账单列表数据
                        billsAdapter = new BillsAdapter(estimatesBills);
                        // A new adapter over the freshly loaded list is attached on every load
                        // that has data.
                        mRvEstimateList.setAdapter(billsAdapter);
                        // The position indexes the adapter's own data, which is the same list
                        // handed to it just above.
                        billsAdapter.setOnItemClickListener((adapter, view, position) -> {
                            //用户点击事件 要转到 预览界面
                            InvEst invEst = billsAdapter.getData().get(position);
                            //设置账单类型
                            InApp.CREATE_TYPE = "ESTIMATE";

                            // The tapped bill becomes the current one, and its identifier is
                            // restored, before the preview is drawn.
                            InvoiceUtil.setInvEst(invEst);
                            InvoiceUtil.reStoreBillUniqueIdentifier(invEst.getBillUniqueIdentifier());
                            // The preview is built synchronously on the main thread with a fixed
                            // template name and is kept in static InApp state for the send screen.
                            InApp.viewBitmap = BitmapUtil.createBillPreviewBitmap(getContext(), invEst, "TEMPLATE_1");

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
        // Only one of the empty panel and the list is visible at a time; setEmptyStatus sets the
        // opposite pair.
        mLlEstimateEmptyStatus.setVisibility(View.GONE);
        mRvEstimateList.setVisibility(View.VISIBLE);
    }

    /**
     * 没有数据状态
     */
    private void setEmptyStatus() {
        mLlEstimateEmptyStatus.setVisibility(View.VISIBLE);
        mRvEstimateList.setVisibility(View.GONE);
    }

}
