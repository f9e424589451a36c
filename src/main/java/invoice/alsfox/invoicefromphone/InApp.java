package invoice.alsfox.invoicefromphone;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.litepal.LitePal;

import invoice.alsfox.invoicefromphone.utils.BillingUtil;

/**
 * Application class. Holds the app-wide context and the static flags the screens hand to each
 * other before a jump.
 */
public class InApp extends Application {

    public static Context mContext;

    public static int flag;
    // 双击返回退出的标记
    public static boolean logout = false;
    public static boolean canShowDialog = false;

    // "INVOICE" or "ESTIMATE". Read with equals() before any tab was clicked, so they start on the
    // invoice tab.
    public static String CREATE_TYPE = "INVOICE";
    public static String EDIT_TYPE = "INVOICE";
    public static String TEMPLATE_TYPE = "TEMPLATE_1";
    // 账单预览图
    public static Bitmap viewBitmap;

    // Which screen opened the next one. Read with equals(), so they start empty rather than null.
    public static String beforeJumpToAddItemActivity = "";
    public static String beforeJumpToItemsActivity = "";
    public static String beforeJumpToClientsActivity = "";
    public static String beforeJumpToCreateInvEstActivity = "";
    public static String beforeJumpToBusinessDetailsActivity = "";
    public static String beforeJumpToPaymentInstructionsActivity = "";
    public static String beforeJumpToNormalSubscribeActivity = "";
    public static String itemFromActivity = "";
    // 估算单转发票时新账单的标识
    public static String estToInvBillUnicode;

    // Mode flags: set before startActivity, cleared by the opened screen in onDestroy.
    public static boolean editPayment = false;
    public static boolean editItem = false;
    public static boolean addItem = false;
    public static boolean editClient = false;
    public static boolean editBillClient = false;
    public static boolean editBillPhoto = false;
    public static boolean clientBillIsAddOrEdit = false;
    public static boolean refreshClients = false;
    public static boolean fromBillSendActivity = false;
    public static boolean estToInv = false;
    public static boolean estToInvCanShowDialog = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // 初始化数据库
        LitePal.initialize(this);
        // 连接Google支付，查询会员状态
        BillingUtil.connectGoogleService(this);
    }

    /**
     * Shows a short toast. Some callers run on worker threads, so the toast is posted to the main
     * looper.
     */
    public static void showToast(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
    }
}
