/*
 * Lets the user pick several invoices or estimates from a list and either share them as PDF files
 * or delete them with their related records and files. Selection lives in the isSelected and
 * isEdit flags on each InvEst in the list, and onDestroy sets both back to false. Sharing walks
 * shareBills by shareIndex. addPdfPath reuses a saved PDF when one exists, or else renders the
 * bill in the hidden web view and turns it into a PDF, and it repeats until pdfPathList has one
 * path per bill; sharePdf then sends them all. The onStop and onStart flags detect the return from
 * the share chooser.
 */
package invoice.alsfox.invoicefromphone.ui.activities.billEdit;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.permissionx.guolindev.PermissionX;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.BillsAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.DeleteBillsCallback;
import invoice.alsfox.invoicefromphone.callback.H52PdfCallback;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.model.PreviewData;
import invoice.alsfox.invoicefromphone.ui.dialogs.DeleteBillsTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.GiveOpinionStatusDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.LoadingDialog;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.FileUtil;
import invoice.alsfox.invoicefromphone.utils.H52PdfTask;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;
import invoice.alsfox.invoicefromphone.weight.CustomWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

public class BillsEditActivity extends BaseActivity {

    private final static String TAG = "BillsEditActivity";
    private ConstraintLayout mClBillsEditTop;
    private RelativeLayout mRlBillsEditTop;
    private TextView mTvBillsEditTitle;
    private TextView mTvBillsEditDone;
    private RecyclerView mRvBillsEditList;
    private LinearLayout mLlBillsEditBottomMenu;
    private LinearLayout mLlBillsEditShare;
    private LinearLayout mLlBillsEditDelete;
    private List<InvEst> bills;
    private BillsAdapter billsAdapter;
    /**
     * Set only after the storage permissions are granted and a share has started; together with
     * isShare it marks the return from the chooser.
     */
    private boolean isShareButtonClicked = false;
    CustomWebView mCwvH5;
    /**
     * pdfPathList, shareBills and shareIndex are shared by addPdfPath, the web view's
     * page-finished callback and sharePdf. Paths are added in the same order as shareBills, and
     * shareIndex always points at the next bill to produce.
     */
    List<String> pdfPathList;
    List<InvEst> shareBills;
    int shareIndex;

    @Override
    protected void initView() {
        mClBillsEditTop = findViewById(R.id.cl_bills_edit_top);
        // Pads the root by the status bar and navigation bar heights that BaseActivity provides.
        mClBillsEditTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlBillsEditTop = findViewById(R.id.rl_bills_edit_top);
        mTvBillsEditTitle = findViewById(R.id.tv_bills_edit_title);
        mTvBillsEditDone = findViewById(R.id.tv_bills_edit_done);
        mRvBillsEditList = findViewById(R.id.rv_bills_edit_list);
        mLlBillsEditBottomMenu = findViewById(R.id.ll_bills_edit_bottom_menu);
        mLlBillsEditShare = findViewById(R.id.ll_bills_edit_share);
        mLlBillsEditDelete = findViewById(R.id.ll_bills_edit_delete);
        mCwvH5 = findViewById(R.id.cwv_h5);
        initData();
    }

