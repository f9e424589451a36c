/*
 * Tests the reports screens and the bill filter behind them against one fixed set of bills. seed
 * saves two clients and nine bills whose dates depend on the current year, with due dates of
 * yesterday or thirty days ahead, so each invoice falls into paid, unpaid or overdue. The first
 * test goes from the main screen to the reports screen and reads the button texts, the width ratio
 * of the progress bars and the markers of charts tapped with synthetic touches. It changes year,
 * client and status, then switches to estimates and recreates the activity. The second test calls
 * InvoiceUtil.obtainBillsByType and getMonthCount directly; the bill numbers it checks come from
 * the static seq counter, reset before each test.
 */
package invoice.alsfox.invoicefromphone.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.weigan.loopview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.Screens;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.MoreActivity;
import invoice.alsfox.invoicefromphone.ui.activities.reports.ReportsActivity;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * One day in milliseconds, for the due dates built below.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The fields are computed when the test instance is created, so every date is relative to the
     * clock at that moment.
     */
    private final int year = Integer.parseInt(DateUtil.getCurrentYear());
    private final String thisYear = String.valueOf(year);
    private final String lastYear = String.valueOf(year - 1);
    private final String yesterday = day(System.currentTimeMillis() - DAY);
    private final String nextMonth = day(System.currentTimeMillis() + 30 * DAY);

    /**
     * The same dd/MM/yyyy format as the create dates written in seed.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(millis));
    }

    @Before
    public void setUp() {
        // Numbers restart at #1 for every test because seq is reset here and numbers follow seed
        // order.
        InvoiceUtil.clearBillList();
        seq = 0;
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SpUtil.put(InApp.mContext, "first_in_tip", false);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Static counter behind both "bill-n" and "#n"; the assertions expect seed's order, with #1
     * for the first bill.
     */
    private static int seq;

    private static void bill(String type, String client, String created, String due, String total, String paid, String status) {
        // Built and saved directly rather than through the editor, so null totals and dates can be
        // stored, as the filter test does for #11 and #12.
        InvEst bill = new InvEst();
        bill.setBillUniqueIdentifier("bill-" + (++seq));
        bill.setPageType(type);
        bill.setInvEstNo("#" + seq);
        bill.setBillToName(client);
        bill.setCreateDate(created);
        bill.setDueOn(due);
        bill.setTotal(total);
        bill.setPaid(paid);
        bill.setStatusStatus(status);
        bill.save();
    }

    /** Two clients; invoices #1-#5 and estimates #6-#9 of this year and the last one. */
    private void seed() {
        // The two clients appear in the client search dialog, which the first test expects to hold
        // four rows.
        new Client("Acme Ltd", "ACME LTD", "", "", "", "", "", "").save();
        new Client("Zephyr Co", "ZEPHYR CO", "", "", "", "", "", "").save();
        bill("INVOICE", "Acme Ltd", "10/01/" + thisYear, yesterday, "100.00", "100.00", "Pending");   // paid
        bill("INVOICE", "Acme Ltd", "20/01/" + thisYear, yesterday, "200.00", "50.00", "Pending");    // overdue
        bill("INVOICE", "Zephyr Co", "05/12/" + thisYear, nextMonth, "300.00", "0.00", "Pending");    // unpaid
        bill("INVOICE", "Zephyr Co", "15/06/" + lastYear, yesterday, "400.00", "400.00", "Pending");  // paid
        bill("INVOICE", "Acme Ltd", "02/01/" + lastYear, yesterday, "50.00", "0.00", "Pending");      // overdue
        bill("ESTIMATE", "Acme Ltd", "10/01/" + thisYear, "", "500.00", "0.00", "Accepted");
        bill("ESTIMATE", "Zephyr Co", "10/12/" + thisYear, "", "250.00", "0.00", "Rejected");
        bill("ESTIMATE", "Zephyr Co", "11/12/" + thisYear, "", "150.00", "0.00", "Pending");
        bill("ESTIMATE", "Acme Ltd", "03/03/" + lastYear, "", "80.00", "0.00", "Accepted");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the chart of a pager page at its left end (January) or right end (December) and returns the marker's text. */
    private static String tapChart(ViewPager pager, int page, int chartId, boolean december) {
        // Fragment holding the chart for this pager page; the idle below gives its view time to
        // lay out.
        Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        LineChart chart = fragment.getView().findViewById(chartId);
        // Drawing once into a bitmap makes the chart lay out its points so a touch can be mapped
        // onto them.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // x at 0 hits the January end and width minus 1 the December end; y is mid height.
        float x = december ? chart.getWidth() - 1 : 0;
        float y = chart.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // The marker shows the value of the point the tap highlighted, for example "2" for two
        // invoices in January.
        return text(chart.getMarker(), R.id.tv_line_chart_mark_view_value);
    }

    /** The share of the row the first bar takes, as laid out. */
    private static double share(View bar, View other) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Width of the first bar over both widths; for 100 paid of 600 this is 100/600, about
        // 0.167.
        return (double) bar.getWidth() / (bar.getWidth() + other.getWidth());
    }

    @Test
    public void reportsByYearAndClientFollowEveryChoice() {
        seed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_main_more).performClick();
        MoreActivity more = Screens.follow(main, MoreActivity.class);
        more.findViewById(R.id.ll_more_reports).performClick();
        ReportsActivity reports = Screens.follow(more, ReportsActivity.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = reports.findViewById(R.id.fl_reports_fragment);
        ViewPager pager = root.findViewById(R.id.vp_fragment_invoice_line_chart);
        // paidBar is the right progress view and unpaidBar the left one.
        View paidBar = root.findViewById(R.id.v_fragment_invoice_paid_right_progress);
        View unpaidBar = root.findViewById(R.id.v_fragment_invoice_paid_left_progress);

        // this year, all clients: Jan has 2 invoices, Dec 1; paid 100 of 600
        assertEquals(thisYear, text(root, R.id.tv_fragment_invoice_date_selector_date));
        assertEquals("All clients", text(root, R.id.tv_fragment_invoice_client_selector_client));
        // Pairs of count and total for All, Paid, Unpaid and Overdue: #1 to #3 make 600, #1 is
        // paid, #2 and #3 are unpaid for 500, and #2 alone is overdue for 200.
        assertEquals("3 $600.00 1 $100.00 2 $500.00 1 $200.00", invoiceButtons(root));
        assertEquals(1 / 6.0, share(paidBar, unpaidBar), 0.02);
        // January holds #1 and #2, December holds #3.
        assertEquals("2", tapChart(pager, 0, R.id.lc_invoice_line_chart, false));
        assertEquals("1", tapChart(pager, 0, R.id.lc_invoice_line_chart, true));
        root.findViewById(R.id.ll_fragment_invoice_color_button_overdue).performClick();
        assertEquals(3, pager.getCurrentItem());
        // #3 is due next month, so December shows no overdue invoice on page 3.
        assertEquals("0", tapChart(pager, 3, R.id.lc_invoice_line_chart, true));

        // last year
        root.findViewById(R.id.ll_fragment_invoice_date_selector).performClick();
        Dialog years = ShadowDialog.getLatestDialog();
        LoopView wheel = years.findViewById(R.id.lv_dialog_choice_year);
        assertEquals(thisYear, DateUtil.getYearList().get(wheel.getSelectedItem()));
        wheel.setCurrentPosition(wheel.getSelectedItem() - 1);
        years.findViewById(R.id.tv_dialog_choice_year_ok).performClick();
        assertEquals(lastYear, text(root, R.id.tv_fragment_invoice_date_selector_date));
        // Changing the year puts the status buttons back on All.
        assertEquals(R.drawable.bg_rectangle_corners_4_blue_selected, background(root, R.id.ll_fragment_invoice_color_button_all));
        // Last year: #4 paid 400 and #5 overdue 50, which also counts as unpaid.
        assertEquals("2 $450.00 1 $400.00 1 $50.00 1 $50.00", invoiceButtons(root));
        assertEquals(400 / 450.0, share(paidBar, unpaidBar), 0.02);
        // #5 was created on 2 January, so January shows 1.
        assertEquals("1", tapChart(pager, 0, R.id.lc_invoice_line_chart, false));

        // one client, found by search
        root.findViewById(R.id.ll_fragment_invoice_client_selector).performClick();
        Dialog clients = ShadowDialog.getLatestDialog();
        RecyclerView list = clients.findViewById(R.id.rv_dialog_reports_search_clients);
        // The dialog lists each client under a letter row, giving two letter rows plus two
        // clients.
        assertEquals(4, list.getAdapter().getItemCount()); // A, Acme Ltd, Z, Zephyr Co
        ((EditText) clients.findViewById(R.id.et_dialog_reports_search_clients)).setText("zep");
        // "zep" matches Zephyr Co alone, and its letter row is dropped too.
        assertEquals(1, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Zephyr Co", text(root, R.id.tv_fragment_invoice_client_selector_client));
        // Last year Zephyr Co has only #4, which is paid, so the unpaid bar is hidden and the
        // pager is back on its first page.
        assertEquals("1 $400.00 1 $400.00 0 $0.00 0 $0.00", invoiceButtons(root));
        assertEquals(View.GONE, unpaidBar.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // #4 was created in June, so January shows 0.
        assertEquals("0", tapChart(pager, 0, R.id.lc_invoice_line_chart, false));
        root.findViewById(R.id.ll_fragment_invoice_client_selector).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_reports_select_all).performClick();
        assertEquals("All clients", text(root, R.id.tv_fragment_invoice_client_selector_client));
        assertEquals("2 $450.00 1 $400.00 1 $50.00 1 $50.00", invoiceButtons(root));

        // estimates, this year, all clients: accepted 500 of 900, rejected + pending 400
        reports.findViewById(R.id.tv_reports_estimates).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewPager estPager = root.findViewById(R.id.vp_fragment_estimates_line_chart);
        // This year's estimates: #6 accepted 500, #7 rejected 250, #8 pending 150, 900 in all.
        assertEquals("3 $900.00 1 $500.00 1 $250.00 1 $150.00", estimateButtons(root));
        assertEquals(500 / 900.0, share(root.findViewById(R.id.v_fragment_estimates_accepted_left_progress),
                root.findViewById(R.id.v_fragment_estimates_accepted_right_progress)), 0.02);
        assertEquals("USD $400.00", text(root, R.id.tv_fragment_estimates_accepted_right_total)); // rejected + pending
        // January holds #6; December holds #7 and #8.
        assertEquals("1", tapChart(estPager, 0, R.id.lc_estimates_line_chart, false));
        assertEquals("2", tapChart(estPager, 0, R.id.lc_estimates_line_chart, true));
        // a status, then a client filter: the pager goes back to All, and so do the buttons
        root.findViewById(R.id.ll_fragment_estimates_color_button_accepted).performClick();
        root.findViewById(R.id.ll_fragment_estimates_client_selector).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_reports_select_all).performClick();
        assertEquals(0, estPager.getCurrentItem());
        assertEquals(R.drawable.bg_rectangle_corners_4_blue_selected, background(root, R.id.ll_fragment_estimates_color_button_all));

        // recreated (e.g. rotated) on the estimates tab: the restored fragments are kept, the invoice one shown
        ActivityController<ReportsActivity> rotated = Robolectric.buildActivity(ReportsActivity.class).setup();
        rotated.get().findViewById(R.id.tv_reports_estimates).performClick();
        rotated.recreate();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After recreation both fragments are in the container and the invoice fragment is the
        // visible one.
        assertEquals("2 children, shown: invoice", children(rotated.get().findViewById(R.id.fl_reports_fragment)));
        rotated.get().findViewById(R.id.tv_reports_estimates).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping estimates shows the estimates fragment without adding a third child.
        assertEquals("2 children, shown: estimates", children(rotated.get().findViewById(R.id.fl_reports_fragment)));
    }

    /** The drawable a view's background was made from. */
    private static int background(View root, int id) {
        // Reads the resource ID the shadowed background drawable was created from.
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** How many report fragments the container holds, and which ones show. */
    private static String children(ViewGroup box) {
        StringBuilder out = new StringBuilder(box.getChildCount() + " children, shown:");
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // A child that holds the invoice pager is the invoice fragment; any other visible
                // child is named estimates.
                out.append(child.findViewById(R.id.vp_fragment_invoice_line_chart) != null ? " invoice" : " estimates");
            }
        }
        return out.toString();
    }

    /** The invoice numbers obtainBillsByType gives for a year, client, status and type. */
    private static String numbers(String year, String client, String status, String type) {
        StringBuilder out = new StringBuilder();
        // The numbers are joined by single spaces in the order the filter returns them; no bills
        // gives "".
        for (InvEst bill : InvoiceUtil.obtainBillsByType(year, client, status, type)) {
            out.append(out.length() == 0 ? "" : " ").append(bill.getInvEstNo());
        }
        return out.toString();
    }

    @Test
    public void billsAreChosenByStatusYearAndClient() {
        seed();
        // #10 has paid more than its total and still counts as paid.
        bill("INVOICE", "Acme Ltd", "12/02/" + thisYear, yesterday, "20.00", "25.00", "Pending");     // #10 overpaid
        // #11 has no total or paid amount; it appears under All but under no single status.
        bill("INVOICE", "Acme Ltd", "13/02/" + thisYear, yesterday, null, null, "Pending");           // #11 no lines
        // #12 has no create date, so no year's list includes it.
        bill("INVOICE", "Acme Ltd", null, yesterday, "10.00", "0.00", "Pending");                     // #12 no date
        assertEquals("#1 #2 #3 #10 #11", numbers(thisYear, "All clients", "All", "INVOICE"));
        assertEquals("#1 #10", numbers(thisYear, "All clients", "Paid", "INVOICE"));
        // #2 is overdue and is also counted as unpaid.
        assertEquals("#2 #3", numbers(thisYear, "All clients", "Unpaid", "INVOICE"));
        assertEquals("#2", numbers(thisYear, "All clients", "Overdue", "INVOICE"));
        assertEquals("#1 #2 #10 #11", numbers(thisYear, "Acme Ltd", "All", "INVOICE"));
        assertEquals("#3", numbers(thisYear, "Zephyr Co", "Unpaid", "INVOICE"));
        assertEquals("#4 #5", numbers(lastYear, "All clients", "All", "INVOICE"));
        assertEquals("#5", numbers(lastYear, "Acme Ltd", "Overdue", "INVOICE"));
        // Last year Zephyr Co has only #4, which is paid.
        assertEquals("", numbers(lastYear, "Zephyr Co", "Unpaid", "INVOICE"));
        assertEquals("#6 #7 #8", numbers(thisYear, "All clients", "All", "ESTIMATE"));
        assertEquals("#6", numbers(thisYear, "All clients", "Accepted", "ESTIMATE"));
        assertEquals("#7", numbers(thisYear, "All clients", "Rejected", "ESTIMATE"));
        assertEquals("#8", numbers(thisYear, "Zephyr Co", "Pending", "ESTIMATE"));
        assertEquals("", numbers(thisYear, "Acme Ltd", "Pending", "ESTIMATE"));
        assertEquals("#9", numbers(lastYear, "Acme Ltd", "Accepted", "ESTIMATE"));
        // the charts count bills by month of their create date
        assertEquals(List.of(2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1),
                InvoiceUtil.getMonthCount(InvoiceUtil.obtainBillsByType(thisYear, "All clients", "All", "INVOICE")));
    }

    private static String invoiceButtons(View root) {
        // Count and total of All, Paid, Unpaid and Overdue, joined with spaces, such as "3 $600.00
        // 1 $100.00 2 $500.00 1 $200.00".
        return text(root, R.id.tv_fragment_invoice_color_button_all_count) + " " + text(root, R.id.tv_fragment_invoice_color_button_all_total)
                + " " + text(root, R.id.tv_fragment_invoice_color_button_paid_count) + " " + text(root, R.id.tv_fragment_invoice_color_button_paid_total)
                + " " + text(root, R.id.tv_fragment_invoice_color_button_unpaid_count) + " " + text(root, R.id.tv_fragment_invoice_color_button_unpaid_total)
                + " " + text(root, R.id.tv_fragment_invoice_color_button_overdue_count) + " " + text(root, R.id.tv_fragment_invoice_color_button_overdue_total);
    }

    private static String estimateButtons(View root) {
        // Count and total of All, Accepted, Rejected and Pending, joined with spaces in that
        // order.
        return text(root, R.id.tv_fragment_estimates_color_button_all_count) + " " + text(root, R.id.tv_fragment_estimates_color_button_all_total)
                + " " + text(root, R.id.tv_fragment_estimates_color_button_accepted_count) + " " + text(root, R.id.tv_fragment_estimates_color_button_accepted_total)
                + " " + text(root, R.id.tv_fragment_estimates_color_button_rejected_count) + " " + text(root, R.id.tv_fragment_estimates_color_button_rejected_total)
                + " " + text(root, R.id.tv_fragment_estimates_color_button_pending_count) + " " + text(root, R.id.tv_fragment_estimates_color_button_pending_total);
    }
}
