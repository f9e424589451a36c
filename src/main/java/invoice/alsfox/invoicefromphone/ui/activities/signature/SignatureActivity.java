/*
 * Collects a handwritten signature for the current invoice or estimate and stores it on that
 * InvEst as two Base64 images plus the signing date. On open, an existing signature is shown as an
 * image until the delete button clears the stored fields and resets the pad. Save either keeps the
 * existing signature, stores a new drawing, or clears the fields when there is neither, and each
 * path then calls the static AddSignatureCallback and closes the page. The callback comes from
 * setAddSignatureCallback and, being static, stays set across openings.
 */
package invoice.alsfox.invoicefromphone.ui.activities.signature;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.AddSignatureCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.dialogs.LoadingDialog;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.weight.LinePathView;

public class SignatureActivity extends Activity {
    private static final String TAG = "SignatureActivity";
    private LinearLayout mLlSignatureTop;
    private TextView mTvSignatureCancel;
    private ImageView mIvSignatureDelete;
    private TextView mTvSignatureSave;
    private LinePathView mLpvSignature;
    /**
     * True while a previously saved signature is shown; delete resets it, and the save handler
     * uses it to keep that signature unchanged.
     */
    private boolean hasSig = false;
    private ImageView mIvSignaturedBitmap;
    private InvEst mInvEst;
    /**
     * Static so the opener can register it before this Activity exists; it holds whatever object
     * was passed in last.
     */
    private static AddSignatureCallback callback;
    public static void setAddSignatureCallback(AddSignatureCallback addSignatureCallback) {
        callback = addSignatureCallback;
    }
    private Handler mHandler;
    private Runnable dismissLoadingDialogRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏与导航栏
        setStatusBarNavigationBarStatus();
        setContentView(R.layout.activity_signature);
        initView();
        initData();
        initClick();
    }

    private void initData() {
        mInvEst = InvoiceUtil.getInvEst();
        // All three stored fields must be present to treat the invoice as already signed; only the
        // board image is decoded for display.
        if (mInvEst.getSignatureBytes()!=null && mInvEst.getSignatureBoardBytes()!=null
                && mInvEst.getSignedDate()!=null
        ){
            mIvSignaturedBitmap.setVisibility(View.VISIBLE);
            mIvSignaturedBitmap.setImageBitmap(BitmapUtil.byteToBitmap(Base64.decode(mInvEst.getSignatureBoardBytes(), Base64.DEFAULT)));
            mLpvSignature.setDrawable(false);
            hasSig = true;
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        mTvSignatureCancel.setOnClickListener((v) -> {
            finish();
        });
        // Clears the three signature fields right away rather than on save, hides the old image
        // and resets the pad for a new drawing.
        mIvSignatureDelete.setOnClickListener(view -> {
            hasSig = false;
            mInvEst.setSignatureBytes(null);
            mInvEst.setSignatureBoardBytes(null);
            mInvEst.setSignedDate(null);
            mIvSignaturedBitmap.setVisibility(View.GONE);
            mLpvSignature.clear();
            mLpvSignature.setDrawable(true);
        });
        mTvSignatureSave.setOnClickListener((v) -> {
            try {
                // Branch order matters: an untouched pad with a shown signature keeps it, any new
                // drawing replaces it, and an untouched pad with no signature clears all three
                // fields.
                if (!mLpvSignature.isDraw() && hasSig){
                    callback.addSignature();
                    SignatureActivity.this.finish();
                }else if (mLpvSignature.isDraw()){
                    if (mInvEst!=null){
                        LoadingDialog.Loading(this);
                        // The two renderings are stored as signature bytes and board bytes;
                        // initData decodes the board bytes to show the signature next time.
                        mInvEst.setSignatureBytes(Base64.encodeToString(mLpvSignature.bitmapToByte(true, 0),Base64.DEFAULT));
                        mInvEst.setSignatureBoardBytes(Base64.encodeToString(mLpvSignature.bitmapToByte(false, 0),Base64.DEFAULT));
                        mInvEst.setSignedDate(DateUtil.getCurrentDate());
                    }
                    //延迟0.6秒关闭加载框并返回数据
                    mHandler = new Handler();
                    dismissLoadingDialogRunnable = new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            callback.addSignature();
                            SignatureActivity.this.finish();
                        }
                    };
                    mHandler.postDelayed(dismissLoadingDialogRunnable,600);
                }else {
                    mInvEst.setSignedDate(null);
                    mInvEst.setSignatureBytes(null);
                    mInvEst.setSignatureBoardBytes(null);
                    callback.addSignature();
                    SignatureActivity.this.finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * 设置状态栏与导航栏
     */
    private void setStatusBarNavigationBarStatus() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT < 23) {
            //当Android版本小于6.0时，手动设置透明状态栏
            //FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 绘制系统栏背景   FLAG_TRANSLUCENT_STATUS 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
        }
        //设置状态栏背景色
        window.setStatusBarColor(getResources().getColor(R.color.color_main_bg_F6F9FE));
        //设置导航栏背景色
        window.setNavigationBarColor(getResources().getColor(R.color.color_main_bg_F6F9FE));
        // Replaces the decor view's system UI flags with only the light status bar flag, which
        // asks for dark status bar icons over the light background set above.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 初始化View控件
     */
    private void initView() {
        mLlSignatureTop =findViewById(R.id.ll_signature_top);
        mTvSignatureCancel =findViewById(R.id.tv_signature_cancel);
        mIvSignatureDelete =findViewById(R.id.iv_signature_delete);
        mTvSignatureSave =findViewById(R.id.tv_signature_save);
        mLpvSignature =findViewById(R.id.lpv_signature);
        mIvSignaturedBitmap = findViewById(R.id.iv_signatured_bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending Runnable keeps the 600 ms task from dismissing the dialog, calling
        // the callback or finishing after the page is destroyed.
        if (mHandler!=null){
            mHandler.removeCallbacks(dismissLoadingDialogRunnable);
            mHandler = null;
        }
    }
}
