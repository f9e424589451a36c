/*
 * Shows yearly invoice reports. On start it puts the current year in the year selector, loads all
 * bills on an IO thread, and then on the main thread builds a four-page line chart pager and fills
 * four status buttons (All, Paid, Unpaid, Overdue) with counts and totals, plus a
 * paid-versus-unpaid bar. The texts of the year and client selector views are the shared state:
 * every rebuild reads them back as query parameters, and the two selector dialogs write them
 * before they rebuild. Button clicks and page swipes both call changeColorButton, which keeps the
 * button colors and the pager on the same status. initView must bind the views before any other
 * method touches them.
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
import invoice.alsfox.invoicefromphone.callback.ReportsSelectClientCallback;
import invoice.alsfox.invoicefromphone.callback.SelectYearCallback;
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
 * @Desc 单据图表的界面
 */
public class InvoiceReportsFragment extends BaseFragment {

    private static final String TAG = "InvoiceReportsFragment";


    private LinearLayout mLlFragmentInvoiceDateSelector;
    /**
     * Package-private, unlike most view fields here; its text holds the selected year and is read
     * back as the year parameter of each rebuild.
     */
    TextView mTvFragmentInvoiceDateSelectorDate;
    private LinearLayout mLlFragmentInvoiceClientSelector;
    /**
     * Its text holds the selected client, which is passed as the client filter to every bill query
     * and chart page.
     */
    TextView mTvFragmentInvoiceClientSelectorClient;
    private LinearLayout mLlFragmentInvoiceColorButtonAll;
    private TextView mTvFragmentInvoiceColorButtonAllCount;
    private TextView mTvFragmentInvoiceColorButtonAllTotal;
    private LinearLayout mLlFragmentInvoiceColorButtonPaid;
    private TextView mTvFragmentInvoiceColorButtonPaidCount;
    private TextView mTvFragmentInvoiceColorButtonPaidTotal;
    private LinearLayout mLlFragmentInvoiceColorButtonUnpaid;
    private TextView mTvFragmentInvoiceColorButtonUnpaidCount;
    private TextView mTvFragmentInvoiceColorButtonUnpaidTotal;
    private LinearLayout mLlFragmentInvoiceColorButtonOverdue;
    private TextView mTvFragmentInvoiceColorButtonOverdueCount;
    private TextView mTvFragmentInvoiceColorButtonOverdueTotal;
    /**
     * Holds one chart page per status in the order All, Paid, Unpaid, Overdue, and that order
     * matches the indexes 0 to 3 used by changeColorButton.
     */
    private ViewPager mVpFragmentInvoiceLineChart;
    /**
     * The four legend dots map to the same indexes 0 to 3; changeColorButton makes exactly one of
     * them blue.
     */
    private ImageView mIvFragmentInvoiceLegend1;
    private ImageView mIvFragmentInvoiceLegend2;
    private ImageView mIvFragmentInvoiceLegend3;
    private ImageView mIvFragmentInvoiceLegend4;
    private TextView mTvFragmentInvoiceReportsType;
    /**
     * Shows the same year as the date selector, because setYear writes both views.
     */
    private TextView mTvFragmentInvoicePaidDate;
    private TextView mTvFragmentInvoicePaidLeftTotal;
    private TextView mTvFragmentInvoicePaidRightTotal;
    /**
     * The left bar shows the unpaid share and is hidden whenever the unpaid total is zero.
     */
    private View mVFragmentInvoicePaidLeftProgress;
    /**
     * The right bar shows the paid share and gets a pixel width from getPaidWidth only when both
     * totals are non-zero.
     */
    private View mVFragmentInvoicePaidRightProgress;

    /**
     * Written on an IO thread in obtainBillsData and read on the main thread in onComplete; it
     * stays null until that load ends.
     */
    private List<InvEst> allBills;
    /**
     * Replaced on each initLineChart call, so the earlier page fragments are dropped together with
     * the old adapter.
     */
    private List<Fragment> fragments;
    /**
     * Null until the first initLineChart call; the status button clicks check it so that they do
     * not move a pager that has no adapter.
     */
    private PageLineChartAdapter viewpageAdapter;

