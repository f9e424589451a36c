/*
 * Runs subscription billing through the Play Billing client and tracks whether the user is a
 * member. connectGoogleService builds one static client and then starts its connection. The
 * client's purchase listener marks membership, acknowledges and consumes successful purchases.
 * When setup succeeds, stored purchase tokens are checked with the server, and the price query
 * reruns if queryAllSku asked for it while disconnected. Tokens are cached in mPurchases and kept
 * as one joined string under "PURCHASES_TOKEN" through SpUtil. queryPurchases sends that string to
 * a remote service, whose reply sets mMemberLiveData and posts SubscribeEvent. All state is static
 * and shared by every caller, so connectGoogleService must run before subscribeSku, queryAllSku's
 * query path or queryAndConsumePurchase touch mBillingClient.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.callback.QuerySkuCallback;
import invoice.alsfox.invoicefromphone.event.SubscribeEvent;
import invoice.alsfox.invoicefromphone.http.ApiService;
import invoice.alsfox.invoicefromphone.model.MemberModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BillingUtil {

    private static final String TAG = "BillingUtil";

    /**
     * Created on the first connectGoogleService call and reused afterwards, so reconnects call
     * startConnection again on the same instance with the same purchase listener.
     */
    private static BillingClient mBillingClient;
    /**
     * queryAllSku matches results by index: slot 0 is passed to queryOk as the monthly product, 1
     * as the yearly and 2 as the discounted yearly, so the order here fixes the queryOk argument
     * order.
     */
    private static final List<String> mProductIds = new ArrayList<>();
    /**
     * Set only by the setup and disconnect callbacks; queryAllSku and subscribeSku check it before
     * using the client.
     */
    private static boolean mConnectSuccess;

    static {
        mProductIds.add("bill_month_price");
        mProductIds.add("bill_year_price");
        mProductIds.add("bill_discount_year_price");
    }

    /**
     * Backs isMember and stays null until a purchase or a server reply sets it; updates use
     * setValue, which LiveData allows only on the main thread.
     */
    public static MutableLiveData<Boolean> mMemberLiveData = new MutableLiveData<>();

    private BillingUtil() {
    }

    // connect Google mall
    public static void connectGoogleService(Context context) {
        // Building only once keeps a single purchase listener; later calls go straight to
        // startConnection.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context)
                    .setListener((billingResult, list) -> {
                        Log.i(TAG, "-----------------------------connectGoogleService getResponseCode == " + billingResult.getResponseCode());
                        // Only an OK update with at least one purchase is handled; a cancelled or
                        // failed flow posts no event.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                            for (Purchase purchase : list) {
                                Log.i(TAG, "connectGoogleService: ----------------getPurchaseState----------------------" + purchase.getPurchaseState() + "---------1");
                                Log.i(TAG, "connectGoogleService: ------------------getPurchaseToken--------------------" + purchase.getPurchaseToken());
                                // A state of 1 counts as success and sets membership, notifies
                                // listeners, acknowledges if needed, then consumes; any other
                                // state posts false. With several purchases, each one posts its
                                // own event.
                                if (purchase.getPurchaseState() == 1) { // success
                                    // set value
                                    mMemberLiveData.setValue(true);
                                    SubscribeEvent.post(true);
                                    Log.i(TAG, "connectGoogleService: --------------------------" + purchase.isAcknowledged());
                                    // After a successful acknowledgement, acknowledgePurchase
                                    // saves the token and asks the server again, so membership
                                    // gets confirmed remotely as well.
                                    if (!purchase.isAcknowledged()) {
                                        acknowledgePurchase(purchase);
                                    }
                                    consumePurchase(purchase);
                                } else {
                                    SubscribeEvent.post(false);
                                }
                            }
                        }
                    }).enablePendingPurchases().build();
        }

        // Runs on every call, including the reconnects started by queryAllSku.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished: ----------------------" + billingResult.getDebugMessage());
                Log.i(TAG, "onBillingSetupFinished: ----------------------" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mConnectSuccess = true;
                    // query purchase
                    String purchases = BillingUtil.getPurchasesToken();
                    if (purchases != null && !purchases.isEmpty()) {
                        BillingUtil.queryPurchases();
                    }
                    Log.i(TAG, "-----------------------------onBillingSetupFinished true");
                    // 100 means queryAllSku found no connection and asked to be rerun here. The
                    // weak reference may already be cleared, and then the rerun goes ahead with a
                    // null callback and only the query itself happens.
                    if (BillingUtil.mNextFlag == 400) { // query is not needed.

                    } else if (BillingUtil.mNextFlag == 100) {
                        BillingUtil.queryAllSku(mQueryCallback != null ? mQueryCallback.get() : null);
                    }
                } else {
                    mConnectSuccess = false;
                    Log.i(TAG, "-----------------------------Google mall connect failed");
                    InApp.showToast("Google mall connect failed");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "-----------------------------onBillingServiceDisconnected");
                // Clearing the flag makes the next queryAllSku reconnect instead of querying.
                mConnectSuccess = false;
            }
        });
    }


    // query google price
    private static WeakReference<QuerySkuCallback> mQueryCallback;

    /**
     * Only 100 triggers the rerun in onBillingSetupFinished; 400 is the resting value, restored as
     * soon as a connected query starts.
     */
    private static int mNextFlag = 400;//100：mall->loading,400:   other pages,not needed

    /**
     * When disconnected, it stores the callback, sets flag 100, reconnects and calls queryFail at
     * once, so a caller may get queryFail and later queryOk from the rerun. When connected, it
     * queries the three ids as subscriptions and hands the matches to the callback.
     */
    public static void queryAllSku(final QuerySkuCallback callback) {
        // google connect fail
        if (!mConnectSuccess) {
            mNextFlag = 100;
            mQueryCallback = new WeakReference<>(callback);
            // connect again
            connectGoogleService(InApp.mContext);
            if (callback != null) {
                callback.queryFail();
            }
            return;
        }

        // Reset so that a later successful setup does not repeat this query.
        mNextFlag = 400;// query is not needed.
        final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(mProductIds).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(builder.build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (list != null && list.size() > 0) {
                            final List<SkuDetails> finalList = list;
                            // Posted to the main looper so queryOk can update views; the queryFail
                            // calls below run on whichever thread delivers the result.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                SkuDetails monthSku = null;
                                SkuDetails yearSku = null;
                                SkuDetails discountSku = null;
                                // An id missing from the reply leaves its slot null; for example,
                                // if only the monthly id comes back, the call is queryOk(month,
                                // null, null).
                                for (SkuDetails skuDetails : finalList) {
                                    if (skuDetails.getSku().equals(mProductIds.get(0))) {
                                        monthSku = skuDetails;
                                    } else if (skuDetails.getSku().equals(mProductIds.get(1))) {
                                        yearSku = skuDetails;
                                    } else if (skuDetails.getSku().equals(mProductIds.get(2))) {
                                        discountSku = skuDetails;
                                    }
                                }
                                Log.i(TAG, "callback queryOk");
                                if (callback != null) {
                                    callback.queryOk(monthSku, yearSku, discountSku);
                                }
                            });
                        } else { // null
                            if (callback != null) {
                                callback.queryFail();
                            }
                        }
                    } else {
                        Log.i(TAG, "querySkuDetailsAsync false");
                        // query fail
                        if (callback != null) {
                            callback.queryFail();
                        }
                    }
                });
    }


    // Subscribe google sku.
    public static void subscribeSku(Activity activity, SkuDetails sku) {
        // Returns silently when not connected, with no toast or callback.
        if (!mConnectSuccess) { // google connected fail
            return;
        }

        if (sku == null) {
            Log.i(TAG, "SKU is null");
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
        // The result only says whether the purchase page opened; the purchase outcome arrives
        // later in the listener set in connectGoogleService.
        BillingResult responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            InApp.showToast("Failed to open Google subscription page");
        }
    }


    /**
     * Sends the stored token string and a fixed package name to the service. A 200 reply with
     * paymentState 1 or 2 marks the user a member and stores the returned token. Any other
     * paymentState clears membership, the stored tokens and the cache. A null body, a status other
     * than 200, null data or a network failure leaves everything unchanged.
     */
    public static void queryPurchases() {
        String purchaseToken = getPurchasesToken();
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            return;
        }
        // A new client is built on each call, with 15-second connect, read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(new LogInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.billing-host.example:7778")
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<MemberModel> call = apiService.querySubscribe(purchaseToken, "invoice.invoicemakerfree.invoicegenerator.invoices.estimatemaker");
        call.enqueue(new Callback<MemberModel>() {
            @Override
            public void onResponse(@NonNull Call<MemberModel> call, @NonNull Response<MemberModel> response) {
                MemberModel memberModel = response.body();
                Log.i(TAG, "onResponse: --------------------------------------" + response.toString());
                if (memberModel == null) {
                    return;
                }
                if (memberModel.statusCode == 200) {
                    MemberModel.TokenInfo tokenInfo = memberModel.data;
                    if (tokenInfo == null) {
                        return;
                    }
                    Log.i(TAG, "onResponse: --------------paymentState----------------" + tokenInfo.paymentState);
                    Log.i(TAG, "onResponse: --------------purchaseToken---------------" + tokenInfo.purchaseToken);
                    if (tokenInfo.paymentState == 1 || tokenInfo.paymentState == 2) {
                        mMemberLiveData.setValue(true);
                        SubscribeEvent.post(true);
                        // store the returned purchase token.
                        if (tokenInfo.purchaseToken != null && !tokenInfo.purchaseToken.isEmpty()) {
                            // Replaces the whole stored joined string with this single returned
                            // token.
                            SpUtil.put(InApp.mContext, "PURCHASES_TOKEN", tokenInfo.purchaseToken);
                        }
                    } else {
                        SubscribeEvent.post(false);
                        mMemberLiveData.setValue(false);
                        // clear local token.
                        SpUtil.put(InApp.mContext, "PURCHASES_TOKEN", "");
                        if (mPurchases != null) {
                            // Nulling the cache forces getPurchasesToken to reload from the now
                            // empty preference.
                            mPurchases.clear();
                            mPurchases = null;
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<MemberModel> call, Throwable t) {
                Log.i(TAG, "onFailure: -----------------------------------------" + t.getMessage());
            }
        });
    }

    // acknowledge purchase
    private static void acknowledgePurchase(Purchase purchase) {
        // Acknowledges the purchase token; on success the token is saved first so that
        // queryPurchases includes it in the string it sends, while a failure is only logged.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.
                newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener listener = billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Acknowledge purchase success");
                savePurchases(purchase.getPurchaseToken());
                queryPurchases();
            } else {
                Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
            }
        };
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Consumes the token with no check of the acknowledgement result, which runs in parallel; the
     * outcome is only logged and changes no state.
     */
    private static void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = (billingResult, outToken) -> {
            Log.i(TAG, "onConsumeResponse, code=" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "onConsumeResponse,code=BillingResponseCode.OK");
            }
        };
        mBillingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Reads the subscription purchase history, turns each record back into a Purchase and joins
     * the tokens of PURCHASED ones with ";". It replaces the cache with that list, saves it and
     * asks the server. mBillingClient must already exist.
     */
    public static void queryAndConsumePurchase() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, purchaseHistoryRecords) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchaseHistoryRecords != null) {
                    String tokens = "";
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecords) {
                        try {
                            // A record that fails to parse is logged and skipped, and the rest are
                            // still collected.
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (tokens.isEmpty()) {
                                    tokens = purchase.getPurchaseToken();
                                } else {
                                    // For example, tokens a and b become "a;b", which is then
                                    // split by StringUtil.obtainListByStr.
                                    tokens += ";";
                                    tokens += purchase.getPurchaseToken();
                                }
                                Log.i(TAG, "purchase --->> " + purchase.getPurchaseToken());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "purchase --->> Exception");
                        }
                    }

                    // When no record is PURCHASED, or the history is empty, nothing is saved or
                    // sent and no event is posted.
                    if (!tokens.isEmpty()) {
                        if (mPurchases == null) {
                            mPurchases = new ArrayList<>();
                        } else {
                            mPurchases.clear();
                        }
                        mPurchases = StringUtil.obtainListByStr(tokens);
                        savePurchases(tokens);
                        queryPurchases();
                    }
                }
            } else {
                // Only a failed history query posts false.
                SubscribeEvent.post(false);
            }
        });
    }

    /**
     * In-memory token cache, null until first loaded; it is replaced by a parsed list or set to
     * null when the server reports no valid payment.
     */
    private static List<String> mPurchases;

    /**
     * Adds the token to the cache and to the stored joined string, each only when absent, so
     * repeated saves do not duplicate it. A joined string such as "a;b" is checked and added as
     * one entry.
     */
    private static void savePurchases(String purchase) {
        if (purchase == null || TextUtils.isEmpty(purchase)) {
            return;
        }
        if (mPurchases == null) {
            mPurchases = new ArrayList<>();
        }

        if (!mPurchases.contains(purchase)) {
            mPurchases.add(purchase);
        }

        // The stored string is split into a list, extended and joined again before it is written
        // back.
        String purchases = (String) SpUtil.get(InApp.mContext, "PURCHASES_TOKEN", "");
        List<String> localPurchases = StringUtil.obtainListByStr(purchases);
        if (!localPurchases.contains(purchase)) {
            localPurchases.add(purchase);
            String purchasesStr = StringUtil.obtainStrByList(localPurchases);
            SpUtil.put(InApp.mContext, "PURCHASES_TOKEN", purchasesStr);
        }
    }

    /**
     * Returns the cache joined by StringUtil when the cache is non-empty. Otherwise it reloads the
     * cache from preferences and returns the raw stored string, which is "" when nothing was
     * saved.
     */
    public static String getPurchasesToken() {
        if (mPurchases != null && mPurchases.size() > 0) {
            return StringUtil.obtainStrByList(mPurchases);
        }
        String purchases = (String) SpUtil.get(InApp.mContext, "PURCHASES_TOKEN", "");
        mPurchases = StringUtil.obtainListByStr(purchases);
        Log.i(TAG, "purchases --->>> " + purchases);
        return purchases;
    }


    // this is check member.
    public static boolean isMember() {
        // A value that was never set counts as not a member.
        if (mMemberLiveData.getValue() == null) {
            return false;
        }
        return mMemberLiveData.getValue();
    }

}
