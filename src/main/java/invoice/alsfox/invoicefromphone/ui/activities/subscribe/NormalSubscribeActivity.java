/*
 * Shows the subscription offer screen. On setup it renders the renewal notice into a WebView and
 * asks BillingUtil for the products, which fill the price labels and the mSkus slots that the plan
 * buttons later read. Tapping a plan calls subscribe with slot 0 for monthly or 1 for yearly, and
 * tapping restore sets isRestore and starts a purchase query on a background thread. The result of
 * either flow comes back as a SubscribeEvent over EventBus, which the activity registers for in
 * onCreate and drops in onDestroy. Close, back and any non-restore event all leave through
 * finishActivity, which reads InApp.beforeJumpToNormalSubscribeActivity to decide where to go.
 */
package invoice.alsfox.invoicefromphone.ui.activities.subscribe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.SkuDetails;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.QuerySkuCallback;
import invoice.alsfox.invoicefromphone.callback.RestoreTipCallback;
import invoice.alsfox.invoicefromphone.event.SubscribeEvent;
import invoice.alsfox.invoicefromphone.ui.activities.main.MainActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.BillingLoading;
import invoice.alsfox.invoicefromphone.ui.dialogs.BillingRestoreTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.LoadingDialog;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalSubscribeActivity extends BaseActivity {
    private static final String TAG = "NormalSubscribeActivity";
    private ConstraintLayout mClNormalSubscribeTop;
    private RelativeLayout mRlNormalSubscribeTop;
    private ImageView mIvNormalSubscribeClose;
    private TextView mTvNormalSubscribeRestore;
    private LinearLayout mLlNormalSubscribePriceTypeTipYear;
    private TextView mTvNormalSubscribePriceTypeTipYear;

    private TextView mTvNormalSubscribeYear;
    private TextView mTvNormalSubscribeMonth;
    private TextView mTvNormalSubscribePp;
    private TextView mTvNormalSubscribeTou;
    private WebView mWvNormalSubscribeTip;
    /**
     * Slot 0 holds the monthly product and slot 1 the yearly one. A slot stays null until the
     * query returns that product, which is why subscribe checks it.
     */
    private final SkuDetails[] mSkus = new SkuDetails[2];

    /**
     * Set when a restore starts, so the next SubscribeEvent is handled as the restore's result
     * rather than a purchase. It is cleared as soon as that event is handled.
     */
    private boolean isRestore = false;

    /**
     * Runs on the main looper so the loading dialog can be closed after a delay. The runnable is
     * kept in a field so onDestroy can cancel it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable dismissLoadingRunnable;

    @Override
    protected void initView() {
        mClNormalSubscribeTop = findViewById(R.id.cl_normal_subscribe_top);
        // The root is padded by the inherited status bar and navigation bar heights, so content is
        // not drawn under the system bars.
        mClNormalSubscribeTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        mRlNormalSubscribeTop = findViewById(R.id.rl_normal_subscribe_top);
        mIvNormalSubscribeClose = findViewById(R.id.iv_normal_subscribe_close);
        mTvNormalSubscribeRestore = findViewById(R.id.tv_normal_subscribe_restore);
        mLlNormalSubscribePriceTypeTipYear = findViewById(R.id.ll_normal_subscribe_price_type_tip_year);
        mTvNormalSubscribePriceTypeTipYear = findViewById(R.id.tv_normal_subscribe_price_type_tip_year);
        mTvNormalSubscribeYear = findViewById(R.id.tv_normal_subscribe_year);
        mTvNormalSubscribeMonth = findViewById(R.id.tv_normal_subscribe_month);
        mTvNormalSubscribePp = findViewById(R.id.tv_normal_subscribe_pp);
        mTvNormalSubscribeTou = findViewById(R.id.tv_normal_subscribe_tou);
        mWvNormalSubscribeTip = findViewById(R.id.wv_normal_subscribe_tip);
        // initData runs only after every view is found, because both of its helpers write into
        // those views.
        initData();
    }

    private void initData() {
        initWebViewData();
        initSubscriberData();
    }

    private void initSubscriberData() {
        // The loading dialog stays up until the query answers. On success it is closed 300 ms
        // later, and on failure it is closed at once.
        LoadingDialog.Loading(this);
        BillingUtil.queryAllSku(new QuerySkuCallback() {
            @Override
            public void queryOk(SkuDetails mSku, SkuDetails ySku, SkuDetails dySku) {
                // The third product passed to queryOk is not used on this screen.
                dismissLoadingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                };
                mHandler.postDelayed(dismissLoadingRunnable, 300);
                // If the screen is already closing, the labels are left alone, but the delayed
                // dismiss has already been posted.
                if (isFinishing()) return;
                if (mSku != null) {
                    mSkus[0] = mSku;
                    // A price of "$4.99" shows as "$4.99/Month". The yearly price is shown as it
                    // is, in the yearly tip view rather than on the yearly button.
                    String monthPrice = mSku.getPrice() + "/Month";
                    mTvNormalSubscribeMonth.setText(monthPrice);
                }
                if (ySku != null) {
                    mSkus[1] = ySku;
                    String yearPrice = ySku.getPrice() + "";
                    mTvNormalSubscribePriceTypeTipYear.setText(yearPrice);
                }
            }

            @Override
            public void queryFail() {
                InApp.showToast("Failed to get subscription product");
                LoadingDialog.dismiss();
            }
        });
    }

    private void initWebViewData() {
        // %s is replaced by the notice text. The body has no margin and small light text so it
        // fits the screen's styling.
        String head = "<html><body style='text-align:justify;color:#C6E4FF;font-size:10px;margin:0;'>%s</body></html>";
        String tip = "After the free trial period ends or the purchase is confirmed, payment will be charged to your Google Play account." +
                "Subscription will automatically renew unless auto-renew is turned off at least 24 hours before the end of the current period. You can manage or unsubscribe at any time in Google Play account settings.";
        String html = String.format(head, tip);
        // A transparent colour, plus alpha 0 on any background drawable, lets the layout behind
        // show through the WebView.
        mWvNormalSubscribeTip.setBackgroundColor(0x00000000);
        if (mWvNormalSubscribeTip.getBackground() != null) {
            mWvNormalSubscribeTip.getBackground().setAlpha(0);
        }
        mWvNormalSubscribeTip.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL the HTML is loaded straight from the string.
        mWvNormalSubscribeTip.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

    }

    /**
     * Delivered on the main thread, so dialogs can be shown directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubscribeEvent(SubscribeEvent event) {
        if ((boolean) SpUtil.get(InApp.mContext, SpUtil.FIRST_SUBSCRIBE, true)) {
            SpUtil.put(InApp.mContext, SpUtil.FIRST_SUBSCRIBE, true);
        }
        // When a restore is pending, the event is its answer: the progress dialog closes, the flag
        // clears, and a tip reports success or failure. Only the success tip leaves the screen
        // once it is confirmed.
        if (isRestore) {
            BillingLoading.dismiss();
            isRestore = false;
            if (event.isSubscribed) {
                BillingRestoreTipDialog.show(this, "Succeed to restore purchase");
                BillingRestoreTipDialog.setRestoreTipCallback(new RestoreTipCallback() {
                    @Override
                    public void restoreTip() {
                        BillingRestoreTipDialog.dismiss();
                        finishActivity();
                    }
                });
            } else {
                BillingRestoreTipDialog.show(this, "Failed to restore purchase");
                BillingRestoreTipDialog.setRestoreTipCallback(new RestoreTipCallback() {
                    @Override
                    public void restoreTip() {
                        BillingRestoreTipDialog.dismiss();
                    }
                });
            }
        } else {
            // With no restore pending, any event closes the screen, whatever its isSubscribed
            // value.
            finishActivity();
        }
    }

    /**
     * "MoreActivity" also sets InApp.canShowDialog before finishing, and "Create" only finishes.
     * Any other value opens MainActivity and then finishes.
     */
    private void finishActivity() {
        if ("MoreActivity".equals(InApp.beforeJumpToNormalSubscribeActivity)) {
            InApp.canShowDialog = true;
            finish();
        } else if("Create".equals(InApp.beforeJumpToNormalSubscribeActivity)){
            finish();
        }else{
            startToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending delayed dismiss so it cannot run after the activity is gone.
        if(dismissLoadingRunnable!=null){
            mHandler.removeCallbacks(dismissLoadingRunnable);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the caller marker so a later opening of this screen does not reuse a stale value.
        InApp.beforeJumpToNormalSubscribeActivity = "";
    }

    @Override
    protected void initClick() {
        mIvNormalSubscribeClose.setOnClickListener(v -> finishActivity());
        mTvNormalSubscribeMonth.setOnClickListener(v -> {
            // Picking a plan highlights its button and swaps the other to the plain background.
            // The yearly tip shows only for the yearly plan, and then the purchase starts for that
            // slot.
            mLlNormalSubscribePriceTypeTipYear.setVisibility(View.INVISIBLE);
            mTvNormalSubscribeMonth.setBackgroundResource(R.drawable.bg_rectangle_corners_8_blue_2d9bff_stroke_1_blue_6fbaff);
            mTvNormalSubscribeYear.setBackgroundResource(R.drawable.bg_rectangle_corners_8_white_33f1f8ff);
            subscribe(0);
        });
        mTvNormalSubscribeYear.setOnClickListener(v -> {
            mLlNormalSubscribePriceTypeTipYear.setVisibility(View.VISIBLE);
            mTvNormalSubscribeYear.setBackgroundResource(R.drawable.bg_rectangle_corners_8_blue_2d9bff_stroke_1_blue_6fbaff);
            mTvNormalSubscribeMonth.setBackgroundResource(R.drawable.bg_rectangle_corners_8_white_33f1f8ff);
            subscribe(1);
        });
        mTvNormalSubscribePp.setOnClickListener(v -> {
            // Opens the page in whatever app handles VIEW. A failure, such as no app being able to
            // open it, is only logged.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://invoice-app.example/privacy-policy");
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                Log.d("error", e.getMessage());
            }
        });
        mTvNormalSubscribeTou.setOnClickListener(v -> {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://invoice-app.example/terms");
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                Log.d("error", e.getMessage());
            }
        });
        mTvNormalSubscribeRestore.setOnClickListener(v -> restore());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_normal_subscribe;
    }

    private void subscribe(int index) {
        // index is 0 or 1, coming from the plan buttons. A null slot means the query failed or has
        // not returned that product yet.
        SkuDetails sku = mSkus[index];
        if (sku == null) {
            InApp.showToast("Failed to get subscription product");
            return;
        }
        BillingUtil.subscribeSku(this, sku);
    }

    private void restore() {
        // This dialog is closed by handlerSubscribeEvent when the restore result arrives, not by
        // the observer below.
        BillingLoading.show(this);
        Observable.create(emitter -> {
            // The flag is set before the query is started, so the event the query leads to is
            // handled as a restore.
            isRestore = true;
            BillingUtil.queryAndConsumePurchase();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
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
            }
        });
    }

    private void startToMain() {
        // MainActivity is started before finish so that leaving this screen does not end the task.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//判断按键的按下状态，ACTION_DOWN：按下，ACTION_UP：抬起
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finishActivity();
                return true;//表示这个事件已经处理完毕了，不会在向下传递，如果是false则会继续响应系统自己对应按键的事件了。
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
