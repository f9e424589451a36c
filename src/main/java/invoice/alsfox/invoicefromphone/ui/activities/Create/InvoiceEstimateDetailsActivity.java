/*
 * Screen for editing the number, create date, terms, due date and PO number of the invoice or
 * estimate held by InvoiceUtil. initView finds the views and fills them from that object. The
 * terms dialog and the due-date dialog keep the two fields in step: picking terms sets a due date,
 * and picking a due date sets the terms from the day count. Save writes the fields back into the
 * shared object, calls the static callback, and closes the screen. The callback has to be
 * registered before save is tapped.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.InfoEditCallback;
import invoice.alsfox.invoicefromphone.callback.PickerTimeCallback;
import invoice.alsfox.invoicefromphone.callback.TermsWheelCallback;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.dialogs.PickerTimeDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.TermsWheelDialog;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InvoiceEstimateDetailsActivity extends BaseActivity {

    private ImageView mIvInvoiceEstimateBack;
    private TextView mTvInvoiceEstimateDetailsSave;
    private ConstraintLayout mClInvoiceEstimateDetails;
    private EditText mEtInvoiceEstimateDetailsNo;
    private TextView mTvInvoiceEstimateDetailsDate, mTvInvoiceEstimateDetailsTerms,
            mTvInvoiceEstimateDetailsDueOn, mTvInvoiceEstimateDetailsTitle, mTvInvoiceEstimateInvEstNo;
    private EditText mEtInvoiceEstimateDetailsPoNumber;

    private RelativeLayout mRlInvoiceEstimateDetails, mRlInvoiceEstimateDetailsTerms,
            mRlDialogInvoiceEstimateDetailsDate,
            mRlDialogInvoiceEstimateDetailsDueOn;

    /**
     * Static so that the opening screen can register it before this activity exists. It is shared
     * by every instance of the screen.
     */
    private static InfoEditCallback callback;
    /**
     * The shared invoice/estimate object. When it is null, every click handler except back returns
     * early.
     */
    private InvEst mInvEst;
    private static final String TAG = "InvoiceEstimateDetails";

    public static void refreshInfoDetailsSaveCallback(InfoEditCallback InfoDetailSaveCallback) {
        callback = InfoDetailSaveCallback;
    }

    @Override
    protected void initView() {
        mClInvoiceEstimateDetails = findViewById(R.id.cl_invoice_estimate_details);
        // The status bar and navigation bar heights come from BaseActivity, so the content is kept
        // clear of both bars.
        mClInvoiceEstimateDetails.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);

        mTvInvoiceEstimateDetailsSave = findViewById(R.id.tv_invoice_estimate_details_save);

        mRlInvoiceEstimateDetails = findViewById(R.id.rl_invoice_estimate_details);
        mIvInvoiceEstimateBack = findViewById(R.id.iv_invoice_estimate_back);
        mTvInvoiceEstimateDetailsTitle = findViewById(R.id.tv_invoice_estimate_details_title);
        mEtInvoiceEstimateDetailsNo = findViewById(R.id.et_invoice_estimate_details_no);
        mTvInvoiceEstimateDetailsDate = findViewById(R.id.tv_invoice_estimate_details_date);
        mRlInvoiceEstimateDetailsTerms = findViewById(R.id.rl_invoice_estimate_details_terms);
        mTvInvoiceEstimateDetailsTerms = findViewById(R.id.tv_invoice_estimate_details_terms);
        mTvInvoiceEstimateDetailsDueOn = findViewById(R.id.tv_invoice_estimate_details_due_on);
        mEtInvoiceEstimateDetailsPoNumber = findViewById(R.id.et_invoice_estimate_details_po_number);
        mRlDialogInvoiceEstimateDetailsDate = findViewById(R.id.rl_dialog_invoice_estimate_details_date);
        mRlDialogInvoiceEstimateDetailsDueOn = findViewById(R.id.rl_dialog_invoice_estimate_details_due_on);
        mTvInvoiceEstimateInvEstNo = findViewById(R.id.tv_invoice_estimate_inv_est_no);
        // Runs only after every view has been found, because initData writes into them.
        initData();
    }

    private void initData() {
        mInvEst = InvoiceUtil.getInvEst();
        if (mInvEst == null) return;
        // Any CREATE_TYPE other than INVOICE is treated as an estimate: the terms and due-on rows
        // are hidden and the labels change.
        if (InApp.CREATE_TYPE.equals("INVOICE")) {
            mTvInvoiceEstimateDetailsTitle.setText("Invoice details");
            mTvInvoiceEstimateInvEstNo.setText("Inv.no");
            mRlInvoiceEstimateDetailsTerms.setVisibility(View.VISIBLE);
            mRlDialogInvoiceEstimateDetailsDueOn.setVisibility(View.VISIBLE);
        } else {
            mTvInvoiceEstimateInvEstNo.setText("Est.no");
            mTvInvoiceEstimateDetailsTitle.setText("Estimates details");
            mRlInvoiceEstimateDetailsTerms.setVisibility(View.GONE);
            mRlDialogInvoiceEstimateDetailsDueOn.setVisibility(View.GONE);
        }

        if (mInvEst.getInvEstNo() != null && !mInvEst.getInvEstNo().isEmpty()) {
            mEtInvoiceEstimateDetailsNo.setText(mInvEst.getInvEstNo());
        }
        // An empty or null create date falls back to today's date.
        if (mInvEst.getCreateDate() != null && !mInvEst.getCreateDate().isEmpty()) {
            mTvInvoiceEstimateDetailsDate.setText(mInvEst.getCreateDate());
        } else {
            mTvInvoiceEstimateDetailsDate.setText(DateUtil.getCurrentDate());
        }

        mTvInvoiceEstimateDetailsTerms.setText(mInvEst.getTerms());
        // getTerms must not be null here. For "Due on receipt" the due date shows today, not the
        // stored due date.
        if (mInvEst.getTerms().equals("Due on receipt"))
            mTvInvoiceEstimateDetailsDueOn.setText(DateUtil.getCurrentDate());
        else
            mTvInvoiceEstimateDetailsDueOn.setText(mInvEst.getDueOn());

        // Estimates never show a due date, even after the value was set just above.
        if (InApp.CREATE_TYPE.equals("ESTIMATE")) {
            mTvInvoiceEstimateDetailsDueOn.setText("");
        }
        mEtInvoiceEstimateDetailsPoNumber.setText(mInvEst.getPoNumber());
    }

    @Override
    protected void initClick() {
        mIvInvoiceEstimateBack.setOnClickListener(view -> finish());
        mTvInvoiceEstimateDetailsSave.setOnClickListener(view -> {
            if (mInvEst == null) return;
            saveInfo();
        });

        mRlInvoiceEstimateDetailsTerms.setOnClickListener(view -> {
            if (mInvEst == null) return;
            // The dialog opens on the terms currently shown, not on the stored value, so an
            // unsaved earlier pick is kept.
            TermsWheelDialog dialog = new TermsWheelDialog(this, mTvInvoiceEstimateDetailsTerms.getText().toString());
            dialog.setTermsWheelCallback(new TermsWheelCallback() {
                @Override
                public void setTerms(String terms) {
                    try {
                        mTvInvoiceEstimateDetailsTerms.setText(terms);
                        // setDueOn throws when the create date text does not parse. The exception
                        // is logged, and the terms label has already changed by then.
                        setDueOn(terms);
                    } catch (Exception e) {
                        Log.i(TAG, "setTerms: -----------------------------------" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        });

        mRlDialogInvoiceEstimateDetailsDate.setOnClickListener(view -> {
            if (mInvEst == null) return;
            PickerTimeDialog dialog = new PickerTimeDialog(
                    this,
                    mTvInvoiceEstimateDetailsDate.getText().toString(), "date",
                    null);
            dialog.setPickerTimeCallback(new PickerTimeCallback() {
                @Override
                public void setPickerTime(String pickerTime) {
                    // Only the create date changes here. The due date and terms are not recomputed
                    // from it.
                    mTvInvoiceEstimateDetailsDate.setText(pickerTime);
                }
            });
            dialog.show();
        });

        mRlDialogInvoiceEstimateDetailsDueOn.setOnClickListener(view -> {
            if (mInvEst == null) return;
            String dueOnTime = mTvInvoiceEstimateDetailsDueOn.getText().toString();
            // For estimates the due-on text is empty, so the picker starts from the create date.
            // The create date is also passed as the third argument.
            if (dueOnTime.equals("")) dueOnTime = mTvInvoiceEstimateDetailsDate.getText().toString();
            PickerTimeDialog dialog = new PickerTimeDialog(this,
                    dueOnTime, "due",
                    mTvInvoiceEstimateDetailsDate.getText().toString());
            dialog.setPickerTimeCallback(new PickerTimeCallback() {
                @Override
                public void setPickerTime(String pickerTime) {
                    try {
                        mTvInvoiceEstimateDetailsDueOn.setText(pickerTime);
                        // The terms label is derived from the newly picked due date, so a picked
                        // date 30 days after the create date maps to terms index 4.
                        setTerms();
                    } catch (Exception e) {
                        Log.i(TAG, "setPickerTime: -------------------------------" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_invoice_estimate_details;
    }

    final void setDueOn(final String terms) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String date = mTvInvoiceEstimateDetailsDate.getText().toString();
        // The create date is parsed before the switch, so an unparseable date throws for every
        // term, including "None".
        long time = sdf.parse(date).getTime();
        switch (terms) {
            case "None":
            // These two terms use today's date, not the create date.
            case "Due on receipt":
                date = DateUtil.getCurrentDate();
                break;
            // Whole calendar days are added to the create date, so 01/03/2024 gives 16/03/2024,
            // 31/03/2024 and 30/04/2024 in every time zone.
            case "Next 15":
            case "Next 30":
            case "Next 60":
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                // The number of days is the text after the first five characters, so "Next 60"
                // gives "60".
                calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(terms.substring(5)));
                date = sdf.format(calendar.getTime());
                break;
            case "Custom":
                // "Custom" sets the due date to the create date. Any term not listed also keeps
                // the create date, because date starts as that text.
                date = mTvInvoiceEstimateDetailsDate.getText().toString();
                break;
        }
        mTvInvoiceEstimateDetailsDueOn.setText(date);
    }

    final void setTerms() throws Exception {
        int days = DateUtil.calculateTheNumberOfDaysBetweenTwoDates(
                mTvInvoiceEstimateDetailsDate.getText().toString(),
                mTvInvoiceEstimateDetailsDueOn.getText().toString()
        );
        // Only exact counts of 15, 30 and 60 days map to their own terms entries. Zero, and any
        // other count such as 7, both map to entry 1.
        switch (days) {
            case 0:
                mTvInvoiceEstimateDetailsTerms.setText(InvoiceUtil.getTermsList().get(1));
                break;
            case 15:
                mTvInvoiceEstimateDetailsTerms.setText(InvoiceUtil.getTermsList().get(3));
                break;
            case 30:
                mTvInvoiceEstimateDetailsTerms.setText(InvoiceUtil.getTermsList().get(4));
                break;
            case 60:
                mTvInvoiceEstimateDetailsTerms.setText(InvoiceUtil.getTermsList().get(5));
                break;
            default:
                mTvInvoiceEstimateDetailsTerms.setText(InvoiceUtil.getTermsList().get(1));
                break;
        }
    }

    private void saveInfo() {

        String no = mEtInvoiceEstimateDetailsNo.getText().toString();
        // A cleared number field keeps the stored number.
        if (no.equals(""))
            no = mInvEst.getInvEstNo();
        // Makes the number start with "#", so "1001" becomes "#1001" and "#1001" is left
        // unchanged.
        if (!no.substring(0,1).equals("#"))
            no = "#" + no;

        // All the fields are written into the shared object before the callback runs, so the
        // caller reads the new values when it refreshes.
        mInvEst.setInvEstNo(no);
        mInvEst.setCreateDate(mTvInvoiceEstimateDetailsDate.getText().toString());
        mInvEst.setTerms(mTvInvoiceEstimateDetailsTerms.getText().toString());
        mInvEst.setDueOn(mTvInvoiceEstimateDetailsDueOn.getText().toString());
        mInvEst.setPoNumber(mEtInvoiceEstimateDetailsPoNumber.getText().toString());

        callback.refreshInfo();
        finish();
    }

    /**
     * Drops the listener once this screen is closed, so the screen that set it is not kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction without finishing, as on a configuration change, keeps the listener for the
        // recreated screen.
        if (isFinishing()) callback = null;
    }
}
