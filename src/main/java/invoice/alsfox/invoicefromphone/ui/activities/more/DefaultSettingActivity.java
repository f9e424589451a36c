/*
 * Acts as a menu of default-setting screens, opened from MoreActivity. Each row only starts
 * another activity, and this screen holds no data of its own. Before opening the business details
 * and payment instructions screens, it writes "DefaultSettingActivity" into a matching static
 * field on InApp. The notes and email message screens are opened without any such marker.
 */
package invoice.alsfox.invoicefromphone.ui.activities.more;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.ui.activities.Create.BusinessDetailsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentInstructionsActivity;

public class DefaultSettingActivity extends BaseActivity {

    private RelativeLayout mRlDefaultSettingTop;
    private ImageView mIvDefaultSettingBack;
    private RelativeLayout mRlDefaultSettingBusinessDetails;
    private RelativeLayout mRlDefaultSettingPaymentInstructions;
    private RelativeLayout mRlDefaultSettingDefaultNotes;
    private RelativeLayout mRlDefaultSettingDefaultEmailMessage;
    private ConstraintLayout mClDefaultSettingTop;

    @Override
    protected void initView() {
        mClDefaultSettingTop = findViewById(R.id.cl_default_setting_top);
        mClDefaultSettingTop.setPadding(0, statusBarHeight,0, navigationBarHeight);
        enableDarkBar(true,false);

        mRlDefaultSettingTop = findViewById(R.id.rl_default_setting_top);
        mIvDefaultSettingBack = findViewById(R.id.iv_default_setting_back);
        mRlDefaultSettingBusinessDetails = findViewById(R.id.rl_default_setting_business_details);
        mRlDefaultSettingPaymentInstructions = findViewById(R.id.rl_default_setting_payment_instructions);
        mRlDefaultSettingDefaultNotes = findViewById(R.id.rl_default_setting_default_notes);
        mRlDefaultSettingDefaultEmailMessage = findViewById(R.id.rl_default_setting_default_email_message);

    }

    @Override
    protected void initClick() {
        mIvDefaultSettingBack.setOnClickListener(v -> {
            finish();
        });

        mRlDefaultSettingBusinessDetails.setOnClickListener(v -> {
            // The marker is set before startActivity, so it is already in place when the next
            // screen is created. Being a static field, it keeps this value until other code
            // assigns another.
            InApp.beforeJumpToBusinessDetailsActivity = "DefaultSettingActivity";
            Intent intent = new Intent(DefaultSettingActivity.this, BusinessDetailsActivity.class);
            startActivity(intent);
        });

        mRlDefaultSettingPaymentInstructions.setOnClickListener(v -> {
            // Same pattern, using the separate static field kept for the payment instructions
            // screen.
            InApp.beforeJumpToPaymentInstructionsActivity = "DefaultSettingActivity";
            Intent intent = new Intent(DefaultSettingActivity.this, PaymentInstructionsActivity.class);
            startActivity(intent);
        });

        mRlDefaultSettingDefaultNotes.setOnClickListener(v -> {
            // Opens the notes editor, which loads and saves its own two preference keys.
            Intent intent = new Intent(DefaultSettingActivity.this, DefaultNotesActivity.class);
            startActivity(intent);
        });


        mRlDefaultSettingDefaultEmailMessage.setOnClickListener(v -> {
            // Opens the email message editor, which loads and saves its own preference key.
            Intent intent = new Intent(DefaultSettingActivity.this, DefaultEmailMessageActivity.class);
            startActivity(intent);
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_default_setting;
    }
}
