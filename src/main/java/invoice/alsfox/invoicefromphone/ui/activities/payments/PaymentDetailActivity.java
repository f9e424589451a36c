/*
 * Edits a single payment or creates a new one for the current invoice or estimate, and hands the
 * result back through static callbacks rather than an activity result. Before opening the screen,
 * the caller must register an AddPaymentCallback. To edit, the caller must also set
 * InApp.editPayment and make the payment available from InvoiceUtil.getEditPayment; the delete
 * callback is optional. PickerTimeDialog and PaymentMethodDialog fill the date and method fields,
 * and Save checks the amount before calling back. onDestroy resets the edit flag and the delete
 * callback, but the add callback stays registered.
 */
package invoice.alsfox.invoicefromphone.ui.activities.payments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddPaymentCallback;
import invoice.alsfox.invoicefromphone.callback.DeletePaymentCallback;
import invoice.alsfox.invoicefromphone.callback.PickerTimeCallback;
import invoice.alsfox.invoicefromphone.callback.PaymentMethodSelectCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.ui.dialogs.PaymentMethodDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.PickerTimeDialog;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

public class PaymentDetailActivity extends BaseActivity {
    private static final String TAG = "PaymentDetailActivity";
    private ConstraintLayout mClPaymentDetailTop;
    private RelativeLayout mRlPaymentDetailTop;
    private ImageView mIvPaymentDetailBack;
    private TextView mTvPaymentDetailSave;
    private LinearLayout mLlPaymentDetailsAmount;
    private RelativeLayout mRlPaymentDetailsAmount;
    private EditText mEtPaymentDetailsAmount;
    private RelativeLayout mRlPaymentDetailsPaymentMethod;
    TextView mTvPaymentDetailsPaymentMethod;
    private RelativeLayout mRlPaymentDetailsDate;
    TextView mTvPaymentDetailsDate;
    private EditText mEtPaymentDetailsNotes;
    private TextView mTvPaymentDelete;

    private Payment editPayment;

    private InvEst mInvEst;
    /**
     * These callbacks are static, so they are set before launch and shared by every instance; the
     * add callback is never cleared here and stays in place for later launches.
     */
    private static AddPaymentCallback callback;
    private static DeletePaymentCallback mDeletePaymentCallback;

    public static void setAddPaymentCallback(AddPaymentCallback addPaymentCallback) {
        callback = addPaymentCallback;
    }
    public static void setDeletePaymentCallback(DeletePaymentCallback deletePaymentCallback) {
        mDeletePaymentCallback = deletePaymentCallback;
    }

    @Override
    protected void initView() {
        mClPaymentDetailTop = findViewById(R.id.cl_payment_detail_top);
        mClPaymentDetailTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlPaymentDetailTop = findViewById(R.id.rl_payment_detail_top);
        mIvPaymentDetailBack = findViewById(R.id.iv_payment_detail_back);
        mTvPaymentDetailSave = findViewById(R.id.tv_payment_detail_save);
        mLlPaymentDetailsAmount = findViewById(R.id.ll_payment_details_amount);
        mRlPaymentDetailsAmount = findViewById(R.id.rl_payment_details_amount);
        mEtPaymentDetailsAmount = findViewById(R.id.et_payment_details_amount);
        mRlPaymentDetailsPaymentMethod = findViewById(R.id.rl_payment_details_payment_method);
        mTvPaymentDetailsPaymentMethod = findViewById(R.id.tv_payment_details_payment_method);
        mRlPaymentDetailsDate = findViewById(R.id.rl_payment_details_date);
        mTvPaymentDetailsDate = findViewById(R.id.tv_payment_details_date);
        mEtPaymentDetailsNotes = findViewById(R.id.et_payment_details_notes);
        mTvPaymentDelete = findViewById(R.id.tv_payment_delete);
        initData();
    }

    private void initData() {
        mInvEst = InvoiceUtil.getInvEst();
        // Today's date is the default. In edit mode it is then overwritten by the payment's stored
        // date.
        mTvPaymentDetailsDate.setText(DateUtil.getCurrentDate());
        if (InApp.editPayment) {
            // Edit mode depends on getEditPayment returning a payment, because its getters are
            // called right away; the stored strings are copied straight into the fields.
            editPayment = InvoiceUtil.getEditPayment();
            mEtPaymentDetailsAmount.setText(editPayment.getAmount());
            mTvPaymentDetailsPaymentMethod.setText(editPayment.getPaymentMethod());
            mTvPaymentDetailsDate.setText(editPayment.getDate());
            mEtPaymentDetailsNotes.setText(editPayment.getNotes());
        }
    }