    private void initData() {
        // Any EDIT_TYPE other than "INVOICE" loads the estimates list.
        if (InApp.EDIT_TYPE.equals("INVOICE")) {
            bills = InvoiceUtil.obtainInvoiceBills();
            mTvBillsEditTitle.setText("Invoice");
        } else {
            bills = InvoiceUtil.obtainEstimatesBills();
            mTvBillsEditTitle.setText("Estimates");
        }
        for (InvEst bill : bills) {
            bill.isEdit = true;
            bill.isSelected = false;
        }
        billsAdapter = new BillsAdapter(bills);
        mRvBillsEditList.setAdapter(billsAdapter);
        // Each tap toggles one bill, then counts every selected bill so the bottom menu shows only
        // while at least one is selected. For example, selecting one bill shows it (count 1), and
        // tapping that bill again hides it (count 0).
        billsAdapter.setOnItemClickListener((adapter, view, position) -> {
            InvEst inv = billsAdapter.getData().get(position);
            inv.isSelected = !inv.isSelected;
            billsAdapter.notifyItemChanged(position);
            int count = 0;
            for (InvEst bill : billsAdapter.getData()) {
                if (bill.isSelected) {
                    count++;
                }
            }
            if (count == 0) {
                mLlBillsEditBottomMenu.setVisibility(View.GONE);
            } else {
                mLlBillsEditBottomMenu.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Like a tap, this hides the menu when no bill is selected. It is used after a delete, which
     * leaves none selected.
     */
    private void setMenuStatus() {
        if (billsAdapter == null) {
            return;
        }
        int count = 0;
        for (InvEst bill : billsAdapter.getData()) {
            if (bill.isSelected) {
                count++;
            }
        }
        if (count == 0) {
            mLlBillsEditBottomMenu.setVisibility(View.GONE);
        } else {
            mLlBillsEditBottomMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set in onStop only while a share is in progress, so onStart sees both flags true only when
     * the activity comes back after being stopped during a share.
     */
    private boolean isShare = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (isShareButtonClicked && isShare) {
            if (billsAdapter != null) {
                for (InvEst bill : billsAdapter.getData()) {
                    bill.isSelected = false;
                }
                billsAdapter.notifyDataSetChanged();
            }
            // Returning from the share chooser: ask for feedback at most once every ten minutes
            Long time = (Long) SpUtil.get(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis() - 700000L);
            long currentTimeMillis = System.currentTimeMillis();
            // The threshold is 1000 * 60 * 10 = 600000 ms. When no time is stored, the default of
            // now minus 700000 ms gives a difference of about 700000, so the dialog shows on the
            // first return and the current time is stored.
            if (currentTimeMillis - time > (1000 * 60 * 10)) {
                SpUtil.put(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis());
                GiveOpinionStatusDialog.show(this);
            }
        }
        // Both flags are cleared on every onStart, so a later restart without a new share does not
        // clear the selection or show the dialog.
        isShareButtonClicked = false;
        isShare = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isShareButtonClicked) {
            isShare = true;
        }
    }

    @Override
    protected void initClick() {
        mTvBillsEditDone.setOnClickListener(v -> finish());
        mLlBillsEditShare.setOnClickListener(v -> {
            // Nothing happens unless both storage permissions are granted.
            PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (!allGranted) {
                            return;
                        }
                        isShareButtonClicked = true;
                        // New lists on each share, so paths from an earlier share are not reused.
                        pdfPathList = new ArrayList<>();
                        shareBills = new ArrayList<>();
                        if (billsAdapter != null) {
                            for (InvEst bill : billsAdapter.getData()) {
                                if (bill.isSelected) {
                                    shareBills.add(bill);
                                }
                            }
                        }
                        shareIndex = 0;
                        // With no bill selected, neither the loading dialog nor the PDF work
                        // starts. Once started, the loading dialog stays up until sharePdf
                        // dismisses it.
                        if (shareBills.size() > 0) {
                            LoadingDialog.Loading(this);
                            addPdfPath();
                        }
                    });
        });
        mLlBillsEditDelete.setOnClickListener(v -> {
            deleteBill();
        });
    }

    /**
     * Needs shareIndex < shareBills.size(). A saved PDF is added at once and the next bill follows
     * straight away; a missing one starts an asynchronous render, and that render's callback
     * continues the loop. For example, with three bills where only the first two have saved PDFs,
     * two bills are added at once, the third is rendered, and its callback finds 3 == 3 and calls
     * sharePdf.
     */
    final void addPdfPath() {
        final String pdfPath = FileUtil.obtainBillPDFPath(shareBills.get(shareIndex).getBillUniqueIdentifier());
        if (FileUtil.exist(pdfPath)) {
            pdfPathList.add(pdfPath);
            shareIndex++;
            if (pdfPathList.size() == shareBills.size()) {
                sharePdf();
            } else {
                addPdfPath();
            }
        } else {
            PreviewData previewData = InvoiceUtil.initPreviewData(this, shareBills.get(shareIndex));
            loadWebView(previewData, pdfPath);
        }
    }

    /**
     * Runs once for each bill that has no saved PDF. A new WebViewClient replaces the previous
     * one, so the callback uses this bill's previewData and pdfPath.
     */
    private void loadWebView(PreviewData previewData, final String pdfPath) {
        WebSettings settings = mCwvH5.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        mCwvH5.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                final String type;
                // Maps the page type to the code passed to app.setType: "ESTIMATE" gives "2", and
                // any other value gives "1".
                if ("ESTIMATE".equals(shareBills.get(shareIndex).getPageType())) {
                    type = "2";
                } else {
                    type = "1";
                }
                // Calls into the bundled page in this order: setType, then preView with the bill
                // converted to JSON through Gson, then setTemplate and setLang. If the JSON
                // conversion throws, the exception is printed and the later calls still run.
                mCwvH5.loadUrl(String.format("javascript:%s(\"%s\")", "app.setType", type));
                try {
                    String jsonStr = new Gson().toJson(previewData);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    mCwvH5.loadUrl(String.format("javascript:%s(%s)", "app.preView", jsonObject));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String template;
                // Unknown TEMPLATE_TYPE values fall back to template "i".
                if (InApp.TEMPLATE_TYPE.equals("TEMPLATE_2")) {
                    template = "j";
                } else if (InApp.TEMPLATE_TYPE.equals("TEMPLATE_3")) {
                    template = "k";
                } else {
                    template = "i";
                }
                mCwvH5.loadUrl(String.format("javascript:%s(\"%s\")", "app.setTemplate", template));
                mCwvH5.loadUrl(String.format("javascript:%s(\"%s\")", "app.setLang", "en"));
                // Waits 1000 ms before writing the web view to pdfPath. When the write finishes,
                // the loop continues in the same way as the saved-PDF branch of addPdfPath.
                mCwvH5.postDelayed(() -> new H52PdfTask().webViewToPdf(mCwvH5, pdfPath, new H52PdfCallback() {
                    @Override
                    public void onWriteFinished() {
                        pdfPathList.add(pdfPath);
                        shareIndex++;
                        if (pdfPathList.size() == shareBills.size()) {
                            sharePdf();
                        } else {
                            addPdfPath();
                        }
                    }
                }), 1000);
            }
        });
        // Loading the bundled page triggers onPageFinished above, which fills it with this bill's
        // data.
        mCwvH5.loadUrl("file:///android_asset/dist/index.html");
    }

