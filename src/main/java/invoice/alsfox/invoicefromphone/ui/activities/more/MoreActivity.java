/*
 * Shows the More menu and routes its rows to the clients, items, reports, default setting, default
 * currency, other and subscribe screens. The restore row sets isRestore and starts a background
 * billing query; the outcome arrives as a SubscribeEvent through EventBus, which is registered in
 * onCreate and unregistered in onDestroy. The unlock row's visibility comes from BillingUtil state
 * in initData, which runs from initView, from every onStart and after a restore tip is dismissed.
 * onStart may show an opinion dialog, rate-limited through a timestamp in preferences. The contact
 * row builds a feedback email carrying device information.
 */
package invoice.alsfox.invoicefromphone.ui.activities.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.RestoreTipCallback;
import invoice.alsfox.invoicefromphone.event.SubscribeEvent;
import invoice.alsfox.invoicefromphone.ui.activities.clients.ClientsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.items.ItemsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.reports.ReportsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.BillingLoading;
import invoice.alsfox.invoicefromphone.ui.dialogs.BillingRestoreTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.GiveOpinionStatusDialog;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.DeviceInfoUtils;
import invoice.alsfox.invoicefromphone.utils.FirstSubscribeShowOpinion;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreActivity extends BaseActivity {

    private static final String TAG = "MoreActivity";
    private RelativeLayout mRlMoreTop;
    private ImageView mIvMoreBack;
    private MaterialCardView mCvMoreTop;
    private LinearLayout mLlMoreClients;
    private LinearLayout mLlMoreItems;
    private LinearLayout mLlMoreReports;
    private LinearLayout mLlMoreSceond;
    private LinearLayout mLlMoreDefaultSetting;
    private LinearLayout mLlRestoreDefaultCurrency;
    private LinearLayout mLlRestorePurchases;
    private LinearLayout mLlMoreContactUs;
    private LinearLayout mLlMoreOther;
    private LinearLayout mLlMoreUnlockAll;
    private ConstraintLayout mClMoreTop;
    private TextView mTvMoreUnlockAll;

    @Override
    protected void initView() {
        mClMoreTop = findViewById(R.id.cl_more_top);
        mClMoreTop.setPadding(0, statusBarHeight,0, navigationBarHeight);
        enableDarkBar(true,false);

        mRlMoreTop = findViewById(R.id.rl_more_top);
        mIvMoreBack = findViewById(R.id.iv_more_back);
        mCvMoreTop = findViewById(R.id.cv_more_top);
        mLlMoreClients = findViewById(R.id.ll_more_clients);
        mLlMoreItems = findViewById(R.id.ll_more_items);
        mLlMoreReports = findViewById(R.id.ll_more_reports);
        mLlMoreSceond = findViewById(R.id.ll_more_sceond);
        mLlMoreDefaultSetting = findViewById(R.id.ll_more_default_setting);
        mLlRestoreDefaultCurrency = findViewById(R.id.ll_restore_default_currency);
        mLlRestorePurchases = findViewById(R.id.ll_restore_purchases);
        mLlMoreContactUs = findViewById(R.id.ll_more_contact_us);
        mLlMoreOther = findViewById(R.id.ll_more_other);
        mLlMoreUnlockAll = findViewById(R.id.ll_more_unlock_all);
        mTvMoreUnlockAll = findViewById(R.id.tv_more_unlock_all);

        initData();
    }

    /**
     * Reads billing state from BillingUtil on each call, so rerunning it refreshes the unlock row.
     */
    private void initData() {
        String purchasesToken = BillingUtil.getPurchasesToken();
        if (purchasesToken != null && !purchasesToken.isEmpty()){
            mLlMoreUnlockAll.setVisibility(View.VISIBLE);
        }else {
            mLlMoreUnlockAll.setVisibility(View.GONE);
        }
        boolean member = BillingUtil.isMember();
        if (member){
            mLlMoreUnlockAll.setVisibility(View.GONE);
        }else {
            mLlMoreUnlockAll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, before the rate-limited opinion dialog check below.
        FirstSubscribeShowOpinion.show(this);

        // canShowDialog is a shared static flag and is cleared before the time check. One setting
        // of the flag therefore allows at most one attempt, even when ten minutes have not yet
        // passed.
        if (InApp.canShowDialog){
            InApp.canShowDialog = false;
            // show the opinion dialog at most once every ten minutes
            Long lastDate = (Long)SpUtil.get(InApp.mContext,SpUtil.LAST_SHOW_DATE,System.currentTimeMillis()-(10*60*1000+100000));
            long nowDate = System.currentTimeMillis();
            if ((nowDate - lastDate) > 600000){
                // The new timestamp is saved before the dialog is shown, so any attempt within the
                // next 600000 ms is skipped.
                SpUtil.put(InApp.mContext,SpUtil.LAST_SHOW_DATE,System.currentTimeMillis());
                GiveOpinionStatusDialog.show(this);
            }
        }

        // Refreshes the unlock row each time the screen becomes visible again, for example after
        // returning from the subscribe screen.
        initData();
    }


    /**
     * Set only by the restore row. It lets handlerSubscribeEvent ignore SubscribeEvents that
     * arrive when no restore was requested.
     */
    private boolean isRestore = false;
    /**
     * ThreadMode.MAIN delivers the event on the main thread, so dialogs can be shown here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubscribeEvent(SubscribeEvent event){

        if (isRestore){
            // The flag is cleared first, so one restore yields one result dialog. The loading
            // dialog opened in restore() is closed here, because restore()'s observer does
            // nothing.
            isRestore = false;
            BillingLoading.dismiss();
            if (event.isSubscribed){
                BillingRestoreTipDialog.show(MoreActivity.this,"Succeed to restore purchase");
            }else {
                BillingRestoreTipDialog.show(MoreActivity.this,"Failed to restore purchase");
            }
            // Dismissing the tip reruns initData, so the unlock row reflects the billing state
            // after the restore.
            BillingRestoreTipDialog.setRestoreTipCallback(new RestoreTipCallback() {
                @Override
                public void restoreTip() {
                    BillingRestoreTipDialog.dismiss();
                    initData();
                }
            });
        }
    }

    @Override
    protected void initClick() {
        mIvMoreBack.setOnClickListener(v -> {
            finish();
        });

        mLlMoreDefaultSetting.setOnClickListener(v -> {
            Intent intent = new Intent(MoreActivity.this, DefaultSettingActivity.class);
            startActivity(intent);
        });

        mLlRestoreDefaultCurrency.setOnClickListener(v -> {
            Intent intent = new Intent(MoreActivity.this, DefaultCurrencyActivity.class);
            startActivity(intent);
        });

        mLlMoreClients.setOnClickListener(v -> {
            InApp.beforeJumpToClientsActivity = "MoreActivity";
            Intent intent = new Intent(MoreActivity.this, ClientsActivity.class);
            startActivity(intent);
        });

        mLlMoreItems.setOnClickListener(v -> {
            Intent intent = new Intent(MoreActivity.this, ItemsActivity.class);
            startActivity(intent);
        });

        mLlMoreReports.setOnClickListener(v -> {
            Intent intent = new Intent(MoreActivity.this, ReportsActivity.class);
            startActivity(intent);
        });

        //restore
        mLlRestorePurchases.setOnClickListener(v -> {
            // The flag is set before restore() starts, so the event that follows is treated as the
            // restore result.
            isRestore = true;
            restore();
        });


        mLlMoreContactUs.setOnClickListener(v -> {
            // Any exception thrown while starting the feedback flow is logged and printed instead
            // of propagating out of the click handler.
            try {
                MoreActivity.this.sendEmailFeedback(MoreActivity.this);
            } catch (Exception e) {
                Log.i(TAG, "initClick: ---------------"+e.getMessage());
                e.printStackTrace();
            }
        });


        mLlMoreOther.setOnClickListener(v -> {
            Intent intent = new Intent(MoreActivity.this, OtherActivity.class);
            startActivity(intent);
        });

        mTvMoreUnlockAll.setOnClickListener(v -> {
            InApp.beforeJumpToNormalSubscribeActivity = "MoreActivity";
            Intent intent = new Intent(MoreActivity.this, NormalSubscribeActivity.class);
            startActivity(intent);
        });


    }


    /**
     * Shows the loading dialog on the main thread, then runs BillingUtil.queryAndConsumePurchase
     * on an io thread and completes. The observer ignores every signal, so the result and the
     * closing of the loading dialog are both handled in handlerSubscribeEvent.
     */
    private void restore() {
        BillingLoading.show(this);
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            BillingUtil.queryAndConsumePurchase();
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

                    }
                });

    }

    /**
     * The email is built inside the getOaid callback, so it is only opened once that lookup
     * answers. The body holds device brand and model, the ID when present, Android and app
     * versions, and the country and time zone.
     */
    private void sendEmailFeedback(Context context) {
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                StringBuilder sb = new StringBuilder()
                        .append("Android info: ")
                        .append("\n")
                        .append(DeviceInfoUtils.getDeviceBrand())
                        .append(" - ")
                        .append(DeviceInfoUtils.getDeviceModel())
                        .append("\n");
                // The ID line is added only for a non-empty value; TextUtils.isEmpty makes both
                // null and "" skip it.
                if (!TextUtils.isEmpty(oaid)) {
                    sb.append("ID: ")
                            .append(oaid)
                            .append("\n");
                }
                // getCountry gives a region code such as "US". getDisplayName(true,
                // TimeZone.SHORT) gives the daylight-time short name, such as "PDT", whether or
                // not daylight time is in effect now.
                sb.append("Android ")
                        .append(DeviceInfoUtils.getDeviceAndroidVersion())
                        .append(" - ")
                        .append(DeviceInfoUtils.getAppVersionName())
                        .append(" - ")
                        .append(DeviceInfoUtils.getAppVersionCode())
                        .append("\n")
                        .append(Locale.getDefault().getCountry())
                        .append(" ")
                        .append(TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT))
                        .append("\n")
                        .append("For better assistance, we will provide the above information to our developers, please do not delete.")
                        .append("\n");
                String info = sb.toString();
                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
                // The subject and the device info travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                String email = "support@feedback.example";

                intent.setData(Uri.parse("mailto:" + email));
                intent.putExtra(Intent.EXTRA_SUBJECT, "「Invoice」 Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, info);
                context.startActivity(Intent.createChooser(intent, ""));
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second register call, which EventBus rejects for a
        // subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering on destroy stops events from being delivered to a finished activity.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_more;
    }
}