    @Override
    protected void initClick() {
        mIvPaymentDetailBack.setOnClickListener(v -> {
            finish();
        });
        mRlPaymentDetailsDate.setOnClickListener(v -> {
            // 打开时间滚动界面, 设置时间
            PickerTimeDialog dialog = new PickerTimeDialog(this, mTvPaymentDetailsDate.getText().toString(), "date", null);
            dialog.show();
            dialog.setPickerTimeCallback(new PickerTimeCallback() {
                @Override
                public void setPickerTime(String pickerTime) {
                    mTvPaymentDetailsDate.setText(pickerTime);
                }
            });
        });
        mRlPaymentDetailsPaymentMethod.setOnClickListener(v -> {
            // 打开支付方式选择界面，获取支付方式
            PaymentMethodDialog dialog = new PaymentMethodDialog(this, mTvPaymentDetailsPaymentMethod.getText().toString());
            dialog.show();
            dialog.setPaymentMethodSelectCallback(new PaymentMethodSelectCallback() {
                @Override
                public void selectPaymentMethod(String method) {
                    mTvPaymentDetailsPaymentMethod.setText(method);
                }
            });
        });
        mTvPaymentDetailSave.setOnClickListener(v -> {
            String amount = mEtPaymentDetailsAmount.getText().toString();
            String method = mTvPaymentDetailsPaymentMethod.getText().toString();
            String notes = mEtPaymentDetailsNotes.getText().toString();
            String date = mTvPaymentDetailsDate.getText().toString();
            // Checks run in order: an empty amount gives "Amount is required"; two or more dots,
            // as in "1.2.3", give "Invalid amount"; text that does not parse, as in "abc", gives
            // the same; and so does a value of zero, such as "0" or "0.00". A value such as "-5"
            // passes all four.
            if (amount.equals("")) {
                InApp.showToast("Amount is required");
                return;
            }
            // Each '.' in the typed text is counted, so a second decimal point is caught before
            // parsing.
            int dotNum = 0;
            char[] c = amount.toCharArray();
            for (char j : c) {
                if (j == '.') {
                    dotNum ++;
                }
            }
            if (dotNum > 1) {
                InApp.showToast("Invalid amount");
                return;
            }
            double dAmount;
            try {
                dAmount = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                InApp.showToast("Invalid amount");
                return;
            }
            if (dAmount == 0) {
                InApp.showToast("Invalid amount");
                return;
            }
            // The typed string is stored, not the parsed double, so "5." is saved as "5." even
            // though it parsed as 5.0.
            if (InApp.editPayment) {
                // 编辑
                if (editPayment != null) {
                    editPayment.setAmount(amount);
                    editPayment.setPaymentMethod(method);
                    editPayment.setNotes(notes);
                    editPayment.setDate(date);
                    // true tells the callback this payment already exists. If editPayment is null,
                    // nothing is passed back, yet the screen still closes below.
                    callback.addPayment(editPayment,true);
                }
            } else {
                // 添加
                Payment payment = new Payment(amount, method, date, notes, 0);
                payment.setBillUniqueIdentifier(mInvEst.getBillUniqueIdentifier());
                callback.addPayment(payment,false);
            }
            // The screen closes only after the callback, so the caller has the payment before this
            // screen goes away.
            finish();
        });
        mRlPaymentDetailsAmount.setOnClickListener(v -> {
            showSoftKeyboard(mEtPaymentDetailsAmount);
        });
        mTvPaymentDelete.setOnClickListener(v -> {
            // No payment is passed, so the registered callback must know which one to remove. The
            // screen closes even when no callback is set.
            if (mDeletePaymentCallback != null) mDeletePaymentCallback.deletePayment();
            finish();
        });
    }

    //弹出软键盘并让EditText获得焦点,并光标放在最后默认已输入的内容后面
    private void showSoftKeyboard(EditText edittext) {
        edittext.requestFocus();//请求获取焦点
        edittext.setSelection(edittext.getText().toString().length());//并光标放在最后默认已输入的内容后面
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput is called right after requestFocus, so the keyboard opens for the field
        // that has just taken focus.
        imm.showSoftInput(edittext, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the flag makes the next opening default to add mode unless the caller sets it
        // again; the delete callback is dropped for the same reason.
        InApp.editPayment = false;
        mDeletePaymentCallback = null;
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_payment_detail;
    }
}