    @Override
    public void findViewById(View rootView) {
        // Views are bound first because initData writes to them straight away.
        initView(rootView);
        initData();
    }

    private void initData() {
        // The year must be set before the load starts, because onComplete reads the year back from
        // the selector text rather than from a field.
        String currentYear = DateUtil.getCurrentYear();
        setYear(currentYear);
        obtainBillsData();
    }

    /**
     * Get the receipt data
     */
    private void obtainBillsData() {
        // The emitter never calls onNext; onComplete alone signals that allBills has been filled,
        // so onNext stays empty.
        Observable.create(e -> {
            allBills = InvoiceUtil.obtainAllBills();
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    // An error during the load ends the stream here without reaching onComplete,
                    // so neither the chart nor the buttons are built.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Year and client are read when the load completes, so a selection made
                        // while the bills were loading is the one used.
                        String currentYear = mTvFragmentInvoiceDateSelectorDate.getText().toString();
                        String currentClient = mTvFragmentInvoiceClientSelectorClient.getText().toString();
                        initLineChart(currentYear, currentClient);
                        // Only the count of all bills decides the empty state, and the chart pages
                        // are built in both cases; the empty state fills the labels without
                        // running the four queries.
                        if (allBills.size() == 0) {
                            initNoDataStatus();
                        } else {
                            initButtonAndProgressData(currentYear, currentClient);
                        }
                    }
                });
    }

    /**
     * According to year, client and bill type, get bills data, then fill the buttons and progress
     */
    final void initButtonAndProgressData(String year, String client) {
        // The currency symbol and its abbreviation are read once and reused for every label below.
        String currency = InvoiceUtil.getCurrency();
        String currencyAbbreviation = InvoiceUtil.getCurrencyAbbreviation();
        // Each status runs its own query filtered by year and client; the last argument passes the
        // type string INVOICE to every query.
        List<InvEst> bills = InvoiceUtil.obtainBillsByType(year, client, "All", "INVOICE");
        mTvFragmentInvoiceColorButtonAllCount.setText("" + bills.size());
        double billsTotal = CalculateUtil.getBillsTotal(bills);
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale, and %.2f
        // has no grouping, so 1234.5 shows as the symbol followed by 1234.50.
        mTvFragmentInvoiceColorButtonAllTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", billsTotal));
        List<InvEst> paidBills = InvoiceUtil.obtainBillsByType(year, client, "Paid", "INVOICE");
        mTvFragmentInvoiceColorButtonPaidCount.setText("" + paidBills.size());
        double paidBillsTotal = CalculateUtil.getBillsTotal(paidBills);
        mTvFragmentInvoiceColorButtonPaidTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", paidBillsTotal));
        // The paid total is also shown on the right label of the progress bar, with the
        // abbreviation and a space placed before the symbol.
        mTvFragmentInvoicePaidRightTotal.setText(currencyAbbreviation + " " + currency + String.format(Locale.ENGLISH, "%.2f", paidBillsTotal));
        List<InvEst> unpaidBills = InvoiceUtil.obtainBillsByType(year, client, "Unpaid", "INVOICE");
        mTvFragmentInvoiceColorButtonUnpaidCount.setText("" + unpaidBills.size());
        double unpaidBillsTotal = CalculateUtil.getBillsTotal(unpaidBills);
        mTvFragmentInvoiceColorButtonUnpaidTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", unpaidBillsTotal));
        // The unpaid total goes to the left label, matching the left (unpaid) bar.
        mTvFragmentInvoicePaidLeftTotal.setText(currencyAbbreviation + " " + currency + String.format(Locale.ENGLISH, "%.2f", unpaidBillsTotal));
        List<InvEst> overdueBills = InvoiceUtil.obtainBillsByType(year, client, "Overdue", "INVOICE");
        mTvFragmentInvoiceColorButtonOverdueCount.setText("" + overdueBills.size());
        double overdueBillsTotal = CalculateUtil.getBillsTotal(overdueBills);
        mTvFragmentInvoiceColorButtonOverdueTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", overdueBillsTotal));
        // Overdue amounts are shown only on their button; the bar is sized from the paid and
        // unpaid totals alone.
        setProgressData(paidBillsTotal, unpaidBillsTotal);
    }

    /**
     * Set the progress with bills total amount data
     *
     * @param paidTotal   paid total
     * @param unpaidTotal unpaid total
     */
    private void setProgressData(double paidTotal, double unpaidTotal) {
        // Four cases are handled: both totals zero hides both bars, only unpaid fills the row with
        // the left bar, only paid fills the row with the right bar, and both non-zero splits the
        // row.
        if (paidTotal == 0) {
            mVFragmentInvoicePaidRightProgress.setVisibility(View.GONE);
            if (unpaidTotal == 0) {
                mVFragmentInvoicePaidLeftProgress.setVisibility(View.GONE);
            } else {
                mVFragmentInvoicePaidLeftProgress.setVisibility(View.VISIBLE);
                // With no paid amount, the unpaid bar alone spans the whole row.
                setViewWidth(mVFragmentInvoicePaidLeftProgress, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            mVFragmentInvoicePaidRightProgress.setVisibility(View.VISIBLE);
            if (unpaidTotal == 0) {
                mVFragmentInvoicePaidLeftProgress.setVisibility(View.GONE);
                // With no unpaid amount, the paid bar alone spans the whole row and the left bar
                // is hidden.
                setViewWidth(mVFragmentInvoicePaidRightProgress, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                mVFragmentInvoicePaidLeftProgress.setVisibility(View.VISIBLE);
                // Both totals are non-zero here, so the divisor in getPaidWidth is never zero. The
                // share is computed for the paid amount, then truncated to whole pixels by the
                // int cast.
                double proportion = getPaidWidth(paidTotal, unpaidTotal);
                // Only the right (paid) view gets a computed pixel width; the left (unpaid) view is
                // set to MATCH_PARENT right after and its weight gives it the rest of the row.
                setViewWidth(mVFragmentInvoicePaidRightProgress, (int) proportion);
                setViewWidth(mVFragmentInvoicePaidLeftProgress, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Calculate the paid (right) progress' width
     *
     * @param paidTotal   paid amount
     * @param unpaidTotal unpaid amount
     */
    private double getPaidWidth(double paidTotal, double unpaidTotal) {
        // The available width is the screen width minus 52dp, and it is recomputed on every call
        // rather than stored.
        int width = ScreenUtil.getScreenWidth(InApp.mContext) - ScreenUtil.dip2px(InApp.mContext, 52);
        // Rounds the share to two places, so the width moves in 1% steps. For example, paid 300
        // and unpaid 100 give 300 / 400 = 0.75; with a 1080 px screen and 52dp = 156 px, 0.75 * 924
        // = 693 px. Callers must pass a non-zero sum, or divide throws ArithmeticException.
        BigDecimal proportion = new BigDecimal(paidTotal).divide(new BigDecimal(paidTotal + unpaidTotal), 2, BigDecimal.ROUND_HALF_UP);
        // Returns a fractional pixel count, which setProgressData then casts to an int; for
        // example, a share of 0.33 of 924 px gives 304.92, which becomes 304.
        return proportion.multiply(new BigDecimal(width)).doubleValue();
    }


    private void setViewWidth(View view, int width) {
        // The existing params are reused, so the cast holds only while the view's parent is a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        // Height is forced to MATCH_PARENT on every call, so only the width differs between the
        // two bars.
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Setting the params again makes the view lay itself out with the new width.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Initialize view and data for no data status
     */
    private void initNoDataStatus() {
        // Writes the same labels that initButtonAndProgressData would show for zero totals,
        // without querying, and hides both bars just as setProgressData does when both totals are
        // zero.
        String currency = InvoiceUtil.getCurrency();
        String currencyAbbreviation = InvoiceUtil.getCurrencyAbbreviation();
        // all bills
        mTvFragmentInvoiceColorButtonAllCount.setText("0");
        // The literal 0.00 matches the %.2f format used on the non-empty path.
        mTvFragmentInvoiceColorButtonAllTotal.setText(currency + "0.00");
        // paid bills
        mTvFragmentInvoiceColorButtonPaidCount.setText("0");
        mTvFragmentInvoiceColorButtonPaidTotal.setText(currency + "0.00");
        // unpaid bills
        mTvFragmentInvoiceColorButtonUnpaidCount.setText("0");
        mTvFragmentInvoiceColorButtonUnpaidTotal.setText(currency + "0.00");
        // overdue bills
        mTvFragmentInvoiceColorButtonOverdueCount.setText("0");
        mTvFragmentInvoiceColorButtonOverdueTotal.setText(currency + "0.00");
        // progress data for paid bills and unpaid bills
        mTvFragmentInvoicePaidLeftTotal.setText(currencyAbbreviation + " " + currency + "0.00");
        mVFragmentInvoicePaidLeftProgress.setVisibility(View.GONE);
        mTvFragmentInvoicePaidRightTotal.setText(currencyAbbreviation + " " + currency + "0.00");
        mVFragmentInvoicePaidRightProgress.setVisibility(View.GONE);
    }

    /**
     * According to year and client, build the line chart pages for each bill status
     */
    final void initLineChart(String year, String client) {
        // A fresh list is built on each call, and the page order must stay All, Paid, Unpaid,
        // Overdue so that the pages line up with the button indexes 0 to 3.
        fragments = new ArrayList<>();
        fragments.add(InvoiceLineChartFragment.newInstance(year, client, "All"));
        fragments.add(InvoiceLineChartFragment.newInstance(year, client, "Paid"));
        fragments.add(InvoiceLineChartFragment.newInstance(year, client, "Unpaid"));
        fragments.add(InvoiceLineChartFragment.newInstance(year, client, "Overdue"));
        // The child fragment manager makes the chart pages belong to this fragment rather than to
        // its activity.
        viewpageAdapter = new PageLineChartAdapter(getChildFragmentManager(), fragments);
        mVpFragmentInvoiceLineChart.setAdapter(viewpageAdapter);
        // A new adapter puts the pager back on the All page without onPageSelected, so the buttons
        // and legend are set to match here.
        changeColorButton(0);
        // A limit equal to the page count (4) keeps every page alive, so swiping between statuses
        // does not rebuild the charts.
        mVpFragmentInvoiceLineChart.setOffscreenPageLimit(fragments.size());
        // The listener of an earlier build is removed, so only one runs per swipe.
        mVpFragmentInvoiceLineChart.clearOnPageChangeListeners();
        mVpFragmentInvoiceLineChart.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the buttons and legend in step with swipes, using the same indexes as the
                // button clicks.
                changeColorButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Set years
     *
     * @param year year
     */
    final void setYear(String year) {
        // Concatenating with an empty string turns a null year into the text null instead of
        // throwing.
        mTvFragmentInvoiceDateSelectorDate.setText("" + year);
        mTvFragmentInvoicePaidDate.setText("" + year);
    }

    /**
     * Set button and legend colors, according to the parameters
     *
     * @param index 0: all , 1: paid , 2: unpaid 3: overdue
     */
    public void changeColorButton(int index) {
        // Each case sets all four button backgrounds and all four legend dots, so whichever state
        // came before is fully overwritten; any index outside 0 to 3 leaves the colors as they
        // are.
        switch (index) {
            case 0:
                mLlFragmentInvoiceColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_selected);
                mLlFragmentInvoiceColorButtonPaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_unselected);
                mLlFragmentInvoiceColorButtonUnpaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_unselected);
                mLlFragmentInvoiceColorButtonOverdue.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_unselected);
                mIvFragmentInvoiceLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                mIvFragmentInvoiceLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                break;
            case 1:
                mLlFragmentInvoiceColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_unselected);
                mLlFragmentInvoiceColorButtonPaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_selected);
                mLlFragmentInvoiceColorButtonUnpaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_unselected);
                mLlFragmentInvoiceColorButtonOverdue.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_unselected);
                mIvFragmentInvoiceLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                mIvFragmentInvoiceLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                break;
            case 2:
                mLlFragmentInvoiceColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_unselected);
                mLlFragmentInvoiceColorButtonPaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_unselected);
                mLlFragmentInvoiceColorButtonUnpaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_selected);
                mLlFragmentInvoiceColorButtonOverdue.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_unselected);
                mIvFragmentInvoiceLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                mIvFragmentInvoiceLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                break;
            case 3:
                mLlFragmentInvoiceColorButtonAll.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_unselected);
                mLlFragmentInvoiceColorButtonPaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_orange_unselected);
                mLlFragmentInvoiceColorButtonUnpaid.setBackgroundResource(R.drawable.bg_rectangle_corners_4_yellow_unselected);
                mLlFragmentInvoiceColorButtonOverdue.setBackgroundResource(R.drawable.bg_rectangle_corners_4_green_selected);
                mIvFragmentInvoiceLegend1.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend2.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend3.setBackgroundResource(R.drawable.bg_cycle_5_blue_gray_c3d5e5);
                mIvFragmentInvoiceLegend4.setBackgroundResource(R.drawable.bg_cycle_5_blue_2d9bff);
                break;
            default:
                break;
        }
    }

    @Override
    public void setClickEvent(View rootView) {
        // bind date selector event
        mLlFragmentInvoiceDateSelector.setOnClickListener(v -> {
            // The dialog receives the year text currently shown in the selector.
            ChoiceYearDialog choiceYearDialog = new ChoiceYearDialog(getContext(), mTvFragmentInvoiceDateSelectorDate.getText().toString());
            choiceYearDialog.show();
            // The callback is attached after show; choosing a year updates both year labels and
            // then rebuilds the chart and buttons with the unchanged client.
            choiceYearDialog.setSelectYearCallback(new SelectYearCallback() {
                @Override
                public void selectYear(String year) {
                    setYear(year);
                    String currentClient = mTvFragmentInvoiceClientSelectorClient.getText().toString();
                    initLineChart(year, currentClient);
                    // Unlike the first load, this path always runs the four queries, even when
                    // there are no bills, so the labels come from the query results.
                    initButtonAndProgressData(year, currentClient);
                }
            });
        });
        // bind client selector event
        mLlFragmentInvoiceClientSelector.setOnClickListener(v -> {
            // Each click creates a new dialog; the chosen client is applied only through the
            // callback.
            ReportsSelectClientDialog reportsSelectClientDialog = new ReportsSelectClientDialog(getContext());
            reportsSelectClientDialog.show();
            reportsSelectClientDialog.setReportsSelectClientCallback(new ReportsSelectClientCallback() {
                @Override
                public void selectClient(String client) {
                    // The client text is set before the rebuild, so later rebuilds, such as after
                    // a year change, reuse this client.
                    mTvFragmentInvoiceClientSelectorClient.setText(client);
                    String currentYear = mTvFragmentInvoiceDateSelectorDate.getText().toString();
                    initLineChart(currentYear, client);
                    initButtonAndProgressData(currentYear, client);
                }
            });
        });
        // all
        mLlFragmentInvoiceColorButtonAll.setOnClickListener(v -> {
            // The colors change at once; if the page actually changes, setCurrentItem also fires
            // onPageSelected, which calls changeColorButton again with the same index.
            changeColorButton(0);
            // Before the first load completes there is no adapter, so only the colors change.
            if (viewpageAdapter != null) {
                mVpFragmentInvoiceLineChart.setCurrentItem(0);
            }
        });
        // paid
        mLlFragmentInvoiceColorButtonPaid.setOnClickListener(v -> {
            // Index 1 is the Paid page, matching the order in which initLineChart adds the pages.
            changeColorButton(1);
            if (viewpageAdapter != null) {
                mVpFragmentInvoiceLineChart.setCurrentItem(1);
            }
        });
        // unpaid
        mLlFragmentInvoiceColorButtonUnpaid.setOnClickListener(v -> {
            // Index 2 is the Unpaid page.
            changeColorButton(2);
            if (viewpageAdapter != null) {
                mVpFragmentInvoiceLineChart.setCurrentItem(2);
            }
        });
        // overdue
        mLlFragmentInvoiceColorButtonOverdue.setOnClickListener(v -> {
            // Index 3 is the Overdue page, the last of the four pages.
            changeColorButton(3);
            if (viewpageAdapter != null) {
                mVpFragmentInvoiceLineChart.setCurrentItem(3);
            }
        });
    }

    @Override
    public int setLayoutId() {
        // The base class inflates this layout, and findViewById then binds its views.
        return R.layout.fragment_reports_invoice;
    }

    private void initView(View rootView) {
        enableDarkBar(true, false);
        // Every id below must exist in fragment_reports_invoice; otherwise the field stays null
        // and fails when it is first used.
        mLlFragmentInvoiceDateSelector = rootView.findViewById(R.id.ll_fragment_invoice_date_selector);
        mTvFragmentInvoiceDateSelectorDate = rootView.findViewById(R.id.tv_fragment_invoice_date_selector_date);
        mLlFragmentInvoiceClientSelector = rootView.findViewById(R.id.ll_fragment_invoice_client_selector);
        mTvFragmentInvoiceClientSelectorClient = rootView.findViewById(R.id.tv_fragment_invoice_client_selector_client);
        mLlFragmentInvoiceColorButtonAll = rootView.findViewById(R.id.ll_fragment_invoice_color_button_all);
        mTvFragmentInvoiceColorButtonAllCount = rootView.findViewById(R.id.tv_fragment_invoice_color_button_all_count);
        mTvFragmentInvoiceColorButtonAllTotal = rootView.findViewById(R.id.tv_fragment_invoice_color_button_all_total);
        mLlFragmentInvoiceColorButtonPaid = rootView.findViewById(R.id.ll_fragment_invoice_color_button_paid);
        mTvFragmentInvoiceColorButtonPaidCount = rootView.findViewById(R.id.tv_fragment_invoice_color_button_paid_count);
        mTvFragmentInvoiceColorButtonPaidTotal = rootView.findViewById(R.id.tv_fragment_invoice_color_button_paid_total);
        mLlFragmentInvoiceColorButtonUnpaid = rootView.findViewById(R.id.ll_fragment_invoice_color_button_unpaid);
        mTvFragmentInvoiceColorButtonUnpaidCount = rootView.findViewById(R.id.tv_fragment_invoice_color_button_unpaid_count);
        mTvFragmentInvoiceColorButtonUnpaidTotal = rootView.findViewById(R.id.tv_fragment_invoice_color_button_unpaid_total);
        mLlFragmentInvoiceColorButtonOverdue = rootView.findViewById(R.id.ll_fragment_invoice_color_button_overdue);
        mTvFragmentInvoiceColorButtonOverdueCount = rootView.findViewById(R.id.tv_fragment_invoice_color_button_overdue_count);
        mTvFragmentInvoiceColorButtonOverdueTotal = rootView.findViewById(R.id.tv_fragment_invoice_color_button_overdue_total);
        mVpFragmentInvoiceLineChart = rootView.findViewById(R.id.vp_fragment_invoice_line_chart);
        mIvFragmentInvoiceLegend1 = rootView.findViewById(R.id.iv_fragment_invoice_legend_1);
        mIvFragmentInvoiceLegend2 = rootView.findViewById(R.id.iv_fragment_invoice_legend_2);
        mIvFragmentInvoiceLegend3 = rootView.findViewById(R.id.iv_fragment_invoice_legend_3);
        mIvFragmentInvoiceLegend4 = rootView.findViewById(R.id.iv_fragment_invoice_legend_4);
        mTvFragmentInvoiceReportsType = rootView.findViewById(R.id.tv_fragment_invoice_reports_type);
        mTvFragmentInvoicePaidDate = rootView.findViewById(R.id.tv_fragment_invoice_paid_date);
        mTvFragmentInvoicePaidLeftTotal = rootView.findViewById(R.id.tv_fragment_invoice_paid_left_total);
        mTvFragmentInvoicePaidRightTotal = rootView.findViewById(R.id.tv_fragment_invoice_paid_right_total);
        mVFragmentInvoicePaidLeftProgress = rootView.findViewById(R.id.v_fragment_invoice_paid_left_progress);
        mVFragmentInvoicePaidRightProgress = rootView.findViewById(R.id.v_fragment_invoice_paid_right_progress);
    }
}
