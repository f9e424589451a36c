/*
 * Hosts the two-tab home screen, swapping an invoice list and an estimate list into one frame
 * while keeping the tab icons, the title and the shared InApp.EDIT_TYPE in step. Tab clicks and a
 * ChangeFragmentEvent received over EventBus both go through currentFragment, which builds the two
 * fragments once and reuses them. Setup binds the views, shows a one-time beginner guide dialog
 * and calls InvoiceUtil's business and payment-instruction getters. Toolbar icons open the more,
 * multi-select edit and search screens, and the back key needs a second press within two seconds
 * to finish.
 */
package invoice.alsfox.invoicefromphone.ui.activities.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.event.ChangeFragmentEvent;
import invoice.alsfox.invoicefromphone.ui.activities.billEdit.BillsEditActivity;
import invoice.alsfox.invoicefromphone.ui.activities.billEdit.BillsSearchActivity;
import invoice.alsfox.invoicefromphone.ui.activities.more.MoreActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.BeginnerSGuideDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.MainAddItemDialog;
import invoice.alsfox.invoicefromphone.ui.fragments.main.EstimateFragment;
import invoice.alsfox.invoicefromphone.ui.fragments.main.InvoiceFragment;
import invoice.alsfox.invoicefromphone.utils.FirstSubscribeShowOpinion;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private ConstraintLayout mClMainTop;
    private RelativeLayout mRlMainTop;
    private TextView mTvMainFragmentTitle;
    private ImageView mIvMainMore;
    private ImageView mIvMainMultipleChoice;
    private ImageView mIvMainSearch;
    private FrameLayout mFlMainFrame;
    private RelativeLayout mRlMainBottom;
    private LinearLayout mLlMainInvoice;
    private ImageView mIvMainInvoice;
    private TextView mTvMainInvoice;
    private LinearLayout mLlMainEstimates;
    private ImageView mIvMainEstimates;
    private TextView mTvMainEstimates;
    private ImageView mIvMainAdd;

    /**
     * Filled on the first currentFragment call; index 0 is the InvoiceFragment and index 1 the
     * EstimateFragment, and both indexes passed to currentFragment rely on this order.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Timestamps in milliseconds from System.currentTimeMillis used by onKeyDown to measure the
     * gap between two back presses.
     */
    long firstClick = 0;
    long secondClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second register call from happening for this instance,
        // since EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the static EventBus from holding this destroyed activity and
        // delivering events to its released views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        mClMainTop = findViewById(R.id.cl_main_top);
        // Pads the top container by the inherited status bar height above and navigation bar
        // height below so its content clears the system bars.
        mClMainTop.setPadding(0,statusBarHeight,0,navigationBarHeight);
        mRlMainTop = findViewById(R.id.rl_main_top);
        mTvMainFragmentTitle = findViewById(R.id.tv_main_fragment_title);
        mIvMainMore = findViewById(R.id.iv_main_more);
        mIvMainMultipleChoice = findViewById(R.id.iv_main_multiple_choice);
        mIvMainSearch = findViewById(R.id.iv_main_search);
        mFlMainFrame = findViewById(R.id.fl_main_frame);
        mRlMainBottom = findViewById(R.id.rl_main_bottom);
        mLlMainInvoice = findViewById(R.id.ll_main_invoice);
        mIvMainInvoice = findViewById(R.id.iv_main_invoice);
        mTvMainInvoice = findViewById(R.id.tv_main_invoice);
        mLlMainEstimates = findViewById(R.id.ll_main_estimates);
        mIvMainEstimates = findViewById(R.id.iv_main_estimates);
        mTvMainEstimates = findViewById(R.id.tv_main_estimates);
        mIvMainAdd = findViewById(R.id.iv_main_add);
        // The flag defaults to true and is written false before the dialog is shown, so the
        // beginner guide appears only on the first run even if the dialog is dismissed abnormally.
        if ((Boolean) SpUtil.get(InApp.mContext, "first_in_tip", true)) {
            SpUtil.put(InApp.mContext, "first_in_tip", false);
            new BeginnerSGuideDialog(this).show();
        }
        FirstSubscribeShowOpinion.show(this);
        // 默认显示InvoiceFragment
        currentFragment(0);
        InvoiceUtil.getBusinessInfo();
        InvoiceUtil.getPaymentInstructionsInfo();
    }


    /**
     * Uses replace, so the frame always holds exactly one of the two fragments; the same fragment
     * objects are reused on every switch, though replace destroys and recreates their views.
     */
    private void currentFragment(int index) {
        if (fragmentList.isEmpty()) {
            fragmentList.add(new InvoiceFragment());
            fragmentList.add(new EstimateFragment());
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, for example when an event arrives while paused, instead of throwing; such a
        // change may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_frame, fragmentList.get(index)).commitAllowingStateLoss();
    }

    /**
     * Runs on the main thread so it can touch views; the event's contents are ignored and it
     * always resets the screen to the Invoice tab, repeating the invoice click handler's steps, so
     * the two must be changed together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerChangeFragmentEvent(ChangeFragmentEvent changeFragmentEvent) {
        mTvMainInvoice.setTextColor(Color.BLACK);
        ImageLoader.loadImage(InApp.mContext, R.drawable.ic_main_invoice_selected, mIvMainInvoice);
        ImageLoader.loadImage(InApp.mContext, R.drawable.ic_main_estimates_unselected, mIvMainEstimates);
        mTvMainEstimates.setTextColor(getResources().getColor(R.color.color_text_unselected_C1C1C1));
        mTvMainFragmentTitle.setText("Invoice");
        currentFragment(0);
        // Keeps the shared edit type matched to the visible tab.
        InApp.EDIT_TYPE = "INVOICE";
    }

    @Override
    protected void initClick() {
        // Selecting a tab repaints both tabs, so the other tab's highlighted icon and black text
        // are cleared.
        mLlMainInvoice.setOnClickListener((l) -> {
            mTvMainInvoice.setTextColor(Color.BLACK);
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_main_invoice_selected, mIvMainInvoice);
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_main_estimates_unselected, mIvMainEstimates);
            mTvMainEstimates.setTextColor(getResources().getColor(R.color.color_text_unselected_C1C1C1));
            mTvMainFragmentTitle.setText("Invoice");
            currentFragment(0);
            InApp.EDIT_TYPE = "INVOICE";
        });

        // Mirror of the invoice handler: estimates become selected, index 1 is shown and EDIT_TYPE
        // becomes "ESTIMATE".
        mLlMainEstimates.setOnClickListener((l) -> {
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_main_invoice_unselected, mIvMainInvoice);
            mTvMainInvoice.setTextColor(getResources().getColor(R.color.color_text_unselected_C1C1C1));
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_main_estimates_selected, mIvMainEstimates);
            mTvMainEstimates.setTextColor(Color.BLACK);
            mTvMainFragmentTitle.setText("Estimate");
            currentFragment(1);
            InApp.EDIT_TYPE = "ESTIMATE";
        });

        mIvMainAdd.setOnClickListener((l) -> new MainAddItemDialog(this).show());
        mIvMainMore.setOnClickListener((l) -> startActivity(new Intent(this, MoreActivity.class)));
        mIvMainMultipleChoice.setOnClickListener((l) -> startActivity(new Intent(this, BillsEditActivity.class)));
        mIvMainSearch.setOnClickListener((l) -> startActivity(new Intent(this, BillsSearchActivity.class)));
    }

    //事件拦截
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The static InApp.logout marks that one back press is pending. Example: a press at t=0 ms
        // shows the toast and sets logout; a press at t=1500 ms gives 1500 <= 2000 and finishes; a
        // press instead at t=3000 ms gives 3000 > 2000, so the window restarts with
        // firstClick=3000 and the toast shows again.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (InApp.logout) {
                secondClick = System.currentTimeMillis();
                long specifiedTime = secondClick - firstClick;
                // Cleared before the check so that finishing leaves logout false; the else branch
                // sets it back to true.
                InApp.logout = false;
                if (specifiedTime <= 2000) {
                    finish();
                } else {
                    firstClick = System.currentTimeMillis();
                    InApp.showToast("Tap Again To Exit The App");
                    InApp.logout = true;
                }
            } else { //第一次执行
                firstClick = System.currentTimeMillis();
                InApp.showToast("Tap Again To Exit The App");
                InApp.logout = true;
            }
            // Returning true consumes the back key so the default back handling never runs; any
            // other key goes to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }
}