    final void sharePdf() {
        LoadingDialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> arrayList = new ArrayList<>();
        for (String path : pdfPathList) {
            Log.i(TAG, "sharePdf: --------------------------------" + path);
            Uri pdfUri = FileProvider.getUriForFile(BillsEditActivity.this,
                    getPackageName() + ".provider",
                    new File(path));
            arrayList.add(pdfUri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Collects the selected bills and returns early if there are none. Only the dialog callback
     * deletes anything, so cancelling the dialog leaves everything unchanged.
     */
    private void deleteBill() {
        final List<InvEst> deleteBills = new ArrayList<>();
        if (billsAdapter != null) {
            for (InvEst bill : billsAdapter.getData()) {
                if (bill.isSelected) {
                    deleteBills.add(bill);
                }
            }
        }
        if (deleteBills.size() == 0) {
            return;
        }
        DeleteBillsTipDialog.show(this, deleteBills.size());
        DeleteBillsTipDialog.setDeleteBillsCallback(new DeleteBillsCallback() {
            @Override
            public void deleteBills() {
                for (InvEst bill : deleteBills) {
                    // For each bill, removes its items, payments, photos (both file and row),
                    // saved PDF and exported PDF, then the bill row itself and its list entry. All
                    // of these are matched by billUniqueIdentifier.
                    LitePal.deleteAll(ItemInBill.class, "billUniqueIdentifier=?", bill.getBillUniqueIdentifier());
                    LitePal.deleteAll(Payment.class, "billUniqueIdentifier=?", bill.getBillUniqueIdentifier());
                    // Loads every BillPhoto row and filters by identifier in memory, once per
                    // deleted bill.
                    List<BillPhoto> billPhotos = LitePal.findAll(BillPhoto.class);
                    for (BillPhoto billPhoto : billPhotos) {
                        if (billPhoto.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                            BitmapUtil.deleteFile(billPhoto.getPhotoPath());
                            billPhoto.delete();
                        }
                    }
                    FileUtil.deleteFile(FileUtil.obtainBillPDFPath(bill.getBillUniqueIdentifier()));
                    FileUtil.deleteFile(FileUtil.obtainExportPDFPath(bill.getInvEstNo(), bill.getBillUniqueIdentifier()));
                    bill.delete();
                    billsAdapter.remove(bill);
                }
                setMenuStatus();
                DeleteBillsTipDialog.dismiss();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bill_edit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the edit and selection flags on every bill this screen loaded.
        if (bills != null) {
            for (InvEst bill : bills) {
                bill.isEdit = false;
                bill.isSelected = false;
            }
        }
    }

}
