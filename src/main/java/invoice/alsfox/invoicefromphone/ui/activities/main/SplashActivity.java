/*
 * Shows the splash layout for two seconds, then chooses the next screen from stored preferences
 * and the billing state. A first launch records the first-open time and goes to the guide; later
 * launches go to MainActivity only when BillingUtil reports a non-empty purchase token and an
 * active membership. Otherwise jumpToSub uses the time since first open to pick the discount
 * subscription screen, once within each of the first three days, or the normal subscription
 * screen. The pending delayed task is cancelled in onDestroy.
 */
package invoice.alsfox.invoicefromphone.ui.activities.main;

import android.content.Intent;
import android.os.Handler;
import android.widget.RelativeLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.DiscountSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.guide.GuideActivity;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    private RelativeLayout mRlSplashTop;
    /**
     * Final, so onDestroy removes callbacks from the same handler that posted the delayed task.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void initView() {
        InApp.flag = 0;
        mRlSplashTop = findViewById(R.id.rl_splash_top);
        // Only the bottom is padded, by the inherited navigation bar height; the top is left
        // unpadded.
        mRlSplashTop.setPadding(0,0,0,navigationBarHeight);

        // The choice of next screen runs after a 2000 ms splash delay on the thread that created
        // this Handler, unless the splash is destroyed first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This class only reads is_first_in and never sets it, so the guide branch is
                // taken on every launch while it stays true.
                boolean isFirstIn = (boolean) SpUtil.get(SplashActivity.this, "is_first_in", true);
                // A stored value of 0 means no first-open time has been recorded yet.
                Long firstOpenTime = (Long) SpUtil.get(InApp.mContext, SpUtil.APP_FIRST_OPEN_TIME, 0L);
                if (isFirstIn) {
                    if (firstOpenTime == 0L) {
                        // Recorded only once, so later launches measure elapsed days from the
                        // first launch; the local firstOpenTime stays 0 in this run, but the guide
                        // branch does not use it.
                        SpUtil.put(InApp.mContext, SpUtil.APP_FIRST_OPEN_TIME, System.currentTimeMillis());
                    }
                    // 第一次进入，跳转引导页
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                } else {
                    // 每次进入程序的相关逻辑处理置于此处
                    String purchasesToken = BillingUtil.getPurchasesToken();
                    // A null token, an empty token or isMember() returning false all lead to
                    // jumpToSub; only a non-empty token with an active membership opens
                    // MainActivity.
                    if (purchasesToken != null) {
                        if (!purchasesToken.isEmpty()) {
                            if (BillingUtil.isMember()) {
                                // 未过期,跳转MainActivity
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                // These branches return early and skip the finish() below, so the
                                // splash is not finished when a subscription screen is opened.
                                jumpToSub(firstOpenTime);
                                return;
                            }
                        } else {
                            jumpToSub(firstOpenTime);
                            return;
                        }
                    } else {
                        jumpToSub(firstOpenTime);
                        return;
                    }
                }
                finish();
            }
        }, 2000);
    }

    private void jumpToSub(Long firstOpenTime) {
        // p is milliseconds since first open, tested against 86400000 (24 h), 172800000 (48 h) and
        // 259200000 (72 h). Example: opened 30 h ago gives p = 108000000, the second-day branch,
        // which shows the discount screen if SECOND_DAY_SHOW is still true. A firstOpenTime of 0
        // makes p the current epoch time, which lands in the final branch.
        long p = System.currentTimeMillis() - firstOpenTime;
        if (p <= 86400000) {
            //判定第一天订阅显示
            boolean firstDayShow = (boolean) SpUtil.get(InApp.mContext, SpUtil.FIRST_DAY_SHOW, true);
            if (firstDayShow) {
                // Cleared before starting the discount screen, so each day window shows it at most
                // once and later launches in that window get the normal screen.
                SpUtil.put(InApp.mContext, SpUtil.FIRST_DAY_SHOW, false);
                Intent DiscountSubscribe = new Intent(this, DiscountSubscribeActivity.class);
                startActivity(DiscountSubscribe);
            } else {
                Intent NormalSubscribe = new Intent(this, NormalSubscribeActivity.class);
                startActivity(NormalSubscribe);
            }
        } else if (p <= 172800000) {
            //判定第二天订阅显示
            boolean secondDayShow = (boolean) SpUtil.get(InApp.mContext, SpUtil.SECOND_DAY_SHOW, true);
            if (secondDayShow) {
                SpUtil.put(InApp.mContext, SpUtil.SECOND_DAY_SHOW, false);
                Intent DiscountSubscribe = new Intent(this, DiscountSubscribeActivity.class);
                startActivity(DiscountSubscribe);
            } else {
                Intent NormalSubscribe = new Intent(this, NormalSubscribeActivity.class);
                startActivity(NormalSubscribe);
            }
        } else if (p <= 259200000) {
            //判定第三天订阅显示
            boolean thirdDayShow = (boolean) SpUtil.get(InApp.mContext, SpUtil.THIRD_DAY_SHOW, true);
            if (thirdDayShow) {
                SpUtil.put(InApp.mContext, SpUtil.THIRD_DAY_SHOW, false);
                Intent DiscountSubscribe = new Intent(this, DiscountSubscribeActivity.class);
                startActivity(DiscountSubscribe);
            } else {
                Intent NormalSubscribe = new Intent(this, NormalSubscribeActivity.class);
                startActivity(NormalSubscribe);
            }
        } else {
            //显示常规订阅
            Intent NormalSubscribe = new Intent(this, NormalSubscribeActivity.class);
            startActivity(NormalSubscribe);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the delay ends opens no next screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
