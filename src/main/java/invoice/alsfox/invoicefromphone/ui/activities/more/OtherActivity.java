/*
 * Shows a settings screen with three rows that open web pages through ACTION_VIEW intents, and an
 * unlock row that leads to NormalSubscribeActivity. initView binds the views, pads the root for
 * the system bars and calls initData, which sets the unlock row's visibility from billing state.
 * onStart runs initData again so the row follows any change made while another screen was in
 * front. onStart may also show the opinion dialog, but only when the shared InApp.canShowDialog
 * flag is set and more than ten minutes have passed since the time stored through SpUtil.
 */
package invoice.alsfox.invoicefromphone.ui.activities.more;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.GiveOpinionStatusDialog;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.FirstSubscribeShowOpinion;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

/**
 * The "Other" screen, with links to the privacy policy, the terms and subscription management, and
 * an unlock entry for non-members.
 */
public class OtherActivity extends BaseActivity {
    private ConstraintLayout mClOtherTop;
    private RelativeLayout mRlOtherTop;
    private ImageView mIvOtherBack;
    private RelativeLayout mRlOtherPrivacyPolicy;
    private RelativeLayout mRlOtherTermOfUse;
    private RelativeLayout mRlOtherCancelSubscription;
    private LinearLayout mLlOtherUnlockAll;
    private TextView mTvOtherUnlockAll;

    @Override
    protected void initView() {
        mClOtherTop = findViewById(R.id.cl_other_top);
        // The top padding equals the status bar height and the bottom padding the navigation bar
        // height, both taken from BaseActivity, so content stays clear of the system bars.
        mClOtherTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlOtherTop = findViewById(R.id.rl_other_top);
        mIvOtherBack = findViewById(R.id.iv_other_back);
        mRlOtherPrivacyPolicy = findViewById(R.id.rl_other_privacy_policy);
        mRlOtherTermOfUse = findViewById(R.id.rl_other_term_of_use);
        mRlOtherCancelSubscription = findViewById(R.id.rl_other_cancel_subscription);
        mLlOtherUnlockAll = findViewById(R.id.ll_other_unlock_all);
        mTvOtherUnlockAll = findViewById(R.id.tv_other_unlock_all);
        initData();
    }

    /**
     * The two checks run in order and both set the same view, so the visibility left in place
     * comes from the isMember check: members get GONE and everyone else gets VISIBLE, whatever the
     * purchase token holds.
     */
    private void initData() {
        String purchasesToken = BillingUtil.getPurchasesToken();
        if (purchasesToken != null && !purchasesToken.isEmpty()) {
            mLlOtherUnlockAll.setVisibility(View.VISIBLE);
        } else {
            mLlOtherUnlockAll.setVisibility(View.GONE);
        }
        if (BillingUtil.isMember()) {
            mLlOtherUnlockAll.setVisibility(View.GONE);
        } else {
            mLlOtherUnlockAll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirstSubscribeShowOpinion.show(this);
        if (InApp.canShowDialog) {
            // The flag is cleared before the time check, so a visit that falls inside the
            // ten-minute window still uses up the chance until other code sets the flag again.
            InApp.canShowDialog = false;
            // With no stored time the default is 700000 ms in the past, which is more than the
            // 600000 ms gap tested below, so the first check on a device shows the dialog.
            Long lastDate = (Long) SpUtil.get(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis() - 700000L); // 默认值为此时此刻前700秒
            if (System.currentTimeMillis() - lastDate > 10 * 60 * 1000) { // 两次弹出 相差 10 分钟以上
                // The current time is stored before the dialog is shown, so the next ten-minute
                // window starts from this display.
                SpUtil.put(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis());
                GiveOpinionStatusDialog.show(this);
            }
        }
        // Runs after any dialog is started, so returning from the subscribe screen re-applies the
        // membership check.
        initData();
    }

    @Override
    protected void initClick() {
        mIvOtherBack.setOnClickListener(v -> finish());
        mRlOtherPrivacyPolicy.setOnClickListener(v -> {
            // startActivity throws when no installed app can handle the view intent; catching it
            // logs the message instead of closing the screen.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String url = "https://invoice-maker.example/privacy-policy";
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Log.d("error", e.getMessage());
            }
        });
        mRlOtherTermOfUse.setOnClickListener(v -> {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String url = "https://invoice-maker.example/terms";
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Log.d("error", e.getMessage());
            }
        });
        mRlOtherCancelSubscription.setOnClickListener(v -> {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String url = "https://play.google.com/store/account/subscriptions";
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Log.d("error", e.getMessage());
            }
        });
        mTvOtherUnlockAll.setOnClickListener(v -> {
            // Records the screen name that NormalSubscribeActivity reads as its entry point; the
            // value is written as it stands.
            InApp.beforeJumpToNormalSubscribeActivity = "MoreActivity";
            startActivity(new Intent(this, NormalSubscribeActivity.class));
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_other;
    }
}
