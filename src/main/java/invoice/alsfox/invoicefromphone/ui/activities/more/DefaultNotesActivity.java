/*
 * Edits two default note texts, one for invoices under SpUtil.Inv_Notes and one for estimates
 * under SpUtil.Est_Notes. Both fields are filled from preferences on open and default to empty.
 * Save writes both back at once and closes the screen, while Back leaves the stored values
 * unchanged.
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

public class DefaultNotesActivity extends BaseActivity {

    private RelativeLayout mRlDefaultNotesTop;
    private ImageView mIvDefaultNotesBack;
    private TextView mTvDefaultNotesTitle;
    private TextView mTvDefaultNotesSave;
    private ConstraintLayout mClDefaultNotesTop;
    private EditText mEtDefaultNotesInvoice;
    private EditText mEtDefaultNotesEstimates;

    @Override
    protected void initView() {
        mClDefaultNotesTop = findViewById(R.id.cl_default_notes_top);
        mClDefaultNotesTop.setPadding(0, statusBarHeight,0, navigationBarHeight);
        enableDarkBar(true,false);

        mRlDefaultNotesTop = findViewById(R.id.rl_default_notes_top);
        mIvDefaultNotesBack = findViewById(R.id.iv_default_notes_back);
        mTvDefaultNotesTitle = findViewById(R.id.tv_default_notes_title);
        mTvDefaultNotesSave = findViewById(R.id.tv_default_notes_save);
        mEtDefaultNotesInvoice = findViewById(R.id.et_default_notes_invoice);
        mEtDefaultNotesEstimates = findViewById(R.id.et_default_notes_estimates);

        // Has to follow the findViewById calls, because it fills the two EditText fields found
        // there.
        initData();

    }

    private void initData() {
        //发票
        String invNotes = (String) SpUtil.get(InApp.mContext, SpUtil.Inv_Notes, "");
        //报价
        String estNotes = (String) SpUtil.get(InApp.mContext, SpUtil.Est_Notes, "");

        mEtDefaultNotesInvoice.setText(invNotes);
        mEtDefaultNotesEstimates.setText(estNotes);
    }

    @Override
    protected void initClick() {
        mIvDefaultNotesBack.setOnClickListener(v -> {
            finish();
        });

        // Both notes are saved together even if only one was edited. Each key is overwritten with
        // its field's current text, including an empty one.
        mTvDefaultNotesSave.setOnClickListener(v -> {
            String invoice = mEtDefaultNotesInvoice.getText().toString();
            String estimate = mEtDefaultNotesEstimates.getText().toString();
            SpUtil.put(InApp.mContext,SpUtil.Inv_Notes,invoice);
            SpUtil.put(InApp.mContext,SpUtil.Est_Notes,estimate);
            finish();
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_default_notes;
    }
}
