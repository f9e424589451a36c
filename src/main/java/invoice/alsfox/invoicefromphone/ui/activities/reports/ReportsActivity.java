/*
 * Runs the reports screen, where two tab labels switch between an invoice report fragment and an
 * estimate report fragment in one container. Each tab click handler restyles the labels and calls
 * replaceFragment with a position in fragmentList. replaceFragment hides every added fragment and
 * then shows or adds the chosen one. Each hide, show and add runs as a separate transaction
 * committed with commitAllowingStateLoss. Destroying the screen clears InvoiceUtil's bill list.
 */
package invoice.alsfox.invoicefromphone.ui.activities.reports;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.ui.fragments.reports.EstimatesReportsFragment;
import invoice.alsfox.invoicefromphone.ui.fragments.reports.InvoiceReportsFragment;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports screen with two tabs, invoices and estimates, sharing one container. Each fragment is
 * created once, or restored with the activity, and then shown or hidden.
 */
public class ReportsActivity extends BaseActivity {
    private ConstraintLayout mClReportsTop;
    private RelativeLayout mRlReportsTop;
    private ImageView mIvReportsBack;
    private LinearLayout mLlReportsBillType;
    private TextView mTvReportsInvoice;
    private TextView mTvReportsEstimates;
    private FrameLayout mFlReportsFragment;

    /**
     * Index 0 holds the invoice report fragment and index 1 the estimate one; the click handlers
     * pass these positions.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_reports;
    }

    @Override
    protected void initView() {
        mClReportsTop = findViewById(R.id.cl_reports_top);
        // Same system bar padding as the other screens, applied to this screen's root.
        mClReportsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlReportsTop = findViewById(R.id.rl_reports_top);
        mIvReportsBack = findViewById(R.id.iv_reports_back);
        mLlReportsBillType = findViewById(R.id.ll_reports_bill_type);
        mTvReportsInvoice = findViewById(R.id.tv_reports_invoice);
        mTvReportsEstimates = findViewById(R.id.tv_reports_estimates);
        mFlReportsFragment = findViewById(R.id.fl_reports_fragment);

        // Always opens on the invoice tab. After recreation with the estimates tab showing, the
        // restored list is [invoices hidden, estimates shown], so the loop hides estimates and
        // shows invoices again.
        replaceFragment(0);
    }

    private void replaceFragment(int position) {
        // Filled only on the first call. Later calls reuse the same instances, so each tab keeps
        // its state when switching. After the activity is recreated, the fragments the manager
        // restored take the place of new ones.
        if (fragmentList.size() == 0) {
            fragmentList.add(new InvoiceReportsFragment());
            fragmentList.add(new EstimatesReportsFragment());
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof InvoiceReportsFragment) fragmentList.set(0, fragment);
                if (fragment instanceof EstimatesReportsFragment) fragmentList.set(1, fragment);
            }
        }

        // Hiding every fragment first leaves at most one visible; tapping the tab already shown
        // hides it and shows it again, so nothing changes on screen.
        for (Fragment fragment : fragmentList) {
            if (fragment != null) hideFragment(fragment);
        }
        addAndShowFragment(fragmentList.get(position));
    }

    private void addAndShowFragment(Fragment fragment) {
        // Adding a fragment that is already added throws IllegalStateException, so only the first
        // selection adds the fragment to the container and later selections just show it.
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_reports_fragment, fragment).commitAllowingStateLoss();
        }
    }

    private void hideFragment(Fragment fragment) {
        // Fragments not yet added are skipped. A restored fragment has no view yet, so isVisible()
        // would skip it too.
        if (fragment.isAdded() && !fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initClick() {
        mIvReportsBack.setOnClickListener(v -> finish());
        mTvReportsInvoice.setOnClickListener(v -> {
            // Gives this label the selected text color and background and the other label the
            // unselected ones, then shows position 0.
            mTvReportsInvoice.setTextColor(Color.WHITE);
            mTvReportsInvoice.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_3586ff);
            mTvReportsEstimates.setTextColor(Color.BLACK);
            mTvReportsEstimates.setBackgroundResource(R.drawable.bg_rectangle_corners_4_white_ffffff_stroke_1_blue_3586ff);
            replaceFragment(0);
        });
        mTvReportsEstimates.setOnClickListener(v -> {
            mTvReportsEstimates.setTextColor(Color.WHITE);
            mTvReportsEstimates.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_3586ff);
            mTvReportsInvoice.setTextColor(Color.BLACK);
            mTvReportsInvoice.setBackgroundResource(R.drawable.bg_rectangle_corners_4_white_ffffff_stroke_1_blue_3586ff);
            replaceFragment(1);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared bill list each time this screen is destroyed.
        InvoiceUtil.clearBillList();
    }

}
