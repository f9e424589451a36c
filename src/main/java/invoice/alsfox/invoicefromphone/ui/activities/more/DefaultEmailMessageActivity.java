/*
 * Edits the default email message text kept under SpUtil.EMAIL_MESSAGE. The field is filled from
 * preferences when the screen opens. Save writes the field back and closes the screen, while Back
 * closes it without writing anything.
 */
package invoice.alsfox.invoicefromphone.ui.activities.more;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

public class DefaultEmailMessageActivity extends BaseActivity {

    private RelativeLayout mRlDefaultEmailMessageTop;
    private ImageView mIvDefaultEmailMessageBack;
    private TextView mTvDefaultEmailMessageTitle;
    private TextView mTvDefaultEmailMessageSave;
    private EditText mEtDefaultEmailMessage;
    private ConstraintLayout mClDefaultEmailMessageTop;

    @Override
    protected void initView() {
        mClDefaultEmailMessageTop = findViewById(R.id.cl_default_email_message_top);
        mClDefaultEmailMessageTop.setPadding(0, statusBarHeight,0, navigationBarHeight);
        enableDarkBar(true,false);

        mRlDefaultEmailMessageTop = findViewById(R.id.rl_default_email_message_top);
        mIvDefaultEmailMessageBack = findViewById(R.id.iv_default_email_message_back);
        mTvDefaultEmailMessageTitle = findViewById(R.id.tv_default_email_message_title);
        mTvDefaultEmailMessageSave = findViewById(R.id.tv_default_email_message_save);
        mEtDefaultEmailMessage = findViewById(R.id.et_default_email_message);

        // Has to run after the EditText lookup above, since initData writes into that view.
        initData();

    }

    private void initData() {
        //邮件备注
        String emailMessage = (String) SpUtil.get(InApp.mContext, SpUtil.EMAIL_MESSAGE, "");
        mEtDefaultEmailMessage.setText(emailMessage);
    }

    @Override
    protected void initClick() {
        mIvDefaultEmailMessageBack.setOnClickListener(v -> {
            finish();
        });

        mTvDefaultEmailMessageSave.setOnClickListener(v -> {
            // The text is saved exactly as typed, so clearing the field and tapping Save stores an
            // empty message.
            String emailMessage = mEtDefaultEmailMessage.getText().toString();
            SpUtil.put(InApp.mContext,SpUtil.EMAIL_MESSAGE,emailMessage);
            finish();
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_default_email_message;
    }
}
