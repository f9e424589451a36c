/*
 * Edits payment instructions for one of two targets, chosen by
 * InApp.beforeJumpToPaymentInstructionsActivity. The instructions are an email, bank transfer text
 * and other text. When that value is "DefaultSettingActivity", the target is the stored default
 * PaymentInstructions record; otherwise it is the current InvEst from InvoiceUtil. initData picks
 * the source for the three fields, and Save checks the email, then writes the values back to the
 * same target. The default record is saved directly. The InvEst is only changed in memory, then
 * the static callback is notified, so the caller must register it with
 * setAddPaymentInstructionsCallback before opening the screen.
 */
package invoice.alsfox.invoicefromphone.ui.activities.payments;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddPaypalInstructionsCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.PaymentInstructions;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.regex.Pattern;

public class PaymentInstructionsActivity extends BaseActivity {
    private ConstraintLayout mClPaymentInstructionsTop;
    private RelativeLayout mRlPaymentInstructionsTop;
    private ImageView mIvPaymentInstructionsBack;
    private TextView mTvPaymentInstructionsSave;
    private EditText mEtPaymentInstructionsEmail;
    private EditText mEtPaymentInstructionsBankTransfer;
    private EditText mEtPaymentInstructionsOther;

    private InvEst mInvEst;

    private PaymentInstructions mPaymentInstructionsInfo;
    /**
     * This callback is static, so it is shared by every instance; it must be set before the InvEst
     * save path runs.
     */
    private static AddPaypalInstructionsCallback callback;

    public static void setAddPaymentInstructionsCallback(AddPaypalInstructionsCallback addPaypalInstructionsCallback) {
        callback = addPaypalInstructionsCallback;
    }

    @Override
    protected void initView() {
        mClPaymentInstructionsTop = findViewById(R.id.cl_payment_instructions_top);
        mClPaymentInstructionsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlPaymentInstructionsTop = findViewById(R.id.rl_payment_instructions_top);
        mIvPaymentInstructionsBack = findViewById(R.id.iv_payment_instructions_back);
        mTvPaymentInstructionsSave = findViewById(R.id.tv_payment_instructions_save);
        mEtPaymentInstructionsEmail = findViewById(R.id.et_payment_instructions_email);
        mEtPaymentInstructionsBankTransfer = findViewById(R.id.et_payment_instructions_bank_transfer);
        mEtPaymentInstructionsOther = findViewById(R.id.et_payment_instructions_other);
        initData();
    }

    private void initData() {
        // The fill and save paths call methods on this record without a null check, so
        // getPaymentInstructionsInfo must return an object.
        mPaymentInstructionsInfo = InvoiceUtil.getPaymentInstructionsInfo();
        mInvEst = InvoiceUtil.getInvEst();
        if (InApp.beforeJumpToPaymentInstructionsActivity.equals("DefaultSettingActivity")) {
            // 判断使用PI填充还是使用I填充
            setPaymentInstructionsFromDefault();
        } else {
            // 如果I没有任何支付方式则使用PI填充
            if (mInvEst == null || (mInvEst.getPaypalEmail() == null && mInvEst.getBankTransfer() == null && mInvEst.getBankOthers() == null)) {
                setPaymentInstructionsFromDefault();
            } else {
                setPaymentInstructionsFromInvEst();
            }
        }
    }

    private void setPaymentInstructionsFromDefault() {
        // Null fields are skipped, so each field keeps the text it was inflated with.
        if (mPaymentInstructionsInfo.getEmail() != null) mEtPaymentInstructionsEmail.setText(mPaymentInstructionsInfo.getEmail());
        if (mPaymentInstructionsInfo.getBankTransfer() != null) mEtPaymentInstructionsBankTransfer.setText(mPaymentInstructionsInfo.getBankTransfer());
        if (mPaymentInstructionsInfo.getBankOthers() != null) mEtPaymentInstructionsOther.setText(mPaymentInstructionsInfo.getBankOthers());
    }

    private void setPaymentInstructionsFromInvEst() {
        if (mInvEst.getPaypalEmail() != null) mEtPaymentInstructionsEmail.setText(mInvEst.getPaypalEmail());
        if (mInvEst.getBankTransfer() != null) mEtPaymentInstructionsBankTransfer.setText(mInvEst.getBankTransfer());
        if (mInvEst.getBankOthers() != null) mEtPaymentInstructionsOther.setText(mInvEst.getBankOthers());
    }

    @Override
    protected void initClick() {
        mIvPaymentInstructionsBack.setOnClickListener(v -> {
            finish();
        });
        mTvPaymentInstructionsSave.setOnClickListener(v -> {
            // Only the email is trimmed; the two bank texts are kept exactly as typed, including
            // spaces.
            String email = mEtPaymentInstructionsEmail.getText().toString().trim();
            String bankTransfer = mEtPaymentInstructionsBankTransfer.getText().toString();
            String other = mEtPaymentInstructionsOther.getText().toString();
            // An empty email skips the format check and is saved as an empty string.
            if (!TextUtils.isEmpty(email)) {
                // The local part and domain allow letters, digits, '.', '_' and '-', and the
                // domain needs at least two characters, the last not a dot: "a@bc" matches, while
                // "a@b" and "a@bc." do not.
                Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+[a-zA-Z0-9_-]+$");
                if (!emailPattern.matcher(email).matches()) {
                    InApp.showToast("You have entered an invalid e-mail address. Please try again.");
                    return;
                }
            }
            if (InApp.beforeJumpToPaymentInstructionsActivity.equals("DefaultSettingActivity")) {
                // 保存设置项
                mPaymentInstructionsInfo.setEmail(email);
                mPaymentInstructionsInfo.setBankTransfer(bankTransfer);
                mPaymentInstructionsInfo.setBankOthers(other);
                // A result of 0 is taken to mean no existing row was updated, and the record is
                // then saved as a new row.
                if (mPaymentInstructionsInfo.update(mPaymentInstructionsInfo.getBaseObjId()) == 0) mPaymentInstructionsInfo.save();
            } else {
                if (mInvEst != null) {
                    mInvEst.setPaypalEmail(email);
                    mInvEst.setBankTransfer(bankTransfer);
                    mInvEst.setBankOthers(other);
                    // The InvEst values are not persisted here; the callback must be registered
                    // and does whatever saving follows.
                    callback.addPaymentInsCallback();
                } else {
                    // With no InvEst to write to, the screen shows a toast and stays open.
                    InApp.showToast("Data Exception");
                    return;
                }
            }
            finish();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_payment_instructions;
    }
}
