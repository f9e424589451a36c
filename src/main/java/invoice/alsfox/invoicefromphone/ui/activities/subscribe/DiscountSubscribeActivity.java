/*
 * Shows a discounted yearly subscription offer with a two-minute countdown. The user is sent to
 * MainActivity and this screen finishes when the countdown ends, on close or back, or when a
 * subscription completes. On start the screen draws the legal tip in a WebView, starts a
 * once-a-second countdown on a main-thread Handler, and queries subscription products through
 * BillingUtil behind a loading dialog. Subscribe Now passes the queried discounted product to
 * BillingUtil.subscribeSku, and a SubscribeEvent delivered through EventBus signals that the
 * purchase is done. onDestroy removes both Handler runnables and drops the EventBus registration.
 */
package invoice.alsfox.invoicefromphone.ui.activities.subscribe;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.SkuDetails;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.QuerySkuCallback;
import invoice.alsfox.invoicefromphone.event.SubscribeEvent;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.LoadingDialog;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscountSubscribeActivity extends BaseActivity {
    private static final String TAG = "DisSubscribeActivity";

    private ConstraintLayout mClDiscountSubscribeTop;
    private RelativeLayout mRlDiscountSubscribeTop;
    private ImageView mIvDiscountSubscribeClose;
    private TextView mTvDiscountSubscribeMinus;
    private TextView mTvDiscountSubscribeSecond;
    private TextView mTvDiscountSubscribeDiscountPrice;
    private TextView mTvDiscountSubscribeYearPrice;
    private TextView mTvDiscountSubscribeSubscribeNow;
    private TextView mTvDiscountSubscribePp;
    private TextView mTvDiscountSubscribeTou;
    private WebView mWvDiscountSubscribeTip;

    /**
     * Remaining countdown time; minute is shown with a single leading zero, so it relies on
     * staying below ten.
     */
    private long minute;
    private long second;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable countDownRunnable;
    /**
     * Kept in a field so onDestroy can cancel the delayed dismiss if the screen closes within 300
     * ms of the query result.
     */
    private Runnable dismissLoadingRunnable;

    /**
     * Set only when the query returns a discounted yearly product, and stays null otherwise, which
     * Subscribe Now checks.
     */
    private SkuDetails discountYearPrice;

    @Override
    protected void initView() {
        mClDiscountSubscribeTop = findViewById(R.id.cl_discount_subscribe_top);
        mClDiscountSubscribeTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);

        mRlDiscountSubscribeTop = findViewById(R.id.rl_discount_subscribe_top);
        mIvDiscountSubscribeClose = findViewById(R.id.iv_discount_subscribe_close);
        mTvDiscountSubscribeMinus = findViewById(R.id.tv_discount_subscribe_minus);
        mTvDiscountSubscribeSecond = findViewById(R.id.tv_discount_subscribe_second);
        mTvDiscountSubscribeDiscountPrice = findViewById(R.id.tv_discount_subscribe_discount_price);
        mTvDiscountSubscribeYearPrice = findViewById(R.id.tv_discount_subscribe_year_price);
        mTvDiscountSubscribeSubscribeNow = findViewById(R.id.tv_discount_subscribe_subscribe_now);
        mTvDiscountSubscribePp = findViewById(R.id.tv_discount_subscribe_pp);
        mTvDiscountSubscribeTou = findViewById(R.id.tv_discount_subscribe_tou);
        mWvDiscountSubscribeTip = findViewById(R.id.wv_discount_subscribe_tip);

        initData();
    }

    private void initData() {
        initWebViewData();
        //设置年费的删除线
        mTvDiscountSubscribeYearPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

        // Starts at 2:00; the first tick borrows a minute, so the display begins at 01:59 and
        // reaches 00:00 after 120 ticks.
        minute = 2;
        second = 0;
        //初始化倒计时
        countDownRunnable  = new Runnable() {
            @Override
            public void run() {
                initCountDown();
            }
        };
        // Posting the first tick at once shows the time without a one-second wait.
        mHandler.post(countDownRunnable);

        initSubscriberData();
    }

    private void initSubscriberData() {
        LoadingDialog.Loading(DiscountSubscribeActivity.this);
        BillingUtil.queryAllSku(new QuerySkuCallback() {
            @Override
            public void queryOk(SkuDetails tryOneWeekSub, SkuDetails yearSub, SkuDetails yearDisSub) {

                dismissLoadingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                };
                // The dismiss is scheduled before the finishing check, so the dialog still closes
                // even when the views are no longer updated.
                mHandler.postDelayed(dismissLoadingRunnable,300);

                // Once the activity is finishing, the prices are not written to its views.
                if (DiscountSubscribeActivity.this.isFinishing()){
                    return;
                }
                if (yearSub!=null){
                    // getPrice gives the store's formatted price with its currency, and "/year" is
                    // appended to it.
                    mTvDiscountSubscribeYearPrice.setText(yearSub.getPrice() + "/year");
                }
                if (yearDisSub!=null){
                    discountYearPrice = yearDisSub;
                    mTvDiscountSubscribeDiscountPrice.setText(yearDisSub.getPrice() + "/year");
                }
            }

            @Override
            public void queryFail() {
                InApp.showToast("Failed to get subscription product");
                LoadingDialog.dismiss();
            }
        });
    }

    //时间计数器
    private void initCountDown() {

        // At second 0 the minute is decremented and the seconds reset to 60, so the decrement
        // below yields 59; for example, 1:00 becomes 0:59.
        if (second == 0){
            minute = minute - 1;
            second = 60;
        }
        second = second - 1;

        // The Handler runs on the main looper, so this block runs inline on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvDiscountSubscribeMinus.setText("0"+minute);
                // Seconds below ten get a leading zero, so 5 shows as 05.
                if (10 > second){
                    mTvDiscountSubscribeSecond.setText("0" + second);
                }else {
                    mTvDiscountSubscribeSecond.setText(second+"");
                }
                // At 00:00 the user is sent to the main screen; the finish leads to onDestroy,
                // which removes the tick queued below.
                if (minute == 0 && second == 0){
                    //跳主页
                    startToMain();
                }
            }
        });

        // Reschedules itself every second until onDestroy removes it.
        mHandler.postDelayed(countDownRunnable,1000);
    }

    private void startToMain() {
        // Every exit from this screen goes through here, so the user lands on MainActivity rather
        // than on the previous screen.
        startActivity(new Intent(DiscountSubscribeActivity.this,MainActivity.class));
        finish();
    }

    private void initWebViewData() {
        String tip = "After the free trial period ends or the purchase is confirmed, payment will be charged to your Google Play account.Subscription will automatically renew unless auto-renew is turned off at least 24 hours before the end of the current period. You can manage or unsubscribe at any time in Google Play account settings.";
        // Wrapped in HTML so the WebView shows the tip justified, coloured and small; margin 0
        // removes the body's default spacing.
        String htmlData = String.format("<html><body style='text-align:justify;color:#C6E4FF;font-size:10px;margin:0;'>%s</body></html>", tip);
        //设置背景色为透明
        mWvDiscountSubscribeTip.setBackgroundColor(0);
        // The background can be null, and its alpha is zeroed only when one exists.
        if (mWvDiscountSubscribeTip.getBackground() != null){
            //设置背景的透明度
            mWvDiscountSubscribeTip.getBackground().setAlpha(0);
        }
        //设置默认文本编码
        mWvDiscountSubscribeTip.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL the string is loaded directly as utf-8 HTML.
        mWvDiscountSubscribeTip.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    /**
     * Delivered on the main thread, so startToMain can act on the activity directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubscribeEvent(SubscribeEvent subscribeEvent){
        if ((Boolean) SpUtil.get(InApp.mContext,SpUtil.FIRST_SUBSCRIBE,true)){
            SpUtil.put(InApp.mContext,SpUtil.FIRST_SUBSCRIBE,true);
        }

        startToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded by
        // this check.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initClick() {
        mIvDiscountSubscribeClose.setOnClickListener(v -> startToMain());
        mTvDiscountSubscribePp.setOnClickListener(v -> {
            // Opening the page can throw when no app handles the intent; the error is only logged.
            try { Intent intent = new Intent();
                //открытие страницы в браузере.
                intent.setAction(Intent.ACTION_VIEW);
                //Ссылка на страницу
                intent.setData(Uri.parse("https://app-legal.example/privacy-policy"));
                startActivity(intent);
            } catch (Exception e) {Log.d("error", e.getMessage());}
        });
        mTvDiscountSubscribeTou.setOnClickListener(v -> {
            try { Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app-legal.example/terms"));
                startActivity(intent);
            } catch (Exception e) {Log.d("error", e.getMessage());}});
        mTvDiscountSubscribeSubscribeNow.setOnClickListener(v -> {
            // Without the discounted product there is nothing to buy, so the user gets the same
            // message as a failed query.
            if (null==discountYearPrice){
                InApp.showToast("Failed to get subscription product");
                return;
            }
            BillingUtil.subscribeSku(DiscountSubscribeActivity.this,discountYearPrice);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to the main screen instead of only closing this activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键按下时跳主页
            startToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Either runnable may still be null if the countdown or the query callback never ran.
        if (countDownRunnable!=null){
            mHandler.removeCallbacks(countDownRunnable);
        }
        if (dismissLoadingRunnable!=null){
            mHandler.removeCallbacks(dismissLoadingRunnable);
        }

        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_discount_subscribe;
    }
}
