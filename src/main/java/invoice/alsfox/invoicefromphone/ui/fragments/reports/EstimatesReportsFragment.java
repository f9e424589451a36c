/*
 * Builds the estimates report screen: year and client selectors, four status buttons (All,
 * Accepted, Rejected, Pending) that each show a count and a total, a four-page line-chart pager,
 * and a two-part bar comparing the accepted total with the rejected plus pending total. On start,
 * the views are bound, the current year is written to the labels, and every bill is loaded on an
 * IO thread. On the main thread the year and client are then read back from the labels to build
 * the charts and fill either the figures or a zero state. The year and client TextViews act as the
 * shared filter: each selector dialog updates its own label and then rebuilds the charts and
 * figures from both labels. Button clicks and page swipes both go through changeColorButton, which
 * keeps the highlighted button and legend in step with the visible page.
 */
package invoice.alsfox.invoicefromphone.ui.fragments.reports;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.PageLineChartAdapter;
import invoice.alsfox.invoicefromphone.base.BaseFragment;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.dialogs.ChoiceYearDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.ReportsSelectClientDialog;
import invoice.alsfox.invoicefromphone.utils.CalculateUtil;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.ScreenUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 估价单
 */

public class EstimatesReportsFragment extends BaseFragment {

    private LinearLayout mLlFragmentEstimatesDateSelector;
    /**
     * Package-visible label whose text is the selected year. onComplete and the client callback
     * read it back as the year filter.
     */
    TextView mTvFragmentEstimatesDateSelectorDate;
    private LinearLayout mLlFragmentEstimatesClientSelector;
    /**
     * Label whose text is the selected client. Nothing in this class sets it before the first
     * load, so the first query uses whatever text the layout gives it.
     */
    TextView mTvFragmentEstimatesClientSelectorClient;
    private LinearLayout mLlFragmentEstimatesColorButtonAll;
    private TextView mTvFragmentEstimatesColorButtonAllCount;
    private TextView mTvFragmentEstimatesColorButtonAllTotal;
    private LinearLayout mLlFragmentEstimatesColorButtonAccepted;
    private TextView mTvFragmentEstimatesColorButtonAcceptedCount;
    private TextView mTvFragmentEstimatesColorButtonAcceptedTotal;
    private LinearLayout mLlFragmentEstimatesColorButtonRejected;
    private TextView mTvFragmentEstimatesColorButtonRejectedCount;
    private TextView mTvFragmentEstimatesColorButtonRejectedTotal;
    private LinearLayout mLlFragmentEstimatesColorButtonPending;
    private TextView mTvFragmentEstimatesColorButtonPendingCount;
    private TextView mTvFragmentEstimatesColorButtonPendingTotal;

    private ViewPager mVpFragmentEstimatesLineChart;
    private ImageView mIvFragmentEstimatesLegend1;
    private ImageView mIvFragmentEstimatesLegend2;
    private ImageView mIvFragmentEstimatesLegend3;
    private ImageView mIvFragmentEstimatesLegend4;

    private TextView mTvFragmentEstimatesReportsType;

    private TextView mTvFragmentEstimatesAcceptedDate;
    private TextView mTvFragmentEstimatesAcceptedLeftTotal;
    /**
     * Bar for the accepted share. Its width is set through LinearLayout.LayoutParams, so it must
     * sit directly inside a LinearLayout.
     */
    private View mVFragmentEstimatesAcceptedLeftProgress;
    private TextView mTvFragmentEstimatesAcceptedRightTotal;
    private View mVFragmentEstimatesAcceptedRightProgress;

