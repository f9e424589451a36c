/*
 * Shows the bill (invoice or estimate) that InvoiceUtil currently holds, with a preview image, a
 * due or status line and the total, and offers actions on it. Output actions render the bill in a
 * web view from a bundled HTML page, turn it into a PDF file with H52PdfTask, and then email,
 * share, print or open that file. Email and share reuse a cached PDF, while the status, payment
 * and template actions delete both cached PDFs so they are rebuilt. The message action uploads the
 * logo and photos one by one, posts the bill as JSON, then opens an SMS with a link. Flags set by
 * clicks and by onStop are read in onStart to decide on dialogs after returning from another app.
 */
package invoice.alsfox.invoicefromphone.ui.activities.send;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.permissionx.guolindev.PermissionX;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.PrintPDFAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddPaymentsCallback;
import invoice.alsfox.invoicefromphone.callback.AddStatusCallback;
import invoice.alsfox.invoicefromphone.callback.DeletePaymentsCallback;
import invoice.alsfox.invoicefromphone.callback.H52PdfCallback;
import invoice.alsfox.invoicefromphone.callback.SentCallback;
import invoice.alsfox.invoicefromphone.callback.UploadFileCallback;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.http.ApiService;
import invoice.alsfox.invoicefromphone.model.EstimateInfo;
import invoice.alsfox.invoicefromphone.model.InvoiceInfo;
import invoice.alsfox.invoicefromphone.model.PreviewData;
import invoice.alsfox.invoicefromphone.model.UploadModel;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.status.StatusActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.DeletePaymentsTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.GiveOpinionStatusDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.LoadingDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.NormalTipDialog;
import invoice.alsfox.invoicefromphone.utils.AwsUploadUtil;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.FileUtil;
import invoice.alsfox.invoicefromphone.utils.H52PdfTask;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.ScreenUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;
import invoice.alsfox.invoicefromphone.weight.CustomWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.litepal.LitePal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * JavaScript is enabled on the preview web view in loadWebView because the bundled page is driven
 * through javascript: calls; the annotation silences the lint warning for that.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BillSendActivity extends BaseActivity {

    private static final String TAG = "BillSendActivity";
    private ConstraintLayout mClBillSendTop;
    private RelativeLayout mRlBillSendTop;
    private ImageView mIvBillSendBack;
    private TextView mTvBillSendBillNumber;
    private TextView mTvBillSendEdit;
    private ImageView mIvBillSendEnlargeBillPreview;
    private ImageView mIvBillSendChangeBillModel;
    private TextView mTvBillSendBillTotal;
    TextView mTvBillSendBillStatus;
    private LinearLayout mLlBillSendBillSendButton;
    private LinearLayout mLlBillSendMakeInvoiceButton;
    private LinearLayout mLlBillSendBillMarkAdPaid;
    private TextView mTvBillSendBillMarkAdPaid;
    private LinearLayout mLlBillSendBillRecordPayment;
    private LinearLayout mLlBillSendBillExportPdf;
    private LinearLayout mLlBillSendBillMessage;
    private LinearLayout mLlBillSendBillShare;
    private LinearLayout mLlBillSendBillPrint;
    private ImageView mIvBillSendBill;
    private LinearLayout mLlBillSendSettingView;
    private LinearLayout mLlBillSendPayment;
    private LinearLayout mLlBillSendMore;
    private LinearLayout mLlBillSendBillCopy;
    private LinearLayout mLlBillSendBillDelete;


    /**
     * Web view that loads the bundled template page and is converted into the PDF; it is reused
     * for every render, and loadWebView replaces its client each time.
     */
    CustomWebView mCwvH5;

    /**
     * Currency prefix from InvoiceUtil, put directly in front of the total text, e.g. "$" and
     * "12.50" give "$12.50".
     */
    private String currency;
    /**
     * Set when the send button's permission request is granted; onStop turns it into
     * isShowSendTipDialog when another app covers this screen, and onStart reads both. Most other
     * buttons clear it, so returning from the screens they open shows no sent tip.
     */
    private boolean isSendButtonClicked = false;
    /**
     * True only after onStop ran while isSendButtonClicked was set; onStart needs both to be true
     * before it shows the sent tip.
     */
    private boolean isShowSendTipDialog = false;
    private boolean isShareButtonClicked = false;
    private boolean isShare = false;

    /**
     * The bill record being shown, reloaded from InvoiceUtil on every onStart; callbacks edit this
     * instance and persist it with update(getBaseObjId()).
     */
    InvEst mInvEst;

    /**
     * Binds the views and pads the root by the status and navigation bar heights so content clears
     * the system bars; on the very first visit it may also show the opinion dialog.
     */
    @Override
    protected void initView() {

        mClBillSendTop = findViewById(R.id.cl_bill_send_top);
        mClBillSendTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);

        mRlBillSendTop = findViewById(R.id.rl_bill_send_top);
        mIvBillSendBack = findViewById(R.id.iv_bill_send_back);
        mTvBillSendBillNumber = findViewById(R.id.tv_bill_send_bill_number);
        mTvBillSendEdit = findViewById(R.id.tv_bill_send_edit);
        mIvBillSendEnlargeBillPreview = findViewById(R.id.iv_bill_send_enlarge_bill_preview);
        mIvBillSendChangeBillModel = findViewById(R.id.iv_bill_send_change_bill_model);
        mTvBillSendBillTotal = findViewById(R.id.tv_bill_send_bill_total);
        mTvBillSendBillStatus = findViewById(R.id.tv_bill_send_bill_status);
        mLlBillSendBillSendButton = findViewById(R.id.ll_bill_send_bill_send_button);
        mLlBillSendMakeInvoiceButton = findViewById(R.id.ll_bill_send_make_invoice_button);
        mLlBillSendBillMarkAdPaid = findViewById(R.id.ll_bill_send_bill_mark_ad_paid);
        mTvBillSendBillMarkAdPaid = findViewById(R.id.tv_bill_send_bill_mark_ad_paid);
        mLlBillSendBillRecordPayment = findViewById(R.id.ll_bill_send_bill_record_payment);
        mLlBillSendBillExportPdf = findViewById(R.id.ll_bill_send_bill_export_pdf);
        mLlBillSendBillMessage = findViewById(R.id.ll_bill_send_bill_message);
        mLlBillSendBillShare = findViewById(R.id.ll_bill_send_bill_share);
        mLlBillSendBillPrint = findViewById(R.id.ll_bill_send_bill_print);
        mIvBillSendBill = findViewById(R.id.iv_bill_send_bill);
        mLlBillSendSettingView = findViewById(R.id.ll_bill_send_setting_view);
        mLlBillSendPayment = findViewById(R.id.ll_bill_send_payment);
        mLlBillSendMore = findViewById(R.id.ll_bill_send_more);
        mLlBillSendBillCopy = findViewById(R.id.ll_bill_send_bill_copy);
        mLlBillSendBillDelete = findViewById(R.id.ll_bill_send_bill_delete);

        mCwvH5 = findViewById(R.id.cwv_h5);

        // The first-visit flag is cleared before the throttle check, so this path considers the
        // dialog at most once, even when the throttle blocks it.
        if ((boolean) SpUtil.get(InApp.mContext, SpUtil.FIRST_CREATE_BILL, true)) {
            SpUtil.put(InApp.mContext, SpUtil.FIRST_CREATE_BILL, false);
            // The same throttle recurs in onStart. With no stored date the default is now minus
            // 700000 ms, so the gap of 700000 exceeds 600000 and the dialog shows. Later it shows
            // only if more than 600000 ms have passed since the stored time, which is reset on
            // each showing.
            Long last_show_date = (Long) SpUtil.get(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis() - 7 * 100000L);
            if (System.currentTimeMillis() - last_show_date > 6 * 100000L) {
                SpUtil.put(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis());
                GiveOpinionStatusDialog.show(this);
            }
        }

    }

    /**
     * Reloads the bill from InvoiceUtil and fills the header: the number, the currency-prefixed
     * total, and either the due line for invoices or the status for estimates. With no bill held
     * it returns early and leaves the views as they were.
     */
    private void initData() {
        mInvEst = InvoiceUtil.getInvEst();
        if (mInvEst == null) {
            return;
        }
        currency = InvoiceUtil.getCurrency();
        InvoiceUtil.reStoreBillUniqueIdentifier(mInvEst.getBillUniqueIdentifier());
        if (mInvEst == null) {
            return;
        }

        // Invoices show the payment row and hide make-invoice; any other page type, such as an
        // estimate, does the reverse.
        if (mInvEst.getPageType().equals("INVOICE")) {
            mLlBillSendPayment.setVisibility(View.VISIBLE);
            mLlBillSendMakeInvoiceButton.setVisibility(View.GONE);
            // The label names the opposite of the current state because one button toggles both
            // ways: it calls markAsPaid when the flag is 0 and deletePayments otherwise.
            if (mInvEst.getMarkAsPaid() == 1) {
                mTvBillSendBillMarkAdPaid.setText("Mark as unpaid");
            } else {
                mTvBillSendBillMarkAdPaid.setText("Mark as paid");
            }

            // Date parsing and day counting may throw; any exception is only printed and leaves
            // the status text unchanged.
            try {
                String today = DateUtil.getCurrentDate();
                Long currentDate = DateUtil.stringToLong(today);
                String dueOn = mInvEst.getDueOn();

                // With no due date the status is made invisible but keeps its layout space.
                if (dueOn == null) {

                    mTvBillSendBillStatus.setVisibility(View.INVISIBLE);

                } else {
                    mTvBillSendBillStatus.setVisibility(View.VISIBLE);
                    Long dueDate = DateUtil.stringToLong(dueOn);
                    if (currentDate != null && dueDate != null) {
                        // Past due when today's parsed value is greater than the due date's; the
                        // day count then runs from the due date to today.
                        if (currentDate > dueDate) {
                            int days = DateUtil.calculateTheNumberOfDaysBetweenTwoDates(dueOn, today);
                            mTvBillSendBillStatus.setText("Overdue " + days + " days");
                        } else {
                            //创建日期到due date 之差
                            int days = DateUtil.calculateTheNumberOfDaysBetweenTwoDates(mInvEst.getCreateDate(), dueOn);
                            // When not yet due, the count runs from the creation date rather than
                            // today to the due date, so the number does not shrink as days pass. A
                            // count of zero gives the "Today" wording.
                            if (days == 0) {
                                mTvBillSendBillStatus.setText("Due in Today");
                            } else {
                                mTvBillSendBillStatus.setText("Due in " + days + " days");
                            }
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Estimates show their stored status text underlined, which marks it as the link to
            // StatusActivity. setFlags replaces all paint flags with the underline flag alone.
            mLlBillSendPayment.setVisibility(View.GONE);
            mLlBillSendMakeInvoiceButton.setVisibility(View.VISIBLE);
            mTvBillSendBillStatus.setText(mInvEst.getStatusStatus());
            mTvBillSendBillStatus.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        // Fallbacks keep the header readable for a bill with no number or total: "#" and "0.00".
        String invEstNo = mInvEst.getInvEstNo();
        if (invEstNo == null) {
            invEstNo = "#";
        }
        mTvBillSendBillNumber.setText(invEstNo);
        String total = mInvEst.getTotal();
        if (total == null) {
            total = "0.00";
        }
        mTvBillSendBillTotal.setText(currency + total);
    }

    /**
     * Runs on first show and on every return from another screen or app. It redraws the preview
     * from InApp.viewBitmap, reloads the bill, and then decides on the sent tip. setPreviewBitmap
     * runs before initData, so it cannot use mInvEst.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setPreviewBitmap();
        initData();

        // The sent tip applies only to bills not yet marked sent, and only when the send button
        // was used and the activity was then stopped by the chooser. Confirming the tip sets
        // isSend to 1 and saves, so later sends skip it.
        if (mInvEst != null && mInvEst.getIsSend() == 0) {
            if (isSendButtonClicked && isShowSendTipDialog) {
                NormalTipDialog.show(this);
                NormalTipDialog.setSentCallback(new SentCallback() {
                    @Override
                    public void sent() {
                        mInvEst.setIsSend(1);
                        mInvEst.update(mInvEst.getBaseObjId());
                        Long last_show_date = (Long) SpUtil.get(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis() - 7 * 100000L);
                        if (System.currentTimeMillis() - last_show_date > 6 * 100000L) {
                            SpUtil.put(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis());
                            GiveOpinionStatusDialog.show(BillSendActivity.this);
                        }
                    }
                });
            }
            // Both flags are cleared whether or not the tip showed, so a later return cannot show
            // it again. For bills already sent, the flags stay as they were.
            isSendButtonClicked = false;
            isShowSendTipDialog = false;
        }

        if (isShareButtonClicked && isShare) {
            Long last_show_date = (Long) SpUtil.get(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis() - 7 * 100000L);
            if (System.currentTimeMillis() - last_show_date > 6 * 100000L) {
                SpUtil.put(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis());
                GiveOpinionStatusDialog.show(BillSendActivity.this);
            }
        }

        isShareButtonClicked = false;
        isShare = false;

    }

    /**
     * Promotes the send click to its stopped counterpart. This runs when the chooser or another
     * activity covers this one, so onStart can tell a real hand-off from a press that never left
     * the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isSendButtonClicked) {
            isShowSendTipDialog = true;
        }

        if (isShareButtonClicked) {
            isShare = true;
        }
    }

    /**
     * Shows the shared preview bitmap cropped by BitmapUtil.cutBitmap. The width is the screen
     * width minus 150 dp, and the height keeps the cropped image's aspect ratio. Does nothing when
     * no preview bitmap exists.
     */
    final void setPreviewBitmap() {
        if (InApp.viewBitmap != null) {
            Bitmap b = BitmapUtil.cutBitmap();
            mIvBillSendBill.setImageBitmap(b);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvBillSendBill.getLayoutParams();
            //根据当前控件宽度 等比例 设置图片高度
            params.width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 150);
            // Multiplying before dividing keeps integer division from losing the ratio: width 630
            // and a 1000x1414 bitmap give 630*1414/1000 = 890.
            params.height = params.width * b.getHeight() / b.getWidth();
            mIvBillSendBill.setLayoutParams(params);
        }
    }

    /**
     * Wires every button. Most handlers first clear isSendButtonClicked so that returning from the
     * screen they open shows no sent tip; the handlers use mInvEst as loaded by initData.
     */
    @Override
    protected void initClick() {

        mIvBillSendBack.setOnClickListener(view -> finish());

        // Marks in InApp that the editor was opened from here; when the editor closes, onStart
        // reloads the bill from InvoiceUtil.
        mTvBillSendEdit.setOnClickListener(view -> {
            isSendButtonClicked = false;
            InApp.fromBillSendActivity = true;
            startActivity(new Intent(this, CreateInvoiceEstimateActivity.class));
        });

        // Both cached PDFs are deleted before a new template is chosen, because they were rendered
        // with the old one and send and share would otherwise reuse them.
        mIvBillSendChangeBillModel.setOnClickListener(view -> {
            isSendButtonClicked = false;
            FileUtil.deleteFile(FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier()));
            FileUtil.deleteFile(FileUtil.obtainExportPDFPath(mInvEst.getInvEstNo(), mInvEst.getBillUniqueIdentifier()));
            startActivity(new Intent(this, ChooseTemplateActivity.class));
        });

        mIvBillSendEnlargeBillPreview.setOnClickListener(view -> {
            isSendButtonClicked = false;
            startActivity(new Intent(this, LargePreviewActivity.class));
        });

        // Only estimates have an editable status; for invoices the line shows due information and
        // clicks on it are ignored.
        mTvBillSendBillStatus.setOnClickListener(view -> {
            isSendButtonClicked = false;
            if (mInvEst == null) {
                return;
            }
            if (mInvEst.getPageType().equals("INVOICE")) {
                return;
            }

            startActivity(new Intent(this, StatusActivity.class));
            // The callback is handed to StatusActivity through a static setter after
            // startActivity. When it fires, a null status hides the line; otherwise the text is
            // refreshed, the bill saved, and both cached PDFs deleted so they are rebuilt with the
            // new status.
            StatusActivity.setAddStatusCallback(new AddStatusCallback() {
                @Override
                public void addStatus() {
                    if (mInvEst.getStatusStatus() == null) {
                        mTvBillSendBillStatus.setVisibility(View.GONE);
                    } else {
                        mTvBillSendBillStatus.setVisibility(View.VISIBLE);
                        mTvBillSendBillStatus.setText(mInvEst.getStatusStatus());
                        mInvEst.update(mInvEst.getBaseObjId());
                        FileUtil.deleteFile(FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier()));
                        FileUtil.deleteFile(FileUtil.obtainExportPDFPath(mInvEst.getInvEstNo(), mInvEst.getBillUniqueIdentifier()));
                    }

                }
            });

        });

        // Stores the bill and its total, or "0.00" when the total is null, in InvoiceUtil for
        // PaymentsActivity before opening it.
        mLlBillSendBillRecordPayment.setOnClickListener(view -> {
            InvoiceUtil.setInvEst(mInvEst);
            isSendButtonClicked = false;
            if (mInvEst == null) {
                return;
            }
            if (mInvEst.getTotal() == null) {
                InvoiceUtil.setTotal("0.00");
            } else {
                InvoiceUtil.setTotal(mInvEst.getTotal());
            }

            startActivity(new Intent(this, PaymentsActivity.class));
            // After a payment is added, the preview bitmap is regenerated with the current
            // template, the bill saved, and both cached PDFs removed so the next output shows the
            // payment.
            PaymentsActivity.setAddPaymentsCallback(new AddPaymentsCallback() {
                @Override
                public void addPayments() {
                    InApp.viewBitmap = BitmapUtil.createBillPreviewBitmap(BillSendActivity.this, mInvEst, InApp.TEMPLATE_TYPE);
                    setPreviewBitmap();

                    mInvEst.update(mInvEst.getBaseObjId());

                    //删除本地pdf
                    FileUtil.deleteFile(FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier()));
                    FileUtil.deleteFile(FileUtil.obtainExportPDFPath(mInvEst.getInvEstNo(), mInvEst.getBillUniqueIdentifier()));

                }
            });
        });

        // Toggles between paid and unpaid: an unpaid bill gets a full payment through markAsPaid,
        // and a paid one loses all its payments after the confirmation in deletePayments.
        mLlBillSendBillMarkAdPaid.setOnClickListener(view -> {
            isSendButtonClicked = false;
            if (mInvEst.getMarkAsPaid() == 0) {
                markAsPaid();
            } else {
                deletePayments();
            }

        });

        // Turns an estimate into an invoice by setting InApp flags and reopening the editor with
        // this bill, then closes this screen.
        mLlBillSendMakeInvoiceButton.setOnClickListener(view -> {
            Log.i(TAG, "initClick: -------------1--------------" + mInvEst.getBillUniqueIdentifier());
            // This gate is shared with copy. With a stored count of 2 or more, a missing or empty
            // purchase token, or a token whose user is not a member, opens the subscription screen
            // instead. Counts 0 and 1 pass freely.
            int createNum = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0);
            if (2 <= createNum) {
                String token = BillingUtil.getPurchasesToken();
                if (token == null || token.isEmpty()) {
                    jumpToSub();
                    return;
                } else {
                    boolean b = BillingUtil.isMember();
                    if (!b) {
                        jumpToSub();
                        return;
                    }
                }
            }
            isSendButtonClicked = false;
            InApp.CREATE_TYPE = "INVOICE";
            InApp.fromBillSendActivity = true;
            InApp.estToInvCanShowDialog = true;
            InApp.estToInv = true;
            // Copies the current payment instructions onto the bill before handing it to the
            // editor, so the new invoice carries them.
            mInvEst.setPaypalEmail(InvoiceUtil.getPaymentInstructionsInfo().getEmail());
            mInvEst.setBankTransfer(InvoiceUtil.getPaymentInstructionsInfo().getBankTransfer());
            mInvEst.setBankOthers(InvoiceUtil.getPaymentInstructionsInfo().getBankOthers());

            InvoiceUtil.setInvEst(mInvEst);
            startActivity(new Intent(this, CreateInvoiceEstimateActivity.class));
            finish();
        });

        // Send needs storage permission, and a denial does nothing. On grant it emails the cached
        // bill PDF if one exists; otherwise it renders the PDF first and emails it once written.
        mLlBillSendBillSendButton.setOnClickListener(view -> {
            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            String billPdfPath = FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier());
                            // Set only on grant and before the chooser opens, so that onStop and
                            // onStart can show the sent tip on return.
                            isSendButtonClicked = true;
                            if (FileUtil.exist(billPdfPath)) {
                                sendPdf(billPdfPath);
                            } else {
                                PreviewData previewData = InvoiceUtil.initPreviewData(this, mInvEst);
                                loadWebView(previewData, billPdfPath, "send");
                            }
                        }
                    });
        });

        // Export always renders afresh to the export path, which is built from the bill number and
        // identifier, then opens the file in a PDF viewer.
        mLlBillSendBillExportPdf.setOnClickListener(view -> {
            isSendButtonClicked = false;
            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            String exportPdfPath = FileUtil.obtainExportPDFPath(mInvEst.getInvEstNo(), mInvEst.getBillUniqueIdentifier());
                            PreviewData previewData = InvoiceUtil.initPreviewData(this, mInvEst);
                            loadWebView(previewData, exportPdfPath, "export");
                        }
                    });
        });

        // Sends the bill as a web link by SMS. Exceptions thrown synchronously while preparing are
        // only logged, while upload failures are reported by the upload callbacks.
        mLlBillSendBillMessage.setOnClickListener(view -> {
            try {
                isSendButtonClicked = false;
                prepareData();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "initClick: -----------------------------------" + e.getMessage());
            }

        });

        // Share reuses the cached bill PDF the same way send does, but leaves the send flag
        // cleared, so no sent tip follows.
        mLlBillSendBillShare.setOnClickListener(view -> {
            isSendButtonClicked = false;
            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            String billPdfPath = FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier());
                            if (FileUtil.exist(billPdfPath)) {
                                sharePdf(billPdfPath);
                            } else {
                                PreviewData previewData = InvoiceUtil.initPreviewData(this, mInvEst);
                                loadWebView(previewData, billPdfPath, "share");
                            }
                        }
                    });
        });

        // Print always renders into the bill PDF path, overwriting any cached copy, and then hands
        // the file to the print framework.
        mLlBillSendBillPrint.setOnClickListener(view -> {
            isSendButtonClicked = false;
            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            String billPdfPath = FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier());
                            PreviewData previewData = InvoiceUtil.initPreviewData(this, mInvEst);
                            loadWebView(previewData, billPdfPath, "print");
                        }
                    });
        });


        // Copy uses the same subscription gate as make-invoice. The copy itself runs on a new
        // thread, and the success toast appears only when copyBill returns true.
        mLlBillSendBillCopy.setOnClickListener(view -> {

            int createNum = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0);

            if (2 <= createNum) {  //超过2条，看看是否为 Premium
                String token = BillingUtil.getPurchasesToken();
                if (token == null || token.isEmpty()) {
                    jumpToSub();
                    return;
                } else {
                    boolean b = BillingUtil.isMember();
                    if (!b) {
                        jumpToSub();
                        return;
                    }
                }
            }

            isSendButtonClicked = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (InvoiceUtil.copyBill(mInvEst, BillSendActivity.this)) {
                        InApp.showToast("success!");
                    }
                }
            }).start();
        });

        // Deletes the record and closes the screen; with no bill held the button does nothing.
        mLlBillSendBillDelete.setOnClickListener(view -> {
            if (mInvEst != null) {
                mInvEst.delete();
                finish();
            }
        });


    }

    /**
     * Records one payment for the outstanding amount, dated today, marks the bill paid with paid
     * equal to total, and refreshes the preview and the label. For example, total "100.00" and
     * paid "40.00" give a payment of "60.00". If either is null the payment is "0.00", and
     * non-numeric strings make parseDouble throw.
     */
    private void markAsPaid() {
        double amountDue = 0.0;
        if (mInvEst.getTotal() != null && mInvEst.getPaid() != null) {
            amountDue = Double.parseDouble(mInvEst.getTotal()) - Double.parseDouble(mInvEst.getPaid());
        }
        // Locale.ENGLISH forces a dot as decimal separator whatever the device locale, so 60.0
        // becomes "60.00", matching the dot-formatted amounts parsed above.
        String amountDueString = String.format(Locale.ENGLISH, "%.2f", amountDue);
        Payment payment = new Payment(amountDueString, "Other", DateUtil.getCurrentDate(), "", 1);
        payment.setBillUniqueIdentifier(mInvEst.getBillUniqueIdentifier());

        // The payment is saved under the bill's identifier, which is how deletePayments finds it
        // again.
        payment.save();
        mInvEst.setPaymentDate(System.currentTimeMillis());
        mInvEst.setMarkAsPaid(1);
        mInvEst.setPaid(mInvEst.getTotal());
        // The bitmap is rebuilt after the paid fields change so the preview shows the bill as
        // paid; update then persists those fields.
        InApp.viewBitmap = BitmapUtil.createBillPreviewBitmap(this, mInvEst, InApp.TEMPLATE_TYPE);
        setPreviewBitmap();
        mInvEst.update(mInvEst.getBaseObjId());
        mTvBillSendBillMarkAdPaid.setText("Mark as unpaid");
        FileUtil.deleteFile(FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier()));
        FileUtil.deleteFile(FileUtil.obtainExportPDFPath(mInvEst.getInvEstNo(), mInvEst.getBillUniqueIdentifier()));
        InApp.showToast("Mark as paid");
    }

    /**
     * Asks for confirmation first. On confirm, a background thread deletes every Payment whose
     * identifier matches this bill, resets paid to "0.00" and the flag to 0, and saves; it then
     * switches to the UI thread to redraw and close the dialog.
     */
    private void deletePayments() {
        DeletePaymentsTipDialog.show(this);
        DeletePaymentsTipDialog.setDeletePaymentsCallback(new DeletePaymentsCallback() {
            @Override
            public void deletePayments() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Payment> bill_payments = new ArrayList<>();
                        // All payments are loaded and filtered in memory by identifier. Matches
                        // are collected first and deleted in a second loop, so the list being
                        // iterated is never changed.
                        List<Payment> payments = LitePal.findAll(Payment.class);
                        for (Payment payment : payments) {
                            if (payment.getBillUniqueIdentifier().equals(mInvEst.getBillUniqueIdentifier())) {
                                bill_payments.add(payment);
                            }
                        }

                        for (Payment payment : bill_payments) {
                            payment.delete();
                        }

                        mInvEst.setMarkAsPaid(0);
                        mInvEst.setPaid("0.00");

                        mInvEst.update(mInvEst.getBaseObjId());
                        //想要改变这些view里面的属性值。就一定要在主线程中执行
                        BillSendActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InApp.viewBitmap = BitmapUtil.createBillPreviewBitmap(BillSendActivity.this, mInvEst, InApp.TEMPLATE_TYPE);
                                setPreviewBitmap();

                                mTvBillSendBillMarkAdPaid.setText("Mark as paid");
                                DeletePaymentsTipDialog.dismiss();
                                // The cached PDFs are removed as well, so the next output shows no
                                // payments.
                                FileUtil.deleteFile(FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier()));
                                FileUtil.deleteFile(FileUtil.obtainExportPDFPath(mInvEst.getInvEstNo(), mInvEst.getBillUniqueIdentifier()));
                            }
                        });

                    }
                }).start();


            }
        });
    }

    /**
     * Sets the origin in InApp to "Create" and then opens the subscription screen; each caller
     * returns right after this call.
     */
    private void jumpToSub() {

        InApp.beforeJumpToNormalSubscribeActivity = "Create";
        startActivity(new Intent(this, NormalSubscribeActivity.class));
    }

    /**
     * Starts the message chain: shows the loading dialog and builds the message form of the
     * preview data. Then uploadLogo, uploadBillPhoto, uploadBillInfo, uploadJson and sentToMessage
     * run in turn, each step started from the previous one's success path. Upload failures dismiss
     * the dialog and show "Data error".
     */
    private void prepareData() {

        LoadingDialog.Loading(this);
        PreviewData previewData = InvoiceUtil.previewMessageData(this, mInvEst);
        uploadLogo(previewData, mInvEst);

    }


    /**
     * A null or empty logo path skips straight to the photos. Otherwise the logo is uploaded, and
     * its returned key with the storage host prefix replaces previewData.logo.
     */
    private void uploadLogo(PreviewData previewData, InvEst invEst) {
        //判断是否有logo
        if (invEst.getBusinessLogoPath() != null) {
            if (!"".equals(invEst.getBusinessLogoPath())) {
                //上传logo
                AwsUploadUtil.getInstance().upload(invEst.getBusinessLogoPath(), new UploadFileCallback() {
                    @Override
                    public void success(String url) {
                        previewData.logo = "https://s3.bills.example/" + url;

                        uploadBillPhoto(previewData, invEst);
                    }

                    @Override
                    public void fail() {
                        Log.i(TAG, "fail: -------------------------上传logo失败");
                        LoadingDialog.dismiss();
                        InApp.showToast("Data error");
                    }
                });
            } else {
                uploadBillPhoto(previewData, invEst);
            }

        } else {
            uploadBillPhoto(previewData, invEst);

        }
    }

    /**
     * Collects this bill's photos by matching identifiers across all stored BillPhoto rows. With
     * none it goes straight to uploadBillInfo; otherwise it starts the sequential upload at index
     * 0 with an empty attachment list.
     */
    private void uploadBillPhoto(PreviewData previewData, InvEst invEst) {

        List<PreviewData.Attaches> attachesList = new ArrayList<>();
        List<BillPhoto> billPhotoList = new ArrayList<>();
        List<BillPhoto> bill_photos = LitePal.findAll(BillPhoto.class);
        for (BillPhoto billPhoto : bill_photos) {
            if (billPhoto.getBillUniqueIdentifier().equals(invEst.getBillUniqueIdentifier())) {
                billPhotoList.add(billPhoto);
            }
        }

        if (billPhotoList.size() != 0) {
            //有照片
            uploadBillPhoto(previewData, attachesList, billPhotoList, 0, invEst);
        } else {
            try {
                uploadBillInfo(previewData, invEst);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "uploadBillPhoto: -------------------------------" + e.getMessage());
            }
        }


    }

    /**
     * Uploads one photo per call and recurses from the success callback, so uploads run one after
     * another and attachments keep the stored order. With three photos, index 0 succeeds and calls
     * 1, then 2. After 2 the next index, 3, equals the size, so the list goes into previewData and
     * uploadBillInfo runs.
     */
    private void uploadBillPhoto(PreviewData previewData, List<PreviewData.Attaches> attachesList, List<BillPhoto> billPhotoList, int position, InvEst invEst) {
        //上传照片
        PreviewData.Attaches attaches = new PreviewData.Attaches();
        AwsUploadUtil.getInstance().upload(billPhotoList.get(position).getPhotoPath(), new UploadFileCallback() {
            @Override
            public void success(String url) {
                // The attachment title comes from the photo's description and its text from the
                // additional detail. Its source is the uploaded key under the storage host.
                attaches.attachTit = billPhotoList.get(position).getDescription();
                attaches.attachDesc = billPhotoList.get(position).getAdditionalDetail();
                attaches.attachSrc = "https://s3.bills.example/" + url;
                attachesList.add(attaches);
                int index = position + 1;
                if (billPhotoList.size() > index) {
                    uploadBillPhoto(previewData, attachesList, billPhotoList, index, invEst);
                } else {
                    //attaches赋值给Json
                    previewData.attaches = attachesList;

                    try {
                        uploadBillInfo(previewData, invEst);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "success: -------------------------------" + e.getMessage());
                    }
                }
            }

            @Override
            public void fail() {
                Log.i(TAG, "fail: -----------------------------上传照片失败");
                LoadingDialog.dismiss();
                InApp.showToast("Data error");
            }
        });

    }

    /**
     * Wraps previewData with the bill identifier and a template code in InvoiceInfo or
     * EstimateInfo, depending on page type. It then serializes the wrapper with Gson and posts it.
     */
    private void uploadBillInfo(PreviewData previewData, InvEst invEst) throws Exception {
        if ("INVOICE".equals(invEst.getPageType())) {
            InvoiceInfo invoiceInfo = new InvoiceInfo();
            invoiceInfo.invoiceId = invEst.getBillUniqueIdentifier();
            // Template codes match those in loadWebView: TEMPLATE_2 gives "j", TEMPLATE_3 keeps
            // "k", and any other value gives "i".
            String template = "k";
            if (InApp.TEMPLATE_TYPE.equals("TEMPLATE_2")) {
                template = "j";
            } else if (!InApp.TEMPLATE_TYPE.equals("TEMPLATE_3")) {
                template = "i";
            }
            invoiceInfo.template = template;
            invoiceInfo.invoiceInfo = previewData;
            Gson gson = new Gson();
            String jsonData = gson.toJson(invoiceInfo);
            uploadJson(jsonData);

        } else {
            EstimateInfo estimateInfo = new EstimateInfo();
            estimateInfo.estimateId = invEst.getBillUniqueIdentifier();
            String template = "k";
            if (InApp.TEMPLATE_TYPE.equals("TEMPLATE_2")) {
                template = "j";
            } else if (!InApp.TEMPLATE_TYPE.equals("TEMPLATE_3")) {
                template = "i";
            }
            estimateInfo.template = template;
            estimateInfo.invoiceInfo = previewData;
            Gson gson = new Gson();
            String jsonData = gson.toJson(estimateInfo);
            uploadJson(jsonData);

        }
    }

    /**
     * Builds a Retrofit client on each call, reusing the OkHttp client from AwsUploadUtil, and
     * posts to the invoice or estimate endpoint chosen from mInvEst's page type.
     */
    private void uploadJson(String jsonData) {
        Log.i(TAG, "uploadJson: ---------------------------------------" + jsonData);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api2.bills.example:1992")
                .client(AwsUploadUtil.getInstance().createOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<UploadModel> call = null;
        if ("INVOICE".equals(mInvEst.getPageType())) {
            call = apiService.invoiceUpload(jsonData);
        } else {
            call = apiService.estimateUpload(jsonData);
        }

        // Retrofit on Android delivers these callbacks on the main thread, so the dialog dismissal
        // and the SMS activity start run there.
        call.enqueue(new Callback<UploadModel>() {
            @Override
            public void onResponse(Call<UploadModel> call, Response<UploadModel> response) {
                LoadingDialog.dismiss();
                Log.i(TAG, "onResponse: message: " + response.message());
                Log.i(TAG, "onResponse: code: " + response.code());
                Log.i(TAG, "onResponse: toString: " + response.toString());
                // The body is null for non-success HTTP codes. In that case, or when statusCode is
                // not 200, the dialog just closes, with no message and no SMS.
                UploadModel uploadModel = response.body();
                if (uploadModel != null) {
                    if (uploadModel.statusCode == 200) {
                        Log.i(TAG, "onResponse: -------------------------------------------------------" + uploadModel.statusCode);
                        Log.i(TAG, "onResponse: -------------------------------------------------------" + uploadModel.message);
                        sentToMessage();
                    }
                }
            }

            @Override
            public void onFailure(Call<UploadModel> call, Throwable t) {
                LoadingDialog.dismiss();
                InApp.showToast("Data error");
            }
        });

    }

    /**
     * Opens an SMS app addressed to the bill-to phone, with a link to the hosted bill page. The
     * link's type parameter is 1 for invoices and 2 otherwise, and its id is the identifier the
     * JSON was posted under.
     */
    private void sentToMessage() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + mInvEst.getBillToPhone()));
        String body = "INVOICE".equals(mInvEst.getPageType()) ? "https://s3.bills.example/page/p/index.html?type=1&id=" + mInvEst.getBillUniqueIdentifier() : "https://s3.bills.example/page/p/index.html?type=2&id=" + mInvEst.getBillUniqueIdentifier();
        intent.putExtra("sms_body", body);
        startActivity(intent);
    }


    /**
     * Renders previewData into a PDF at pdfPath and then runs the named operation. It configures
     * the web view and installs a client whose onPageFinished pushes the type, data, template and
     * language into the page through javascript: URLs. After one second it converts the view with
     * H52PdfTask and dispatches on operation.
     */
    private void loadWebView(PreviewData previewData, String pdfPath, String operation) {

        LoadingDialog.Loading(this);

        WebSettings webSettings = mCwvH5.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//设置支持缩放
        webSettings.setDisplayZoomControls(false);//不显示webView缩放按钮
        webSettings.setLoadsImagesAutomatically(true);//打开网页时自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Bypassing the cache makes each render load the page fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);

        // A new client replaces the previous one on each call, so only the latest operation's
        // callback runs when the page finishes.
        mCwvH5.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //先设置类型，然后传送数据
                String type = "ESTIMATE".equals(mInvEst.getPageType()) ? "2" : "1";
                mCwvH5.loadUrl(String.format("javascript:%s(\"%s\")", "app.setType", type));
                try {
                    Gson gson = new Gson();
                    String previewJson = gson.toJson(previewData);
                    // Passing the JSONObject makes the argument a JavaScript object literal rather
                    // than a quoted string, so the page receives structured data.
                    JSONObject json = new JSONObject(previewJson);
                    mCwvH5.loadUrl(String.format("javascript:%s(%s)", "app.preView", json));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String template = InApp.TEMPLATE_TYPE.equals("TEMPLATE_2") ? "j" : InApp.TEMPLATE_TYPE.equals("TEMPLATE_3") ? "k" : "i";
                mCwvH5.loadUrl(String.format("javascript:%s(\"%s\")", "app.setTemplate", template));
                mCwvH5.loadUrl(String.format("javascript:%s(\"%s\")", "app.setLang", "en"));
                // The fixed one-second delay gives the page time to apply these calls before the
                // view is converted; the write callback then closes the loading dialog.
                mCwvH5.postDelayed(() -> {
                    new H52PdfTask().webViewToPdf(mCwvH5, pdfPath, new H52PdfCallback() {
                        @Override
                        public void onWriteFinished() {
                            LoadingDialog.dismiss();
                            if ("export".equals(operation)) {
                                exportPdf(pdfPath);
                            } else if ("print".equals(operation)) {
                                printPdf(pdfPath);
                            } else if ("send".equals(operation)) {
                                sendPdf(pdfPath);
                            } else {
                                // Any operation other than export, print or send, including
                                // "share", ends in sharePdf.
                                sharePdf(pdfPath);
                            }
                        }
                    });
                }, 1 * 1000L);

            }
        });
        // The client is installed before loading, so its onPageFinished handles this load of the
        // bundled asset page.
        mCwvH5.loadUrl("file:///android_asset/dist/index.html");


    }


    /**
     * Hands the file to the system print dialog through PrintPDFAdapter under the job name
     * "Invoice", for estimates as well.
     */
    final void printPdf(String pdfPath) {
        PrintManager manager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        manager.print("Invoice", new PrintPDFAdapter(pdfPath), null);
    }


    /**
     * Opens the PDF in a viewer using a URI from FileUtil. From Android N the intent also grants
     * read access to that URI so the viewer can open it.
     */
    final void exportPdf(String path) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        target.setDataAndType(FileUtil.obtainUriByPath(this, path), "application/pdf");
        startActivity(target);
    }

    final void sharePdf(String path) {
        //分享PDF
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path)));
        shareIntent.setType("*/*");
        startActivity(Intent.createChooser(shareIntent, ""));

    }

    /**
     * Emails the PDF as an attachment addressed to the bill-to email, through a chooser; it uses
     * the same ".provider" authority as sharePdf.
     */
    final void sendPdf(String path) {
        //发送带有pdf的邮件
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:" + mInvEst.getBillToEmail()));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mInvEst.getBillToEmail()});
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path)));
        intent.setType("application/pdf");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, ""));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bill_send;
    }

    /**
     * Resets the template selection to TEMPLATE_1 and clears InvoiceUtil's bill state when this
     * screen is destroyed, so later screens do not keep this bill's template.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        InApp.TEMPLATE_TYPE = "TEMPLATE_1";
        InvoiceUtil.billSendActivityClear();

    }
}