    /**
     * Null until initLineChart first runs. The status-button handlers check it so they only move
     * the pager once it has pages.
     */
    private PageLineChartAdapter viewpageAdapter;
    /**
     * Written on the IO thread by obtainBillsData. Only its size is read afterwards, to pick
     * between the zero state and the computed figures.
     */
    private List<InvEst> allBills;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_reports_estimates;
    }

    /**
     * initView must run before initData, because initData writes the year into views that initView
     * binds.
     */
    @Override
    public void findViewById(View rootView) {
        initView(rootView);
        initData();
    }

    private void initData() {
        String year = DateUtil.getCurrentYear();
        // Writes the year to both labels before loading, so onComplete can read it back from the
        // selector label.
        setYear(year);
        obtainBillsData();
    }

    private void obtainBillsData() {
        // The Observable emits no items and only completes. The load runs inside create on the IO
        // scheduler, and completion is delivered on the main thread, where the views are touched.
        Observable.create(emitter -> {
            allBills = InvoiceUtil.obtainAllBills();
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
                        // Year and client come from the labels rather than parameters, so whatever
                        // they show at completion time is the filter used.
                        String year = mTvFragmentEstimatesDateSelectorDate.getText().toString();
                        String client = mTvFragmentEstimatesClientSelectorClient.getText().toString();
                        // Charts are built before the branch, so the pager has its four pages even
                        // when there are no bills.
                        initLineChart(year, client);
                        // An empty list means no bills of any kind exist. Otherwise the filtered
                        // queries run, and their counts and totals can still be zero for the
                        // chosen year or client.
                        if (allBills.size() == 0) {
                            initNoDataStatus();
                        } else {
                            initButtonAndProgressData(year, client);
                        }
                    }
                });
    }

    /**
     * button和progress的数据
     */
    final void initButtonAndProgressData(String year, String client) {
        // Runs four filtered queries, one per status ("All", "Accepted", "Rejected", "Pending"),
        // each with type "ESTIMATE", and shows each count and total on its button.
        String currency = InvoiceUtil.getCurrency();
        String currencyAbbreviation = InvoiceUtil.getCurrencyAbbreviation();
        // All
        List<InvEst> allBills = InvoiceUtil.obtainBillsByType(year, client, "All", "ESTIMATE");
        // The local list shadows the field of the same name, so the field set by obtainBillsData
        // is left unchanged here.
        mTvFragmentEstimatesColorButtonAllCount.setText("" + allBills.size());
        double allTotal = CalculateUtil.getBillsTotal(allBills);
        // Locale.ENGLISH makes the decimal separator a dot whatever the device locale. For
        // example, 1234.5 becomes "1234.50" after the currency symbol, with no grouping
        // separators.
        mTvFragmentEstimatesColorButtonAllTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", allTotal));
        // Accepted
        List<InvEst> acceptedBills = InvoiceUtil.obtainBillsByType(year, client, "Accepted", "ESTIMATE");
        mTvFragmentEstimatesColorButtonAcceptedCount.setText("" + acceptedBills.size());
        double acceptedTotal = CalculateUtil.getBillsTotal(acceptedBills);
        mTvFragmentEstimatesColorButtonAcceptedTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", acceptedTotal));
        // The lower left label puts the abbreviation, a space and then the symbol before the
        // amount. For example, with "USD" and "$" an accepted total of 12 shows as "USD $12.00".
        mTvFragmentEstimatesAcceptedLeftTotal.setText(currencyAbbreviation + " " + currency + String.format(Locale.ENGLISH, "%.2f", acceptedTotal));

        // Rejected
        List<InvEst> rejectBills = InvoiceUtil.obtainBillsByType(year, client, "Rejected", "ESTIMATE");
        mTvFragmentEstimatesColorButtonRejectedCount.setText("" + rejectBills.size());
        double rejectedTotal = CalculateUtil.getBillsTotal(rejectBills);
        mTvFragmentEstimatesColorButtonRejectedTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", rejectedTotal));

        // Pending
        List<InvEst> pendBills = InvoiceUtil.obtainBillsByType(year, client, "Pending", "ESTIMATE");
        mTvFragmentEstimatesColorButtonPendingCount.setText("" + pendBills.size());
        double pendingTotal = CalculateUtil.getBillsTotal(pendBills);
        mTvFragmentEstimatesColorButtonPendingTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", pendingTotal));
        // The right side shows rejected and pending together. For example, 30.00 rejected plus
        // 20.00 pending shows as 50.00.
        mTvFragmentEstimatesAcceptedRightTotal.setText(currencyAbbreviation + " " + currency + String.format(Locale.ENGLISH, "%.2f", rejectedTotal + pendingTotal));

        // The same two sums that feed the lower labels decide the bar widths, so the labels and
        // bars always describe the same split.
        setProgressData(acceptedTotal, rejectedTotal + pendingTotal);
    }

    /**
     * 给下方Reports里面的progress数据
     *
     * @param leftTotal  Accepted的数据
     * @param rightTotal Rejected+Pending的数据和
     */
    private void setProgressData(double leftTotal, double rightTotal) {
        // Four cases come from exact zero tests. If both are zero, both bars are hidden. If only
        // one is zero, the other bar fills the row. If both are nonzero, the left bar gets a share
        // of the width.
        if (leftTotal == 0) {
            mVFragmentEstimatesAcceptedLeftProgress.setVisibility(View.GONE);
            if (rightTotal == 0) {
                mVFragmentEstimatesAcceptedRightProgress.setVisibility(View.GONE);
            } else {
                mVFragmentEstimatesAcceptedRightProgress.setVisibility(View.VISIBLE);
                // With no accepted total, the right bar alone fills the row.
                setViewWidth(mVFragmentEstimatesAcceptedRightProgress, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            mVFragmentEstimatesAcceptedLeftProgress.setVisibility(View.VISIBLE);
            // Accepted is nonzero but the other statuses sum to zero, so the left bar alone spans
            // the row.
            if (rightTotal == 0) {
                mVFragmentEstimatesAcceptedRightProgress.setVisibility(View.GONE);
                setViewWidth(mVFragmentEstimatesAcceptedLeftProgress, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                mVFragmentEstimatesAcceptedRightProgress.setVisibility(View.VISIBLE);
                // Reached only when both totals are nonzero, so the divisor inside getLeftWidth is
                // a nonzero sum.
                double leftWidth = getLeftWidth(leftTotal, rightTotal);
                // The cast drops any fraction of a pixel. For example, 412.8 becomes 412.
                setViewWidth(mVFragmentEstimatesAcceptedLeftProgress, (int) leftWidth);
                // The right bar is not given a computed width; it takes whatever space the layout
                // leaves after the left bar's fixed width.
                setViewWidth(mVFragmentEstimatesAcceptedRightProgress, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        }
    }

    private double getLeftWidth(double leftTotal, double rightTotal) {
        // The usable width is the screen width in pixels minus 52dp converted to pixels for the
        // current density.
        int width = ScreenUtil.getScreenWidth(InApp.mContext) - ScreenUtil.dip2px(InApp.mContext, 52.0F);
        // The accepted ratio is rounded half-up to two decimals before scaling, so the bar moves
        // in 1% steps. For example, left 1 and right 2 give 0.333, rounded to 0.33; times a 1000px
        // width that gives 330.0.
        return new BigDecimal(leftTotal).divide(new BigDecimal(rightTotal + leftTotal), 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(width)).doubleValue();
    }

    private void setViewWidth(View view, int width) {
        // The cast needs the view's parent to be a LinearLayout; any other parent's params would
        // throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        // Height is forced to MATCH_PARENT on every call, so only the width varies between
        // updates.
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Setting the params back on the view makes it lay itself out again with the new width.
        view.setLayoutParams(params);
    }

    /**
     * 没有数据
     */
    private void initNoDataStatus() {
        // 按钮数据
        String currency = InvoiceUtil.getCurrency();
        // Fills every figure with literal zero strings in the same shape the computed path
        // produces: symbol then "0.00", and abbreviation, space, symbol then "0.00".
        String currencyAbbreviation = InvoiceUtil.getCurrencyAbbreviation();
        mTvFragmentEstimatesColorButtonAllCount.setText("" + 0);
        mTvFragmentEstimatesColorButtonAllTotal.setText(currency + "0.00");
        mTvFragmentEstimatesColorButtonAcceptedCount.setText("" + 0);
        mTvFragmentEstimatesColorButtonAcceptedTotal.setText(currency + "0.00");
        mTvFragmentEstimatesColorButtonRejectedCount.setText("" + 0);
        mTvFragmentEstimatesColorButtonRejectedTotal.setText(currency + "0.00");
        mTvFragmentEstimatesColorButtonPendingCount.setText("" + 0);
        mTvFragmentEstimatesColorButtonPendingTotal.setText(currency + "0.00");
        // Progress数据
        mTvFragmentEstimatesAcceptedLeftTotal.setText(currencyAbbreviation + " " + currency + "0.00");
        // Both bars are hidden but their earlier widths are kept, so setProgressData must set a
        // width again whenever it shows a bar.
        mVFragmentEstimatesAcceptedLeftProgress.setVisibility(View.GONE);
        mTvFragmentEstimatesAcceptedRightTotal.setText(currencyAbbreviation + " " + currency + "0.00");
        mVFragmentEstimatesAcceptedRightProgress.setVisibility(View.GONE);
    }

    /**
     * 折线图
     *
     * @param year   年份
     * @param client 客户
     */
    final void initLineChart(String year, String client) {
        // 折线图Fragment
        List<Fragment> fragments = new ArrayList<>();
        // Page order All, Accepted, Rejected, Pending fixes the indices 0 to 3 that
        // changeColorButton and the four button handlers use.
        fragments.add(EstimatesLineChartFragment.newInstance(year, client, "All"));
        fragments.add(EstimatesLineChartFragment.newInstance(year, client, "Accepted"));
        fragments.add(EstimatesLineChartFragment.newInstance(year, client, "Rejected"));
        fragments.add(EstimatesLineChartFragment.newInstance(year, client, "Pending"));
        // 折线图适配器
        viewpageAdapter = new PageLineChartAdapter(getChildFragmentManager(), fragments);
        mVpFragmentEstimatesLineChart.setAdapter(viewpageAdapter);
        // A new adapter puts the pager back on the All page without onPageSelected, so the buttons
        // and legend are set to match here.
        changeColorButton(0);
        // 一次性缓存四个Fragment
        mVpFragmentEstimatesLineChart.setOffscreenPageLimit(4);
        // The listener of an earlier build is removed, so only one runs per swipe.
        mVpFragmentEstimatesLineChart.clearOnPageChangeListeners();
        // Only onPageSelected reacts, so a swipe updates the highlight once it settles on a page,
        // not while dragging.
        mVpFragmentEstimatesLineChart.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeColorButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 为年份进行赋值
     */
    final void setYear(String currentYear) {
        // The top label doubles as the year filter, and the lower label repeats the same year
        // above the accepted bar.
        mTvFragmentEstimatesDateSelectorDate.setText(currentYear + "");
        // 下方
        mTvFragmentEstimatesAcceptedDate.setText(currentYear + "");
    }

    @Override
    public void setClickEvent(View rootView) {
        // 年份筛选
        mLlFragmentEstimatesDateSelector.setOnClickListener(view -> {
            // The dialog is given the year currently shown, so it can start from the active
            // selection.
            ChoiceYearDialog dialog = new ChoiceYearDialog(getContext(), mTvFragmentEstimatesDateSelectorDate.getText().toString());
            dialog.show();
            // setYear runs first so the label already holds the new year when a later client
            // change reads it back.
            dialog.setSelectYearCallback(year -> {
                // 年份
                setYear(year);

                // The client is read from its label, so a year change keeps whatever client was
                // chosen last.
                String client = mTvFragmentEstimatesClientSelectorClient.getText().toString();
                // 折线图
                initLineChart(year, client);
                // 按钮和progress的数据
                initButtonAndProgressData(year, client);
            });
        });

        // 客户筛选
        mLlFragmentEstimatesClientSelector.setOnClickListener(view -> {
            ReportsSelectClientDialog selectClientDialog = new ReportsSelectClientDialog(getContext());
            selectClientDialog.show();
            selectClientDialog.setReportsSelectClientCallback(clientName -> {
                // The label is updated before the rebuild so that later year changes read back
                // this client.
                mTvFragmentEstimatesClientSelectorClient.setText(clientName);

                // Unlike the initial load, both selector callbacks go straight to
                // initButtonAndProgressData, so the zero state from initNoDataStatus is applied
                // only on the first load.
                String year = mTvFragmentEstimatesDateSelectorDate.getText().toString();
                // 更新折线图
                initLineChart(year, clientName);
                // 按钮和progress的数据
                initButtonAndProgressData(year, clientName);
            });
        });

        // Each button first sets its own highlight. When the pager moves to a different page,
        // onPageSelected then calls changeColorButton again with the same index, which leaves the
        // result unchanged.
        mLlFragmentEstimatesColorButtonAll.setOnClickListener(view -> {
            // 更改button颜色
            changeColorButton(0);
            // Before the first load finishes there is no adapter, so a click changes only the
            // colors.
            if (viewpageAdapter != null)
                // 更新折线图
                mVpFragmentEstimatesLineChart.setCurrentItem(0);
        });
        mLlFragmentEstimatesColorButtonAccepted.setOnClickListener(view -> {
            // 更改button颜色
            changeColorButton(1);
            if (viewpageAdapter != null)
                // 更新折线图
                mVpFragmentEstimatesLineChart.setCurrentItem(1);
        });
        mLlFragmentEstimatesColorButtonRejected.setOnClickListener(view -> {
            // Index 2 matches the Rejected page added third in initLineChart.
            changeColorButton(2);
            if (viewpageAdapter != null)
                // 更新折线图
                mVpFragmentEstimatesLineChart.setCurrentItem(2);
        });
        // Index 3 matches the Pending page, the last one added in initLineChart.
        mLlFragmentEstimatesColorButtonPending.setOnClickListener(view -> {
            // 更改button颜色
            changeColorButton(3);
            if (viewpageAdapter != null)
                // 更新折线图
                mVpFragmentEstimatesLineChart.setCurrentItem(3);
        });
    }

    /**
     * Each case sets all four buttons and all four legends, so the result does not depend on the
     * earlier highlight. Exactly one button and one legend are marked, and positions outside 0 to
     * 3 change nothing.
     */
    public void changeColorButton(int position) {
        switch (position) {
            case 0:
                // At position 0 the All button gets its selected drawable and the other three get
                // their unselected ones.
                mLlFragmentEstimatesColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_selected);
                mLlFragmentEstimatesColorButtonAccepted.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_unselected);
                mLlFragmentEstimatesColorButtonRejected.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_unselected);
                mLlFragmentEstimatesColorButtonPending.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_unselected);
                // 折线图的标识颜色
                mIvFragmentEstimatesLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                mIvFragmentEstimatesLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                break;
            case 1:
                // 更改button颜色
                mLlFragmentEstimatesColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_unselected);
                mLlFragmentEstimatesColorButtonAccepted.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_selected);
                mLlFragmentEstimatesColorButtonRejected.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_unselected);
                mLlFragmentEstimatesColorButtonPending.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_unselected);
                // 折线图的标识颜色
                mIvFragmentEstimatesLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                mIvFragmentEstimatesLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                break;
            case 2:
                mLlFragmentEstimatesColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_unselected);
                mLlFragmentEstimatesColorButtonAccepted.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_unselected);
                mLlFragmentEstimatesColorButtonRejected.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_selected);
                mLlFragmentEstimatesColorButtonPending.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_unselected);
                // 折线图的标识颜色
                mIvFragmentEstimatesLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                mIvFragmentEstimatesLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                break;
            case 3:
                mLlFragmentEstimatesColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_unselected);
                mLlFragmentEstimatesColorButtonAccepted.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_unselected);
                mLlFragmentEstimatesColorButtonRejected.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_unselected);
                mLlFragmentEstimatesColorButtonPending.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_selected);
                // 折线图的标识颜色
                mIvFragmentEstimatesLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentEstimatesLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView(View rootView) {
        enableDarkBar(true, false);
        // Each id must exist in fragment_reports_estimates. A view that is not found leaves its
        // field null, and the later setText or setBackgroundResource calls would then fail.
        mLlFragmentEstimatesDateSelector = rootView.findViewById(R.id.ll_fragment_estimates_date_selector);
        mTvFragmentEstimatesDateSelectorDate = rootView.findViewById(R.id.tv_fragment_estimates_date_selector_date);
        mLlFragmentEstimatesClientSelector = rootView.findViewById(R.id.ll_fragment_estimates_client_selector);
        mTvFragmentEstimatesClientSelectorClient = rootView.findViewById(R.id.tv_fragment_estimates_client_selector_client);
        mLlFragmentEstimatesColorButtonAll = rootView.findViewById(R.id.ll_fragment_estimates_color_button_all);
        mTvFragmentEstimatesColorButtonAllCount = rootView.findViewById(R.id.tv_fragment_estimates_color_button_all_count);
        mTvFragmentEstimatesColorButtonAllTotal = rootView.findViewById(R.id.tv_fragment_estimates_color_button_all_total);
        mLlFragmentEstimatesColorButtonAccepted = rootView.findViewById(R.id.ll_fragment_estimates_color_button_accepted);
        mTvFragmentEstimatesColorButtonAcceptedCount = rootView.findViewById(R.id.tv_fragment_estimates_color_button_accepted_count);
        mTvFragmentEstimatesColorButtonAcceptedTotal = rootView.findViewById(R.id.tv_fragment_estimates_color_button_accepted_total);
        mLlFragmentEstimatesColorButtonRejected = rootView.findViewById(R.id.ll_fragment_estimates_color_button_rejected);
        mTvFragmentEstimatesColorButtonRejectedCount = rootView.findViewById(R.id.tv_fragment_estimates_color_button_rejected_count);
        mTvFragmentEstimatesColorButtonRejectedTotal = rootView.findViewById(R.id.tv_fragment_estimates_color_button_rejected_total);
        mLlFragmentEstimatesColorButtonPending = rootView.findViewById(R.id.ll_fragment_estimates_color_button_pending);
        mTvFragmentEstimatesColorButtonPendingCount = rootView.findViewById(R.id.tv_fragment_estimates_color_button_pending_count);
        mTvFragmentEstimatesColorButtonPendingTotal = rootView.findViewById(R.id.tv_fragment_estimates_color_button_pending_total);

        mVpFragmentEstimatesLineChart = rootView.findViewById(R.id.vp_fragment_estimates_line_chart);
        mIvFragmentEstimatesLegend1 = rootView.findViewById(R.id.iv_fragment_estimates_legend_1);
        mIvFragmentEstimatesLegend2 = rootView.findViewById(R.id.iv_fragment_estimates_legend_2);
        mIvFragmentEstimatesLegend3 = rootView.findViewById(R.id.iv_fragment_estimates_legend_3);
        mIvFragmentEstimatesLegend4 = rootView.findViewById(R.id.iv_fragment_estimates_legend_4);

        mTvFragmentEstimatesReportsType = rootView.findViewById(R.id.tv_fragment_estimates_reports_type);

        mTvFragmentEstimatesAcceptedDate = rootView.findViewById(R.id.tv_fragment_estimates_accepted_date);
        mTvFragmentEstimatesAcceptedLeftTotal = rootView.findViewById(R.id.tv_fragment_estimates_accepted_left_total);
        // The two progress views are the ones setViewWidth resizes, so they need a LinearLayout
        // parent.
        mVFragmentEstimatesAcceptedLeftProgress = rootView.findViewById(R.id.v_fragment_estimates_accepted_left_progress);
        mTvFragmentEstimatesAcceptedRightTotal = rootView.findViewById(R.id.tv_fragment_estimates_accepted_right_total);
        mVFragmentEstimatesAcceptedRightProgress = rootView.findViewById(R.id.v_fragment_estimates_accepted_right_progress);
    }
}
