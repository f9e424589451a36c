/*
 * Drives the one screen that creates or edits a single invoice or estimate. It has an edit pane of
 * tappable sections and a read-only preview pane, and both show the same bill object taken from
 * InvoiceUtil in initData. initData fills both panes, then loads items, payments and photos one
 * after another on an IO thread; each load's completion on the main thread starts the next, so
 * totals are computed only once payments exist. Each section opens another activity and registers
 * a static callback that redraws that section and appends to dataChangeList. Saving writes items,
 * photos and the bill with update-then-save calls, removes queued deletions, then opens
 * BillSendActivity or finishes; InApp flags steer estimate-to-invoice conversion, and onDestroy
 * resets two of them.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.BillItemAdapter;
import invoice.alsfox.invoicefromphone.adapter.BillPhotoEditAdapter;
import invoice.alsfox.invoicefromphone.adapter.BillPhotoPreviewAdapter;
import invoice.alsfox.invoicefromphone.adapter.ItemPreviewTableAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddBillPhotoCallback;
import invoice.alsfox.invoicefromphone.callback.AddClientCallback;
import invoice.alsfox.invoicefromphone.callback.AddPaymentsCallback;
import invoice.alsfox.invoicefromphone.callback.AddSignatureCallback;
import invoice.alsfox.invoicefromphone.callback.AddStatusCallback;
import invoice.alsfox.invoicefromphone.callback.BillDataChangeTipCallback;
import invoice.alsfox.invoicefromphone.callback.DeleteBillItemCallback;
import invoice.alsfox.invoicefromphone.callback.DiscountAddCallback;
import invoice.alsfox.invoicefromphone.callback.InfoEditCallback;
import invoice.alsfox.invoicefromphone.callback.PhotoCallback;
import invoice.alsfox.invoicefromphone.callback.TaxAddCallback;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.event.ChangeFragmentEvent;
import invoice.alsfox.invoicefromphone.ui.activities.clients.AddClientActivity;
import invoice.alsfox.invoicefromphone.ui.activities.discount.DiscountActivity;
import invoice.alsfox.invoicefromphone.ui.activities.items.AddItemActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentInstructionsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.payments.PaymentsActivity;
import invoice.alsfox.invoicefromphone.ui.activities.photo.PhotoDescriptionActivity;
import invoice.alsfox.invoicefromphone.ui.activities.send.BillSendActivity;
import invoice.alsfox.invoicefromphone.ui.activities.signature.SignatureActivity;
import invoice.alsfox.invoicefromphone.ui.activities.status.StatusActivity;
import invoice.alsfox.invoicefromphone.ui.activities.tax.TaxActivity;
import invoice.alsfox.invoicefromphone.ui.dialogs.AddOrEditPhotoDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.BillDataChangeTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.GiveOpinionStatusDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.InvalidTipDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.LoadingDialog;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.CalculateUtil;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.FileUtil;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the bill as mInvEst, with its item, payment and photo lists, in fields that the loaders,
 * the section callbacks and saveBill all read and replace. The totals and balance on screen are
 * recomputed from these fields and are not read back from the views.
 */
public class CreateInvoiceEstimateActivity extends BaseActivity{
    private static final String TAG = "CreateInvoiceEstimate";
    private ConstraintLayout mClCreateInvoiceEstimateTop;
    private RelativeLayout mRlCreateInvoiceEstimateTop;
    private ImageView mIvCreateInvoiceEstimateBack,mIvCreateInvoiceEstimateEditAddClientPlus,mIvCreateInvoiceEstimateEditAddClient,mIvCreateInvoiceEstimateEditDueDetails,
            mIvCreateInvoiceEstimateEditBusinessInfo,mIvCreateInvoiceEstimateAddItems,mIvCreateInvoiceEstimateEditDiscount,mIvCreateInvoiceEstimateEditTax,
            mIvCreateInvoiceEstimatePayments,mIvCreateInvoiceEstimateEditPaymentsInstructions,mIvCreateInvoiceEstimateEditSignature,
            mIvCreateInvoiceEstimatePreviewSingature;
    private TextView mTvCreateInvoiceEstimateEdit,mTvCreateInvoiceEstimatePreview,mTvCreateInvoiceEstimateEditNumber,mTvCreateInvoiceEstimateEditCreateTime,
            mTvCreateInvoiceEstimateEditDueTime,mTvCreateInvoiceEstimateEditDueOn,mTvCreateInvoiceEstimateEditAddClientName,mTvCreateInvoiceEstimateEditDiscount,
            mTvCreateInvoiceEstimateEditTax,mTvCreateInvoiceEstimateBalanceDuePrice,mTvCreateInvoiceEstimateEditTotalPrice,mTvCreateInvoiceEstimateSubtotal,
            mTvCreateInvoiceEstimateSubtotalPrice,mTvCreateInvoiceEstimateNotes,mTvCreateInvoiceEstimateEditMoney,
            mTvCreateInvoiceEstimatePreviewCreateDate,mTvCreateInvoiceEstimatePreviewBusinessAddress,
            mTvCreateInvoiceEstimatePreviewSubtotalPrice,
            mTvCreateInvoiceEstimatePreviewDiscount,mTvCreateInvoiceEstimatePreviewDiscountPrice,
            mTvCreateInvoiceEstimatePreviewTaxName,mTvCreateInvoiceEstimatePreviewTaxPrice,
            mTvCreateInvoiceEstimatePreviewTotalPrice,
            mTvCreateInvoiceEstimatePreviewBalanceDue,
            mTvCreateInvoiceEstimatePreviewBusinessTitle,mTvCreateInvoiceEstimatePreviewBusinessNumber,mTvCreateInvoiceEstimatePageType,
            mTvCreateEstimateEditStatusText, mTvCreateInvoiceEstimatePreviewSignDate;
    private NestedScrollView mNsvCreateInvoiceEstimateEdit,mNsvCreateInvoiceEstimatePreview;
    private RecyclerView mRvCreateInvoiceEstimateAddItems,mRvCreateInvoiceEstimateEditAddPhoto,mRvCreateInvoiceEstimatePreviewBill,mRvCreateInvoiceEstimatePhotoDisplay;
    private EditText mEtCreateInvoiceEstimateEditNotes;
    /**
     * The drawable on this button shows whether saving makes sense. It switches to the clickable
     * icon when a client or an item is added, and to the unclickable one when both are gone. The
     * click handler checks the bill itself, not the icon.
     */
    ImageView mIvCreateInvoiceEstimateEditSave;
    private LinearLayout mLlCreateInvoiceEditPaymentsBalanceDue,mLlCreateInvoiceEstimateEditDate;
    private RelativeLayout mRlCreateInvoiceEstimateEditPaymentsInstruction, mRlCreateInvoiceEstimateEditAddPhoto, mRlCreateEstimateEditStatus;

    private TextView mTvCreateInvoiceEstimateEditBillTo;

    private TextView mTvCreateInvoiceEstimatePreviewBillTo;

    private LinearLayout mLlCreateInvoiceEstimatePreviewPaymentInstructions;

    /**
     * Filled on an IO thread in setItemsInfo and read afterwards on the main thread. It stays null
     * until that load finishes, so code that can run earlier, such as the client-removal handler
     * and saveBill, checks for null before using it.
     */
    private List<ItemInBill> mBillItemList;

    /**
     * Loaded in getPayments and reloaded by the payments callback. setPaymentBalanceDue calls
     * size() on it with no null check, so it must be loaded before setTotal runs. The load chain
     * arranges this by loading payments before the item adapter is built.
     */
    private List<Payment> paymentList;

    /**
     * Built by setBillItemsAdapter. While it is null, both save checks treat the bill as having no
     * items, which happens when the bill was loaded with an empty item list.
     */
    BillItemAdapter billItemAdapter;

    /**
     * The bill total as text, starting at "0.00". setTotal replaces it and writes the same value
     * into mInvEst. setPaymentBalanceDue subtracts payments from it, and the payments click
     * handler passes it to InvoiceUtil.setTotal.
     */
    private String total = "0.00";

    /**
     * Currency prefix read once in initData and used by setTax and setBillItemEmpty. setTotal and
     * some callbacks read InvoiceUtil.getCurrency() again instead.
     */
    private String currency;

    /**
     * Blocks a second save while one is running. It is cleared again only on the two paths that
     * reject a bill with no client and no items. A save that goes ahead ends by finishing the
     * activity.
     */
    private boolean sthInProcess = false;

    // Set when the bill was started from a client, so that the save tells the client screens.
    private boolean billFromClients = false;

    /**
     * Photos of the bill, loaded in getBillPhotos and added to by photoCallback. Both photo
     * adapters are given this same list, and photoCallback appends to it and then notifies both
     * adapters.
     */
    private List<BillPhoto> mBillPhotoList;

    private RelativeLayout mRlCreateInvoiceEstimateEditBusinessInfo;
    private TextView mTvCreateInvoiceEstimateEditBusinessInfoName;

    private RelativeLayout mRlCreateInvoiceEstimateEditBillTo;

    private LinearLayout mLlCreateInvoiceEstimatePreviewSignatureInfo;
    private RelativeLayout mRlCreateInvoiceEstimateEditAddItems;
    private RelativeLayout mRlCreateInvoiceEstimateEditDiscount;
    /**
     * Both photo adapters stay null until setBillPhotoAdapter runs. photoCallback builds them when
     * either one is still null.
     */
    BillPhotoEditAdapter billPhotoEditAdapter;
    BillPhotoPreviewAdapter billPhotoPreviewAdapter;
    private RelativeLayout mRlCreateInvoiceEstimateEditTax;
    private RelativeLayout mRlCreateInvoiceEstimateEditPayments;
    private RelativeLayout mRlCreateInvoiceEstimateEditSignature;
    private LinearLayout mLlCreateInvoiceEstimatePreviewPaid;
    private LinearLayout mLlCreateInvoiceEstimatePreviewBalanceDue;
    private View mVCreateInvoiceEstimatePreviewPaidBalanceLine;
    private TextView mTvCreateInvoiceEstimatePreviewPaidPrice;
    /**
     * Used only as a flag: any entry means something was edited, and dataChangeTip checks size() >
     * 0 to choose between the save-or-discard dialog and leaving at once. The shown code only adds
     * entries and never removes them.
     */
    List<Boolean> dataChangeList = new ArrayList<>();
    /**
     * Snapshot taken in initData only when the screen was reached from the send screen. The
     * discard path hands it to InvoiceUtil.restoreBillData together with the edited bill.
     * Otherwise it stays null.
     */
    private InvEst billClone;
    /**
     * Preview table adapter. setBillItemEmpty replaces it with one holding a blank row,
     * setBillItemsAdapter reuses it if present, and the delete handler gives it a placeholder row
     * when it empties.
     */
    ItemPreviewTableAdapter itemPreviewTableAdapter;
    private TextView mTvCreateInvoiceEstimatePreviewBusinessInfo;
    private TextView mTvCreateInvoiceEstimatePreviewBusinessMobile;
    private TextView mTvCreateInvoiceEstimatePreviewBusinessEmail;
    private TextView mTvCreateInvoiceEstimatePreviewBillToName;
    private TextView mTvCreateInvoiceEstimatePreviewBillToPhone;
    private TextView mTvCreateInvoiceEstimatePreviewBillToEmail;
    private TextView mTvCreateInvoiceEstimatePreviewBillToAddress;
    private TextView mTvCreateInvoiceEstimatePreviewPaypal;
    private TextView mTvCreateInvoiceEstimatePreviewPaypalTitle;
    private TextView mTvCreateInvoiceEstimatePreviewBankTransfer;
    private TextView mTvCreateInvoiceEstimatePreviewBankTransferTitle;
    private TextView mTvCreateInvoiceEstimatePreviewBillTableDiscount;
    private TextView mTvCreateInvoiceEstimatePreviewBillTableTax;
    private LinearLayout mLlCreateInvoiceEstimatePreviewDiscount;
    private LinearLayout mLlCreateInvoiceEstimatePreviewTax;
    private ShapeableImageView mSivCreateInvoiceEstimatePreviewBusinessLogo;
    private TextView mTvCreateInvoiceEstimatePreviewDueDate;
    /**
     * Fallback bill number from InvoiceUtil.getBillNo(). initData replaces it with the bill's own
     * number when one exists, and setTopInfo shows it when the bill's number is empty.
     */
    private String invEstNo;
    /**
     * The bill being edited, taken from InvoiceUtil in initData. When it is null, initData stops
     * early and the click handlers that touch the bill return at once. saveBill replaces it with
     * the converted invoice object during conversion.
     */
    InvEst mInvEst;

    @Override
    protected int getLayout() {
        return R.layout.activity_create_invoice_estimate;
    }

    /**
     * Binds every view of both panes, then calls initData as its last step.
     */
    @Override
    protected void initView() {
        // 顶部header适配状态栏和导航栏高度
        mClCreateInvoiceEstimateTop = findViewById(R.id.cl_create_invoice_estimate_top);
        mClCreateInvoiceEstimateTop.setPadding(0,statusBarHeight,0,navigationBarHeight);
        // 设置状态栏和导航栏的黑色模式
        enableDarkBar(true,false);
        // 顶部header布局
        mRlCreateInvoiceEstimateTop = findViewById(R.id.rl_create_invoice_estimate_top);
        // 返回按钮
        mIvCreateInvoiceEstimateBack = findViewById(R.id.iv_create_invoice_estimate_back);
        // edit按钮
        mTvCreateInvoiceEstimateEdit = findViewById(R.id.tv_create_invoice_estimate_edit);
        // preview按钮
        mTvCreateInvoiceEstimatePreview = findViewById(R.id.tv_create_invoice_estimate_preview);
        // edit界面
        mNsvCreateInvoiceEstimateEdit = findViewById(R.id.sv_create_invoice_estimate_edit);
        // 其中的number
        mTvCreateInvoiceEstimateEditNumber = findViewById(R.id.tv_create_invoice_estimate_edit_number);
        // due on
        mTvCreateInvoiceEstimateEditDueOn = findViewById(R.id.tv_create_invoice_estimate_edit_due_on);
        // money
        mTvCreateInvoiceEstimateEditMoney = findViewById(R.id.tv_create_invoice_estimate_edit_money);
        // create time
        mTvCreateInvoiceEstimateEditCreateTime = findViewById(R.id.tv_create_invoice_estimate_edit_create_time);
        // due time
        mTvCreateInvoiceEstimateEditDueTime = findViewById(R.id.tv_create_invoice_estimate_edit_due_time);
        // due details
        mIvCreateInvoiceEstimateEditDueDetails = findViewById(R.id.iv_create_invoice_estimate_edit_due_details);
        // business info中的name
        mTvCreateInvoiceEstimateEditBusinessInfoName = findViewById(R.id.tv_create_invoice_estimate_edit_business_info_name);
        // business info
        mIvCreateInvoiceEstimateEditBusinessInfo = findViewById(R.id.iv_create_invoice_estimate_edit_business_info);
        // bill to
        mTvCreateInvoiceEstimateEditBillTo = findViewById(R.id.tv_create_invoice_estimate_edit_bill_to);
        // add client
        mIvCreateInvoiceEstimateEditAddClient = findViewById(R.id.iv_create_invoice_estimate_edit_add_client);
        // add client plus
        mIvCreateInvoiceEstimateEditAddClientPlus = findViewById(R.id.iv_create_invoice_estimate_edit_add_client_plus);
        // add client name
        mTvCreateInvoiceEstimateEditAddClientName = findViewById(R.id.tv_create_invoice_estimate_edit_add_client_name);
        // add items
        mIvCreateInvoiceEstimateAddItems = findViewById(R.id.iv_create_invoice_estimate_add_items);
        // items的列表
        mRvCreateInvoiceEstimateAddItems = findViewById(R.id.rv_create_invoice_estimate_add_items);
        // subtotal
        mTvCreateInvoiceEstimateSubtotal = findViewById(R.id.tv_create_invoice_estimate_subtotal);
        // subtotal price
        mTvCreateInvoiceEstimateSubtotalPrice = findViewById(R.id.tv_create_invoice_estimate_subtotal_price);
        // discount
        mTvCreateInvoiceEstimateEditDiscount = findViewById(R.id.tv_create_invoice_estimate_edit_discount);
        // discount跳转按钮
        mIvCreateInvoiceEstimateEditDiscount = findViewById(R.id.iv_create_invoice_estimate_edit_discount);
        // tax
        mTvCreateInvoiceEstimateEditTax = findViewById(R.id.tv_create_invoice_estimate_edit_tax);
        // tax跳转按钮
        mIvCreateInvoiceEstimateEditTax = findViewById(R.id.iv_create_invoice_estimate_edit_tax);
        // total
        mTvCreateInvoiceEstimateEditTotalPrice = findViewById(R.id.tv_create_invoice_estimate_edit_total_price);
        // payments的跳转按钮
        mIvCreateInvoiceEstimatePayments = findViewById(R.id.iv_create_invoice_estimate_payments);
        // balance due price
        mTvCreateInvoiceEstimateBalanceDuePrice = findViewById(R.id.tv_create_invoice_estimate_balance_due_price);
        // payments instructions的跳转按钮
        mIvCreateInvoiceEstimateEditPaymentsInstructions = findViewById(R.id.iv_create_invoice_estimate_edit_payments_instructions);
        // signature的跳转按钮
        mIvCreateInvoiceEstimateEditSignature = findViewById(R.id.iv_create_invoice_estimate_edit_signature);
        // add photo
        mRlCreateInvoiceEstimateEditAddPhoto = findViewById(R.id.rl_create_invoice_estimate_edit_add_photo);
        // 列表展示已添加的photo
        mRvCreateInvoiceEstimateEditAddPhoto = findViewById(R.id.rv_create_invoice_estimate_edit_add_photo);
        // 输入框
        mEtCreateInvoiceEstimateEditNotes = findViewById(R.id.et_create_invoice_estimate_edit_notes);
        // 保存按钮
        mIvCreateInvoiceEstimateEditSave = findViewById(R.id.iv_create_invoice_estimate_edit_save);
        // balance due
        mLlCreateInvoiceEditPaymentsBalanceDue = findViewById(R.id.ll_create_invoce_edit_payments_balance_due);
        // date edit
        mLlCreateInvoiceEstimateEditDate = findViewById(R.id.ll_create_invoice_estimate_edit_date);
        // business edit
        mRlCreateInvoiceEstimateEditBusinessInfo = findViewById(R.id.rl_create_invoice_estimate_edit_business_info);
        // bill to edit
        mRlCreateInvoiceEstimateEditBillTo = findViewById(R.id.rl_create_invoice_estimate_edit_bill_to);
        // item edit
        mRlCreateInvoiceEstimateEditAddItems = findViewById(R.id.rl_create_invoice_estimate_edit_add_items);
        // discout edit
        mRlCreateInvoiceEstimateEditDiscount = findViewById(R.id.rl_create_invoice_estimate_edit_discount);
        // tax edit
        mRlCreateInvoiceEstimateEditTax = findViewById(R.id.rl_create_invoice_estimate_edit_tax);
        // payments edit
        mRlCreateInvoiceEstimateEditPayments = findViewById(R.id.rl_create_invoice_estimate_edit_payments);
        // payments instruction edit
        mRlCreateInvoiceEstimateEditPaymentsInstruction = findViewById(R.id.rl_create_invoice_estimate_edit_payments_instruction);
        // signature edit
        mRlCreateInvoiceEstimateEditSignature = findViewById(R.id.rl_create_invoice_estimate_edit_signature);
        // 更改的状态显示
        mRlCreateEstimateEditStatus = findViewById(R.id.rl_create_estimate_edit_status);
        // The text inside the status row. setStatus hides it when the bill has no status value.
        mTvCreateEstimateEditStatusText = findViewById(R.id.tv_create_estimate_edit_status_text);
        // preview界面
        mNsvCreateInvoiceEstimatePreview = findViewById(R.id.sv_create_invoice_estimate_preview);
        // business logo
        mSivCreateInvoiceEstimatePreviewBusinessLogo = findViewById(R.id.siv_create_invoice_estimate_preview_business_logo);
        // business标题
        mTvCreateInvoiceEstimatePreviewBusinessTitle = findViewById(R.id.tv_create_invoice_estimate_preview_business_title);
        // 订单号
        mTvCreateInvoiceEstimatePreviewBusinessNumber = findViewById(R.id.tv_create_invoice_estimate_preview_business_number);
        // 页面类型
        mTvCreateInvoiceEstimatePageType = findViewById(R.id.tv_create_invoice_estimate_page_type);
        // date
        mTvCreateInvoiceEstimatePreviewCreateDate = findViewById(R.id.tv_create_invoice_estimate_preview_create_date);
        // due date
        mTvCreateInvoiceEstimatePreviewDueDate = findViewById(R.id.tv_create_invoice_estimate_preview_due_date);
        // business的name
        mTvCreateInvoiceEstimatePreviewBusinessInfo = findViewById(R.id.tv_create_invoice_estimate_preview_business_info);
        // business的phone
        mTvCreateInvoiceEstimatePreviewBusinessMobile = findViewById(R.id.tv_create_invoice_estimate_preview_business_mobile);
        // business的email
        mTvCreateInvoiceEstimatePreviewBusinessEmail = findViewById(R.id.tv_create_invoice_estimate_preview_business_email);
        // business的address
        mTvCreateInvoiceEstimatePreviewBusinessAddress = findViewById(R.id.tv_create_invoice_estimate_preview_business_address);
        // bill to
        mTvCreateInvoiceEstimatePreviewBillTo = findViewById(R.id.tv_create_invoice_estimate_preview_bill_to);
        // bill to的name
        mTvCreateInvoiceEstimatePreviewBillToName = findViewById(R.id.tv_create_invoice_estimate_preview_bill_to_name);
        // bill to的phone
        mTvCreateInvoiceEstimatePreviewBillToPhone = findViewById(R.id.tv_create_invoice_estimate_preview_bill_to_phone);
        // bill to的email
        mTvCreateInvoiceEstimatePreviewBillToEmail = findViewById(R.id.tv_create_invoice_estimate_preview_bill_to_email);
        // bill to的address
        mTvCreateInvoiceEstimatePreviewBillToAddress = findViewById(R.id.tv_create_invoice_estimate_preview_bill_to_address);
        // items的列表
        mRvCreateInvoiceEstimatePreviewBill = findViewById(R.id.rv_create_invoice_estimate_preview_bill);
        // paypal email
        mTvCreateInvoiceEstimatePreviewPaypal = findViewById(R.id.tv_create_invoice_estimate_preview_paypal);
        // bank transfer
        mTvCreateInvoiceEstimatePreviewBankTransfer = findViewById(R.id.tv_create_invoice_estimate_preview_bank_transfer);
        // subtotal的数字
        mTvCreateInvoiceEstimatePreviewSubtotalPrice = findViewById(R.id.tv_create_invoice_estimate_preview_subtotal_price);
        // 打折标题
        mTvCreateInvoiceEstimatePreviewDiscount = findViewById(R.id.tv_create_invoice_estimate_preview_discount);
        // 打折的数字
        mTvCreateInvoiceEstimatePreviewDiscountPrice = findViewById(R.id.tv_create_invoice_estimate_preview_discount_price);
        // 税的数字
        mTvCreateInvoiceEstimatePreviewTaxPrice = findViewById(R.id.tv_create_invoice_estimate_preview_tax_price);
        // 税的名字
        mTvCreateInvoiceEstimatePreviewTaxName = findViewById(R.id.tv_create_invoice_estimate_preview_tax_name);
        // total的数字
        mTvCreateInvoiceEstimatePreviewTotalPrice = findViewById(R.id.tv_create_invoice_estimate_preview_total_price);
        // 已付数字
        mTvCreateInvoiceEstimatePreviewPaidPrice = findViewById(R.id.tv_create_invoice_estimate_preview_paid_price);
        // balance的数字
        mTvCreateInvoiceEstimatePreviewBalanceDue = findViewById(R.id.tv_create_invoice_estimate_preview_balance_due);
        // 签名框
        mIvCreateInvoiceEstimatePreviewSingature = findViewById(R.id.iv_create_invoice_estimate_preview_singature);
        // 签名日期
        mTvCreateInvoiceEstimatePreviewSignDate = findViewById(R.id.tv_create_invoice_estimate_preview_sign_date);
        // 照片部分列表
        mRvCreateInvoiceEstimatePhotoDisplay = findViewById(R.id.rv_create_invoice_estimate_photo_display);
        // 备注部分
        mTvCreateInvoiceEstimateNotes = findViewById(R.id.tv_create_invoice_estimate_notes);
        // 提交时间和签名
        mLlCreateInvoiceEstimatePreviewSignatureInfo = findViewById(R.id.ll_create_invoice_estimate_preview_signature_info);
        // 支付部分布局
        mLlCreateInvoiceEstimatePreviewPaymentInstructions = findViewById(R.id.ll_create_invoice_estimate_preview_payment_instructions);
        // 已付部分布局
        mLlCreateInvoiceEstimatePreviewPaid = findViewById(R.id.ll_create_invoice_estimate_preview_paid);
        // 已付线条
        mVCreateInvoiceEstimatePreviewPaidBalanceLine = findViewById(R.id.v_create_invoice_estimate_preview_paid_balance_line);
        // balance
        mLlCreateInvoiceEstimatePreviewBalanceDue = findViewById(R.id.ll_create_invoice_estimate_preview_balance_due);
        // bill表格的折扣数字
        mTvCreateInvoiceEstimatePreviewBillTableDiscount = findViewById(R.id.tv_create_invoice_estimate_preview_bill_table_discount);
        // bill表格的税数字
        mTvCreateInvoiceEstimatePreviewBillTableTax = findViewById(R.id.tv_create_invoice_estimate_preview_bill_table_tax);
        // 折扣部分
        mLlCreateInvoiceEstimatePreviewDiscount = findViewById(R.id.ll_create_invoice_estimate_preview_discount);
        // 税部分
        mLlCreateInvoiceEstimatePreviewTax = findViewById(R.id.ll_create_invoice_estimate_preview_tax);
        // payment instruction paypal
        mTvCreateInvoiceEstimatePreviewPaypalTitle = findViewById(R.id.tv_create_invoice_estimate_preview_paypal_title);
        // payment instruction bank transfer
        mTvCreateInvoiceEstimatePreviewBankTransferTitle = findViewById(R.id.tv_create_invoice_estimate_preview_bank_transfer_title);
        // Runs last so that every view above is bound before initData writes text and visibility
        // into it.
        initData();
    }

    /**
     * Prepares the bill for this screen, fills both panes, then starts the item load chain at
     * setItemsInfo. Steps that read global flags (the opinion dialog, conversion, return from the
     * send screen) run before any view is filled. That way the values they change, such as the
     * create date and the number, are the ones the panes show.
     */
    private void initData() {
        // estToInvCanShowDialog is a one-shot flag. It is cleared here whether or not the dialog
        // ends up showing.
        if (InApp.estToInvCanShowDialog) {
            InApp.estToInvCanShowDialog = false;
            // The stored time of the last dialog defaults to now minus 700000 ms, so a first run
            // passes the 600000 ms (ten-minute) gap below. Example: shown 5 minutes ago gives
            // 300000 ms, so no dialog appears. Shown 11 minutes ago gives 660000 ms, so the
            // current time is stored and the dialog shows.
            Long time = (Long) SpUtil.get(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis() - 700000L);
            if (System.currentTimeMillis() - time > 600000L) {
                SpUtil.put(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis());
                GiveOpinionStatusDialog.show(this);
            }
        }
        currency = InvoiceUtil.getCurrency();
        mInvEst = InvoiceUtil.getInvEst();
        // With no bill, nothing is filled and the load chain never starts, so mBillItemList,
        // paymentList and mBillPhotoList all stay null.
        if (mInvEst == null) {
            return;
        }
        if (InApp.estToInv) {
            // During estimate-to-invoice conversion, the future invoice gets a fresh identifier
            // made of the current milliseconds plus InvoiceUtil.generateRandom(), along with
            // today's date and a new number. saveBill later stamps this identifier on the bill,
            // and the payments callback reads payments under it.
            InApp.estToInvBillUnicode = String.valueOf(System.currentTimeMillis()) + InvoiceUtil.generateRandom();
            mInvEst.setCreateDate(DateUtil.getCurrentDate());
            mInvEst.setInvEstNo(InvoiceUtil.getBillNo());
        }
        // 保存按钮显示
        if (InApp.fromBillSendActivity) {
            // BillSend界面的返回会在这里克隆
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_clickable, mIvCreateInvoiceEstimateEditSave);
            // A failing clone is only printed, which leaves billClone null for the discard path.
            try {
                billClone = mInvEst.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // 设置创建日期
        if (mInvEst.getCreateDate() == null) {
            // A bill with no create date gets today's. During conversion the date was already set
            // above.
            mInvEst.setCreateDate(DateUtil.getCurrentDate());
        }
        // Fetched even for existing bills. The number check below keeps the bill's own number in
        // that case.
        invEstNo = InvoiceUtil.getBillNo();
        // Only the header label depends on this first check. The block below switches whole
        // sections on the same type.
        if ("INVOICE".equals(InApp.CREATE_TYPE)) {
            mTvCreateInvoiceEstimatePageType.setText("INVOICE");
        } else {
            mTvCreateInvoiceEstimatePageType.setText("ESTIMATE");
        }

        String notes;
        // An invoice shows due dates, payments, balance and payment instructions, and hides the
        // status row. An estimate does the reverse and labels the client block "To" instead of
        // "Bill to". Each type reads its own default notes from SpUtil.
        if (InApp.CREATE_TYPE.equals("INVOICE")) {
            notes = (String) SpUtil.get(InApp.mContext,SpUtil.Inv_Notes,"");
            mTvCreateInvoiceEstimateEditBillTo.setText("Bill to");
            mTvCreateInvoiceEstimatePreviewBillTo.setText("Bill to");
            mLlCreateInvoiceEditPaymentsBalanceDue.setVisibility(View.VISIBLE);
            mRlCreateInvoiceEstimateEditPaymentsInstruction.setVisibility(View.VISIBLE);
            mLlCreateInvoiceEstimatePreviewPaymentInstructions.setVisibility(View.VISIBLE);
            mLlCreateInvoiceEstimatePreviewPaid.setVisibility(View.VISIBLE);
            mLlCreateInvoiceEstimatePreviewBalanceDue.setVisibility(View.VISIBLE);
            mVCreateInvoiceEstimatePreviewPaidBalanceLine.setVisibility(View.VISIBLE);
            mRlCreateEstimateEditStatus.setVisibility(View.GONE);

            mTvCreateInvoiceEstimateEditDueTime.setVisibility(View.VISIBLE);
            mTvCreateInvoiceEstimatePreviewDueDate.setVisibility(View.VISIBLE);
            mTvCreateInvoiceEstimateEditDueOn.setVisibility(View.VISIBLE);
        } else {
            notes = (String) SpUtil.get(InApp.mContext, SpUtil.Est_Notes,"");
            mTvCreateInvoiceEstimateEditBillTo.setText("To");
            mTvCreateInvoiceEstimatePreviewBillTo.setText("To");
            mRlCreateEstimateEditStatus.setVisibility(View.VISIBLE);
            mLlCreateInvoiceEditPaymentsBalanceDue.setVisibility(View.GONE);
            mRlCreateInvoiceEstimateEditPaymentsInstruction.setVisibility(View.GONE);
            mLlCreateInvoiceEstimatePreviewPaymentInstructions.setVisibility(View.GONE);
            mLlCreateInvoiceEstimatePreviewPaid.setVisibility(View.GONE);
            mLlCreateInvoiceEstimatePreviewBalanceDue.setVisibility(View.GONE);
            mVCreateInvoiceEstimatePreviewPaidBalanceLine.setVisibility(View.GONE);
            mTvCreateInvoiceEstimateEditDueTime.setVisibility(View.GONE);
            mTvCreateInvoiceEstimatePreviewDueDate.setVisibility(View.GONE);
            mTvCreateInvoiceEstimateEditDueOn.setVisibility(View.GONE);
        }

        // 设置编号
        if (mInvEst.getInvEstNo() == null) {
            // A bill without a number takes the fallback. Otherwise invEstNo is set to the bill's
            // number, so setTopInfo shows the same value either way.
            mInvEst.setInvEstNo(invEstNo);
        } else {
            invEstNo = mInvEst.getInvEstNo();
        }
        // 设置notes
        if (mInvEst.getNotes() == null) {
            // Null and empty saved notes both fall back to the default text for the type. Only
            // non-empty notes from the bill are shown as they are, and they go to both the edit
            // field and the preview.
            mEtCreateInvoiceEstimateEditNotes.setText(notes);
            mTvCreateInvoiceEstimateNotes.setText(notes);
        } else {
            if (mInvEst.getNotes().equals("")) {
                mEtCreateInvoiceEstimateEditNotes.setText(notes);
                mTvCreateInvoiceEstimateNotes.setText(notes);
            } else {
                mEtCreateInvoiceEstimateEditNotes.setText(mInvEst.getNotes());
                mTvCreateInvoiceEstimateNotes.setText(mInvEst.getNotes());
            }
        }

        // These renderers run synchronously and read only mInvEst. Items, payments and photos
        // arrive later through setItemsInfo, which starts last; its callbacks compute totals from
        // the discount and tax fields already on the bill.
        setTopInfo();
        setBusinessInfo();
        setBillToInfo();
        setStatus();
        setPaymentInstructionsInfo();
        setSignatureInfo();
        setItemsInfo();
    }
    // 从bill产生的状态显示
    private void setStatus() {
        // A null status hides the text. Any other value, even an empty string, is shown as it is.
        if (mInvEst.getStatusStatus() == null) {
            mTvCreateEstimateEditStatusText.setVisibility(View.GONE);
        } else {
            mTvCreateEstimateEditStatusText.setVisibility(View.VISIBLE);
            mTvCreateEstimateEditStatusText.setText(mInvEst.getStatusStatus());
        }
    }

    /**
     * Fills the number, PO number, create date, terms and due date from the bill, using
     * placeholder text when a field is null or empty. Called on open and again from the details
     * screen's callback.
     */
    private void setTopInfo() {
        // 设置编号
        if (mInvEst.getInvEstNo() == null || mInvEst.getInvEstNo().isEmpty()) {
            mTvCreateInvoiceEstimateEditNumber.setText(invEstNo);
        } else {
            mTvCreateInvoiceEstimateEditNumber.setText(mInvEst.getInvEstNo());
        }
        // 设置订单号
        if (mInvEst.getPoNumber() == null || mInvEst.getPoNumber().isEmpty()) {
            // INVISIBLE, not GONE, keeps the PO number's space in the preview header when there is
            // none.
            mTvCreateInvoiceEstimatePreviewBusinessNumber.setVisibility(View.INVISIBLE);
        } else {
            mTvCreateInvoiceEstimatePreviewBusinessNumber.setVisibility(View.VISIBLE);
            mTvCreateInvoiceEstimatePreviewBusinessNumber.setText(mInvEst.getPoNumber());
        }
        // 设置创建时间
        if (mInvEst.getCreateDate() == null || mInvEst.getCreateDate().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewCreateDate.setText("Date");
            mTvCreateInvoiceEstimateEditCreateTime.setText("Create：-------");
        } else {
            mTvCreateInvoiceEstimatePreviewCreateDate.setText("Date：" + DateUtil.dateTrans(mInvEst.getCreateDate()));
            mTvCreateInvoiceEstimateEditCreateTime.setText("Create：" + DateUtil.dateTrans(mInvEst.getCreateDate()));
        }
        // 设置option的数据
        if (mInvEst.getTerms() == null || mInvEst.getTerms().isEmpty()) {
        } else {
            // Empty terms leave the due-on text as the layout or an earlier call set it.
            mTvCreateInvoiceEstimateEditDueOn.setText(mInvEst.getTerms());
        }
        // 设置due截至时间
        if (mInvEst.getDueOn() == null || mInvEst.getDueOn().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewDueDate.setText("Due date");
            mTvCreateInvoiceEstimateEditDueTime.setText("Due：-------");
        } else {
            // DateUtil.dateTrans formats the stored date for display only; the raw value stays in
            // the bill.
            mTvCreateInvoiceEstimatePreviewDueDate.setText("Due date：" + DateUtil.dateTrans(mInvEst.getDueOn()));
            mTvCreateInvoiceEstimateEditDueTime.setText("Due：" + DateUtil.dateTrans(mInvEst.getDueOn()));
        }
        // Every call stamps dateLong with the current time, so the value reflects the last time
        // this method ran, not when the bill was created.
        mInvEst.setDateLong(System.currentTimeMillis());
    }

    /**
     * Copies the business logo, name, phone, email and address from the bill into the preview and
     * hides each line whose value is null or empty. The name also appears in the edit pane and as
     * the preview title.
     */
    final void setBusinessInfo() {
        // 设置business的logo，方法还不一样
        if (mInvEst.getBusinessLogoPath() == null || mInvEst.getBusinessLogoPath().isEmpty()) {
            // With no logo path, a placeholder drawable loads through ImageLoader. With a path,
            // the file is decoded directly into a bitmap with BitmapUtil.pathToBitmap on the main
            // thread.
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_business_logo_empty, mSivCreateInvoiceEstimatePreviewBusinessLogo);
        } else {
            mSivCreateInvoiceEstimatePreviewBusinessLogo.setImageBitmap(BitmapUtil.pathToBitmap(mInvEst.getBusinessLogoPath()));
        }
        // 设置business的名字
        if (mInvEst.getBusinessName() == null || mInvEst.getBusinessName().isEmpty()) {
            // The placeholder text and grey colour are set together with GONE, as for the fields
            // below, so the hidden view holds neutral content.
            mTvCreateInvoiceEstimatePreviewBusinessInfo.setText("Business Name");
            mTvCreateInvoiceEstimatePreviewBusinessInfo.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBusinessTitle.setText("Business info");
            mTvCreateInvoiceEstimateEditBusinessInfoName.setVisibility(View.GONE);
            mTvCreateInvoiceEstimatePreviewBusinessTitle.setVisibility(View.INVISIBLE);
            mTvCreateInvoiceEstimatePreviewBusinessInfo.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimateEditBusinessInfoName.setVisibility(View.VISIBLE);
            mTvCreateInvoiceEstimateEditBusinessInfoName.setText(mInvEst.getBusinessName());
            mTvCreateInvoiceEstimatePreviewBusinessInfo.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBusinessInfo.setText(mInvEst.getBusinessName());
            mTvCreateInvoiceEstimatePreviewBusinessTitle.setText(mInvEst.getBusinessName());

            mTvCreateInvoiceEstimatePreviewBusinessInfo.setVisibility(View.VISIBLE);
            mTvCreateInvoiceEstimatePreviewBusinessTitle.setVisibility(View.VISIBLE);
        }
        // 设置business的phone
        if (mInvEst.getBusinessMobile() == null || mInvEst.getBusinessMobile().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewBusinessMobile.setText("Mobile");
            mTvCreateInvoiceEstimatePreviewBusinessMobile.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBusinessMobile.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimatePreviewBusinessMobile.setText(mInvEst.getBusinessMobile());
            mTvCreateInvoiceEstimatePreviewBusinessMobile.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBusinessMobile.setVisibility(View.VISIBLE);
        }
        // 设置business的邮箱
        if (mInvEst.getBusinessEmail() == null || mInvEst.getBusinessEmail().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewBusinessEmail.setText("Email");
            mTvCreateInvoiceEstimatePreviewBusinessEmail.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBusinessEmail.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimatePreviewBusinessEmail.setText(mInvEst.getBusinessEmail());
            mTvCreateInvoiceEstimatePreviewBusinessEmail.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBusinessEmail.setVisibility(View.VISIBLE);
        }
        // 设置business的地址
        if (mInvEst.getBusinessAddress() == null || mInvEst.getBusinessAddress().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewBusinessAddress.setText("Address");
            mTvCreateInvoiceEstimatePreviewBusinessAddress.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBusinessAddress.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimatePreviewBusinessAddress.setText(mInvEst.getBusinessAddress());
            mTvCreateInvoiceEstimatePreviewBusinessAddress.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBusinessAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a client handed over from the clients screen when that was the previous screen, then
     * draws the four bill-to lines of the preview. It is also the redraw step after a client is
     * picked or removed.
     */
    final void setBillToInfo() {
        // 设置billto
        if (InApp.beforeJumpToCreateInvEstActivity.equals("ClientsActivity")) {
            Client client = InvoiceUtil.getClient();
            if (client != null) {

                // The seven contact fields and the client identifier are written onto the bill. A
                // bill-to edit later works on these values, not on the client record.
                mInvEst.setBillToName(client.getName());

                mInvEst.setBillToPhone(client.getPhone());
                mInvEst.setBillToEmail(client.getEmail());
                mInvEst.setBillToAddress(client.getAddress());

                mInvEst.setBillToMobile(client.getMobile());
                mInvEst.setBillToFax(client.getFax());
                mInvEst.setBillToNotes(client.getNotes());


                mInvEst.setBillToUnicode(client.getUnicode());
                mTvCreateInvoiceEstimateEditAddClientName.setText("" + mInvEst.getBillToName());
                // 已选择客户，保存按钮设为可点击
                ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_clickable, mIvCreateInvoiceEstimateEditSave);
                // 名字改为减号
                ImageLoader.loadImage(InApp.mContext, R.drawable.ic_reduce_items, mIvCreateInvoiceEstimateEditAddClientPlus);
            }
            billFromClients = true;
            InApp.beforeJumpToCreateInvEstActivity = "";
        }
        // A non-empty name also updates the edit-pane client name and swaps the plus icon for a
        // minus. The minus handler in initClick reads that name text as its state. An empty name
        // leaves the edit pane as it was.
        if (mInvEst.getBillToName() == null || mInvEst.getBillToName().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewBillToName.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBillToName.setText("Name");
            mTvCreateInvoiceEstimatePreviewBillToName.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimatePreviewBillToName.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBillToName.setText("" + mInvEst.getBillToName());
            mTvCreateInvoiceEstimatePreviewBillToName.setVisibility(View.VISIBLE);
            mTvCreateInvoiceEstimateEditAddClientName.setText("" + mInvEst.getBillToName());
            // 名字改为减号
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_reduce_items, mIvCreateInvoiceEstimateEditAddClientPlus);
        }

        if (mInvEst.getBillToPhone() == null || mInvEst.getBillToPhone().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewBillToPhone.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBillToPhone.setText("Phone");
            mTvCreateInvoiceEstimatePreviewBillToPhone.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimatePreviewBillToPhone.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBillToPhone.setText("" + mInvEst.getBillToPhone());
            mTvCreateInvoiceEstimatePreviewBillToPhone.setVisibility(View.VISIBLE);
        }

        if (mInvEst.getBillToEmail() == null || mInvEst.getBillToEmail().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewBillToEmail.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBillToEmail.setText("Email");
            mTvCreateInvoiceEstimatePreviewBillToEmail.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimatePreviewBillToEmail.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBillToEmail.setText("" + mInvEst.getBillToEmail());
            mTvCreateInvoiceEstimatePreviewBillToEmail.setVisibility(View.VISIBLE);
        }

        if (mInvEst.getBillToAddress() == null || mInvEst.getBillToAddress().isEmpty()) {
            mTvCreateInvoiceEstimatePreviewBillToAddress.setTextColor(getResources().getColor(R.color.color_black_626666));
            mTvCreateInvoiceEstimatePreviewBillToAddress.setText("Address");
            mTvCreateInvoiceEstimatePreviewBillToAddress.setVisibility(View.GONE);
        } else {
            mTvCreateInvoiceEstimatePreviewBillToAddress.setTextColor(getResources().getColor(R.color.black));
            mTvCreateInvoiceEstimatePreviewBillToAddress.setText("" + mInvEst.getBillToAddress());
            mTvCreateInvoiceEstimatePreviewBillToAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the instruction block when PayPal or bank transfer is non-null, and inside it shows
     * each line only when its value is non-empty. Example: PayPal "" with bank transfer null makes
     * the block visible with both lines hidden. It runs after initData's type switch, so the
     * visibility set here is what the preview block keeps.
     */
    final void setPaymentInstructionsInfo() {
        // 设置支付信息
        if (mInvEst.getPaypalEmail() == null && mInvEst.getBankTransfer() == null) {
            // INVISIBLE keeps the block's space in the preview layout.
            mLlCreateInvoiceEstimatePreviewPaymentInstructions.setVisibility(View.INVISIBLE);
        } else {
            mLlCreateInvoiceEstimatePreviewPaymentInstructions.setVisibility(View.VISIBLE);
            if (mInvEst.getPaypalEmail() == null) {
                mTvCreateInvoiceEstimatePreviewPaypal.setText("-----");
                mTvCreateInvoiceEstimatePreviewPaypal.setVisibility(View.GONE);
                mTvCreateInvoiceEstimatePreviewPaypalTitle.setVisibility(View.GONE);
            } else {
                if (mInvEst.getPaypalEmail().equals("")) {
                    mTvCreateInvoiceEstimatePreviewPaypal.setText("-----");
                    mTvCreateInvoiceEstimatePreviewPaypal.setVisibility(View.GONE);
                    mTvCreateInvoiceEstimatePreviewPaypalTitle.setVisibility(View.GONE);
                } else {
                    mTvCreateInvoiceEstimatePreviewPaypal.setText("" + mInvEst.getPaypalEmail());
                    mTvCreateInvoiceEstimatePreviewPaypal.setVisibility(View.VISIBLE);
                    mTvCreateInvoiceEstimatePreviewPaypalTitle.setVisibility(View.VISIBLE);
                }
            }
            // 设置银行转账
            if (mInvEst.getBankTransfer() == null) {
                mTvCreateInvoiceEstimatePreviewBankTransfer.setText("-----");
                mTvCreateInvoiceEstimatePreviewBankTransfer.setVisibility(View.GONE);
                mTvCreateInvoiceEstimatePreviewBankTransferTitle.setVisibility(View.GONE);
            } else {
                if (mInvEst.getBankTransfer().equals("")) {
                    mTvCreateInvoiceEstimatePreviewBankTransfer.setText("-----");
                    mTvCreateInvoiceEstimatePreviewBankTransfer.setVisibility(View.GONE);
                    mTvCreateInvoiceEstimatePreviewBankTransferTitle.setVisibility(View.GONE);
                } else {
                    mTvCreateInvoiceEstimatePreviewBankTransfer.setText("" + mInvEst.getBankTransfer());
                    mTvCreateInvoiceEstimatePreviewBankTransfer.setVisibility(View.VISIBLE);
                    mTvCreateInvoiceEstimatePreviewBankTransferTitle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The preview signature shows only when the signed date and both byte fields are present. The
     * image comes from the board bytes; signatureBytes is checked but not drawn.
     */
    final void setSignatureInfo() {
        // 设置signature信息
        if (mInvEst.getSignedDate() == null || mInvEst.getSignatureBytes() == null || mInvEst.getSignatureBoardBytes() == null) {
            mLlCreateInvoiceEstimatePreviewSignatureInfo.setVisibility(View.GONE);
        } else {
            mLlCreateInvoiceEstimatePreviewSignatureInfo.setVisibility(View.VISIBLE);
            mTvCreateInvoiceEstimatePreviewSignDate.setText("" + mInvEst.getSignedDate());
            // The board bytes are stored as Base64 text, decoded here into raw bytes and then into
            // a bitmap.
            byte[] data = Base64.decode(mInvEst.getSignatureBoardBytes(), Base64.DEFAULT);
            mIvCreateInvoiceEstimatePreviewSingature.setImageBitmap(BitmapUtil.byteToBitmap(data));
        }
    }

    // 开启子线程获取数据
    private void setItemsInfo() {
        // First of three chained loads. It reads the items on an IO thread; its onComplete runs on
        // the main thread, adds any item returned from the items screen, then calls getPayments.
        // onError is empty, so a failed load ends the chain and no later step renders.
        Observable.create(emitter -> {
            // 设置Item table
            mBillItemList = InvoiceUtil.getBillItemList(mInvEst.getBillUniqueIdentifier());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // 判断是否有Item要进行添加
                        if (InApp.beforeJumpToCreateInvEstActivity.equals("ItemsActivity")) {
                            // 赋值一个Item
                            Item item = InvoiceUtil.getItem();
                            // 说明用户是点x的，这个item为空
                            if (item != null) {
                                // The chosen item goes to InvoiceUtil.addItemFromItemPage with the
                                // bill's tax type. This happens after the items load and before
                                // payments are read.
                                InvoiceUtil.addItemFromItemPage(item, mInvEst.getTaxType());
                                // 说明Bill中包含有item，设置右上的保存按钮
                                ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_clickable, mIvCreateInvoiceEstimateEditSave);
                            }
                        }
                        // Payments load before any item rendering because setTotal, reached from
                        // setBillItemsAdapter, reads paymentList.
                        getPayments();
                    }
                });

    }

    /**
     * Second load. It reads the payments on an IO thread, then on the main thread renders the
     * items, now that paymentList is ready, and starts the photo load.
     */
    private void getPayments() {
        Observable.create(emitter -> {
            paymentList = InvoiceUtil.getPaymentsByUnicode(mInvEst.getBillUniqueIdentifier());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // An empty item list goes to setBillItemEmpty, which draws a blank preview
                        // row and does not call setTotal. billItemAdapter then stays null, and the
                        // save checks count that as no items.
                        if (mBillItemList.size() == 0) {
                            setBillItemEmpty();
                        } else {
                            setBillItemsAdapter();
                        }
                        // 获取图片
                        getBillPhotos();
                    }

                });
    }

    /**
     * Last load. It builds both photo adapters only when at least one photo exists. Otherwise the
     * adapters stay null until photoCallback adds the first photo.
     */
    private void getBillPhotos() {
        Observable.create(emitter -> {
            mBillPhotoList = InvoiceUtil.getBillPhotosByUnicode(mInvEst.getBillUniqueIdentifier());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (mBillPhotoList.size() == 0) {
                            return;
                        } else {
                            // 设置Photo的列表
                            setBillPhotoAdapter();
                        }
                    }

                });

    }

    /**
     * Creates the edit and preview photo adapters over mBillPhotoList and wires a tap on an edit
     * thumbnail to the description screen in edit mode.
     */
    private void setBillPhotoAdapter() {

        billPhotoEditAdapter = new BillPhotoEditAdapter(mBillPhotoList);
        billPhotoPreviewAdapter = new BillPhotoPreviewAdapter(mBillPhotoList);
        mRvCreateInvoiceEstimateEditAddPhoto.setAdapter(billPhotoEditAdapter);
        mRvCreateInvoiceEstimatePhotoDisplay.setAdapter(billPhotoPreviewAdapter);
        // The tapped photo is stored through InvoiceUtil.setEditBillPhoto and InApp.editBillPhoto
        // is set before the description screen starts. The callback receives this activity, the
        // photo and its position.
        billPhotoEditAdapter.setOnItemClickListener((adapter, view, position) -> {
            // BillPhoto赋值给photo
            BillPhoto photo = billPhotoEditAdapter.getData().get(position);
            // 将要更改的图片进行更改
            InvoiceUtil.setEditBillPhoto(photo);
            // 跳转到PhotoDescriptionActivity
            InApp.editBillPhoto = true;
            // startActivity returns before the new screen is created, so the callback registered
            // on the next line is in place before that screen can call it.
            startActivity(new Intent(this, PhotoDescriptionActivity.class));
            // BillPhoto类型的photo返回到设置AddBillPhotoCallback的页面
            PhotoDescriptionActivity.setAddBillPhotoCallback(new BillPhotoListener(this, photo, position));
        });
    }


    /**
     * Shows the item list, wires delete and tap handling, points the preview table at
     * mBillItemList, then recomputes totals and the discount label.
     */
    final void setBillItemsAdapter() {
        mRvCreateInvoiceEstimateAddItems.setVisibility(View.VISIBLE);
        // 设置适配器
        billItemAdapter = new BillItemAdapter(mBillItemList);
        mRvCreateInvoiceEstimateAddItems.setAdapter(billItemAdapter);
        // A deleted item is queued in InvoiceUtil's delete list and removed from the database only
        // when saveBill runs. Until then it is only gone from the adapter.
        billItemAdapter.setDeleteBillItemCallback(new DeleteBillItemCallback() {
            @Override
            public void deleteBillItem(ItemInBill itemInBill) {
                // 存入删除数组，用于保存的时候进行删除的操作
                InvoiceUtil.addBillItemDeleteList(itemInBill);
                // 从列表中去掉删除的item
                billItemAdapter.remove(itemInBill);
                if (itemPreviewTableAdapter != null) {
                    itemPreviewTableAdapter.notifyDataSetChanged();
                    // 数组中item为空的时候显示一个空行
                    if (itemPreviewTableAdapter.getData().size() == 0) {
                        // After the last item goes, the placeholder row, an ItemInBill of seven
                        // empty strings, replaces the table data. The save icon turns grey only
                        // when the bill also lacks a client name, matching the save checks that
                        // reject a bill with neither.
                        List list = new ArrayList<>();
                        list.add(new ItemInBill("", "", "", "", "", "", ""));
                        itemPreviewTableAdapter.setNewInstance(list);
                        // 判断用户是否没有Bill to
                        if (mInvEst != null && (mInvEst.getBillToName() == null || mInvEst.getBillToName().isEmpty())) {
                            // 说明Bill中item为空，并且没有添加客户，切换右上角保存按钮
                            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_unclickable, mIvCreateInvoiceEstimateEditSave);
                        }
                    }
                }
                // 设置total的价格
                setTotal();
                // 标记数据已变更
                dataChangeList.add(true);
            }
        });
        // 跳转到AddItemActivity
        billItemAdapter.setOnItemClickListener((parentAdapter, view, position) -> {
            // Both flags are set to this activity's name before the item screen opens. The
            // callback gets this activity and the tapped position.
            InApp.beforeJumpToAddItemActivity = "CreateInvoiceEstimateActivity";
            InApp.itemFromActivity = "CreateInvoiceEstimateActivity";
            // 赋值给Util，回传到AddItemActivity
            InvoiceUtil.setItemInBill(billItemAdapter.getData().get(position));
            startActivity(new Intent(this, AddItemActivity.class));
            // ItemInBill类型的item返回
            AddItemActivity.setItemUpdateCallback(new ItemUpdateListener(this, position));
        });
        // The preview adapter is reused when it exists, for example one built by setBillItemEmpty
        // around its placeholder row. setNewInstance then swaps in the real items.
        if (itemPreviewTableAdapter == null) {
            itemPreviewTableAdapter = new ItemPreviewTableAdapter(mBillItemList, "TEMPLATE_1");
            mRvCreateInvoiceEstimatePreviewBill.setAdapter(itemPreviewTableAdapter);
        } else {
            itemPreviewTableAdapter.setNewInstance(mBillItemList);
        }

        // 设置total数值
        setTotal();
        // 设置折扣
        setDiscount();
    }

    /**
     * Recomputes subtotal, discount, tax, total, paid and balance from mBillItemList and the bill,
     * writes each into both panes, and stores the total in mInvEst. Called after the item list,
     * discount or tax changes; it needs paymentList loaded because it ends in
     * setPaymentBalanceDue.
     */
    final void setTotal() {
        // This local currency hides the field, so totals use the current InvoiceUtil setting,
        // while setTax's per-item amount uses the value cached in initData.
        String currency = InvoiceUtil.getCurrency();
        // 判断BillItem是否为空
        if (mBillItemList.size() == 0) {
            // 改变颜色
            mTvCreateInvoiceEstimateSubtotal.setTextColor(getResources().getColor(R.color.color_gray_999999));
            mTvCreateInvoiceEstimateSubtotalPrice.setTextColor(getResources().getColor(R.color.color_gray_999999));
            // 设置edit部分
            mTvCreateInvoiceEstimateEditMoney.setText(currency + "0.00");
            mTvCreateInvoiceEstimateSubtotalPrice.setText(currency + "0.00");
            mTvCreateInvoiceEstimateEditTotalPrice.setText(currency + "0.00");
            mTvCreateInvoiceEstimateBalanceDuePrice.setText(currency + "0.00");
            // The bill and the preview pane drop the old total too, and the paid and balance follow.
            mTvCreateInvoiceEstimatePreviewSubtotalPrice.setText(currency + "0.00");
            mTvCreateInvoiceEstimatePreviewTotalPrice.setText(currency + "0.00");
            // The chained assignment sets both the total field and the bill's total to "0.00"
            // before setPaymentBalanceDue reads the field.
            mInvEst.setTotal(total = "0.00");
            setPaymentBalanceDue(currency);
            // 设置折扣和税
            mTvCreateInvoiceEstimatePreviewBillTableDiscount.setVisibility(View.GONE);
            mTvCreateInvoiceEstimatePreviewBillTableTax.setVisibility(View.GONE);
        } else {
            // 记录折扣和税的选择
            int isDiscount = 0;
            int isTax = 0;
            // 改变颜色
            mTvCreateInvoiceEstimateSubtotal.setTextColor(getResources().getColor(R.color.color_blue_3586FF));
            mTvCreateInvoiceEstimateSubtotalPrice.setTextColor(getResources().getColor(R.color.color_blue_3586FF));
            // 设置折扣和税
            for (ItemInBill item : mBillItemList) {
                // An item counts for the discount column when its discount amount is non-empty. It
                // counts for the tax column only when its rate is non-empty, not "0", and
                // isCalculateRate is 1. Only the exact text "0" is excluded, so a rate written as
                // "0.0" still counts.
                if (item.getDiscountAmount() != null && !item.getDiscountAmount().equals("")) {
                    isDiscount = 1;
                }
                // 税率为0的不算
                if (item.getTaxRate() != null && !item.getTaxRate().equals("") && !item.getTaxRate().equals("0") && item.getIsCalculateRate() == 1) {
                    isTax = 1;
                }
            }
            // 设置是否有折扣
            if (isDiscount != 0)
                mTvCreateInvoiceEstimatePreviewBillTableDiscount.setVisibility(View.VISIBLE);
            else
                mTvCreateInvoiceEstimatePreviewBillTableDiscount.setVisibility(View.GONE);
            // 设置是否有税
            if (isTax != 0)
                mTvCreateInvoiceEstimatePreviewBillTableTax.setVisibility(View.VISIBLE);
            else
                mTvCreateInvoiceEstimatePreviewBillTableTax.setVisibility(View.GONE);

            // 更新适配器
            if (billItemAdapter != null) {
                // Redraws the edit list each time totals are recomputed. It is null when no item
                // adapter has been built.
                billItemAdapter.notifyDataSetChanged();
            }

            // 计算subtotal的值，
            String subTotal = CalculateUtil.getSubTotal(mBillItemList);
            mTvCreateInvoiceEstimateSubtotalPrice.setText(currency + subTotal);
            // 设置到preview部分
            mTvCreateInvoiceEstimatePreviewSubtotalPrice.setText(currency + subTotal);
            // 判断用户是否选择了折扣
            if (mInvEst.getDiscountType() == null && mInvEst.getDiscountAmount() == null) {
                mLlCreateInvoiceEstimatePreviewDiscount.setVisibility(View.GONE);
            } else {
                // 判断下拉内容
                if ("None".equals(mInvEst.getDiscountType())) {
                    mLlCreateInvoiceEstimatePreviewDiscount.setVisibility(View.GONE);
                } else {
                    // 设置显示
                    mLlCreateInvoiceEstimatePreviewDiscount.setVisibility(View.VISIBLE);
                    Map<String, String> map = CalculateUtil.getDiscountDetails(mInvEst.getDiscountType(), mInvEst.getDiscountAmount(), Double.parseDouble(subTotal));
                    mTvCreateInvoiceEstimatePreviewDiscount.setText("Discount " + map.get("discount"));
                    mTvCreateInvoiceEstimatePreviewDiscountPrice.setText("-" + map.get("discountPrice"));
                }
            }

            // 判断是否选择了tax或者是per item
            if (mInvEst.getTaxType() == null) {
                mLlCreateInvoiceEstimatePreviewTax.setVisibility(View.GONE);
            } else {
                if ("Per Item".equals(mInvEst.getTaxType())) {
                    // 判断per item中有没有item
                    if (mBillItemList.size() == 0) {
                        mLlCreateInvoiceEstimatePreviewTax.setVisibility(View.GONE);
                    } else {
                        // 设置显示
                        mLlCreateInvoiceEstimatePreviewTax.setVisibility(View.VISIBLE);
                        String tax = CalculateUtil.getPerItemTaxCount(mBillItemList, mInvEst.getDiscountType(), mInvEst.getDiscountAmount());
                        mTvCreateInvoiceEstimatePreviewTaxPrice.setText(currency + tax);
                    }
                } else {
                    // 使用选择数值
                    if (mInvEst.getTaxRate() == null) {
                        mLlCreateInvoiceEstimatePreviewTax.setVisibility(View.GONE);
                    } else {
                        if ("0".equals(mInvEst.getTaxRate())) {
                            mLlCreateInvoiceEstimatePreviewTax.setVisibility(View.GONE);
                        } else {
                            mLlCreateInvoiceEstimatePreviewTax.setVisibility(View.VISIBLE);
                            // 获得折扣后的价格
                            double subTotalAfterDiscount = CalculateUtil.getSubTotalAfterDiscount(mInvEst.getDiscountType(), mInvEst.getDiscountAmount(), Double.parseDouble(subTotal));
                            String taxPrice = CalculateUtil.getTaxPrice(mInvEst.getTaxRate(), subTotalAfterDiscount + "");
                            // Only the preview tax line uses this value. The total below is
                            // computed separately by CalculateUtil.getTotal from the numeric
                            // subtotal and the item list.
                            mTvCreateInvoiceEstimatePreviewTaxPrice.setText(currency + taxPrice);
                        }
                    }
                }
            }
            // 设置税
            setTax();
            // 设置total的值
            total = CalculateUtil.getTotal(Double.parseDouble(subTotal), mBillItemList);
            // 设置到edit部分
            mTvCreateInvoiceEstimateEditTotalPrice.setText(currency + total);
            // 设置到preview部分
            mTvCreateInvoiceEstimatePreviewTotalPrice.setText(currency + total);
            // 设置money
            mTvCreateInvoiceEstimateEditMoney.setText(currency + total);
            // 增加total到mInvEst中
            mInvEst.setTotal(total);
            // 设置payments balance due
            setPaymentBalanceDue(currency);
            // 已付清时记录支付时间
            if (Double.parseDouble(mInvEst.getPaid()) >= Double.parseDouble(total)) {
                // setPaymentBalanceDue has just written paid into the bill, so getPaid() holds
                // text here. When paid reaches the total, for example 100.0 paid against "100.00",
                // the payment date is set to the current time. It is set again on each recompute
                // while the bill stays fully paid.
                mInvEst.setPaymentDate(System.currentTimeMillis());
            }
        }

    }

    /**
     * Writes paid and balance into both panes and the paid amount into the bill, based on the
     * total field. With no payments, the balance is the total text unchanged and paid becomes
     * "0.00". Otherwise the balance is total minus summed payments, formatted to two decimals with
     * Locale.ENGLISH so the decimal mark is a dot. Example: total "100.00" with payments summing
     * 30.5 shows 30.50 paid and 69.50 due, and stores paid as "30.5".
     */
    private void setPaymentBalanceDue(String currency) {
        if (paymentList.size() == 0) {
            mTvCreateInvoiceEstimatePreviewPaidPrice.setText(currency + "0.00");
            mTvCreateInvoiceEstimateBalanceDuePrice.setText(currency + total);
            mTvCreateInvoiceEstimatePreviewBalanceDue.setText(currency + total);
            mInvEst.setPaid("0.00");
        } else {
            double paidAmount = CalculateUtil.getPaidAmount(paymentList);
            double balanceDue = Double.parseDouble(total) - paidAmount;
            mTvCreateInvoiceEstimatePreviewPaidPrice.setText(currency + String.format(Locale.ENGLISH, "%.2f", paidAmount));
            mTvCreateInvoiceEstimateBalanceDuePrice.setText(currency + String.format(Locale.ENGLISH, "%.2f", balanceDue));
            mTvCreateInvoiceEstimatePreviewBalanceDue.setText(currency + String.format(Locale.ENGLISH, "%.2f", balanceDue));
            mInvEst.setPaid("" + paidAmount);
        }
    }

    /**
     * Sets the edit-pane discount label. A null or empty amount shows grey "0%". "Percentage(%)"
     * shows the amount with a percent sign, so "10" becomes 10%. "Fixed($)" puts the current
     * currency before the amount. Any other type falls back to grey "0%". The type is read only
     * after the amount checks pass.
     */
    private void setDiscount() {
        if (mInvEst.getDiscountAmount() == null) {
            mTvCreateInvoiceEstimateEditDiscount.setText("0%");
            mTvCreateInvoiceEstimateEditDiscount.setTextColor(getResources().getColor(R.color.color_gray_999999));
            return;
        }
        if (mInvEst.getDiscountAmount().isEmpty()) {
            mTvCreateInvoiceEstimateEditDiscount.setText("0%");
            mTvCreateInvoiceEstimateEditDiscount.setTextColor(getResources().getColor(R.color.color_gray_999999));
            return;
        }
        mTvCreateInvoiceEstimateEditDiscount.setTextColor(getResources().getColor(R.color.black));
        if (mInvEst.getDiscountType().equals("Percentage(%)"))
            mTvCreateInvoiceEstimateEditDiscount.setText(mInvEst.getDiscountAmount() + "%");
        else if (mInvEst.getDiscountType().equals("Fixed($)"))
            mTvCreateInvoiceEstimateEditDiscount.setText(InvoiceUtil.getCurrency() + mInvEst.getDiscountAmount());
        else  {
            mTvCreateInvoiceEstimateEditDiscount.setText("0%");
            mTvCreateInvoiceEstimateEditDiscount.setTextColor(getResources().getColor(R.color.color_gray_999999));
        }
    }

    /**
     * Sets the edit-pane tax label. A null type shows grey "0%". "On The Total" shows the bill
     * rate plus a percent sign, or grey "0%" when the rate is null. "Per Item" shows the summed
     * item tax with the cached currency. Any other type shows the type text itself in black.
     */
    final void setTax() {
        if (mInvEst.getTaxType() == null) {
            mTvCreateInvoiceEstimateEditTax.setText("0%");
            mTvCreateInvoiceEstimateEditTax.setTextColor(getResources().getColor(R.color.color_gray_999999));
            return;
        }
        if (mInvEst.getTaxType().equals("On The Total")) {
            if (mInvEst.getTaxRate() == null) {
                mTvCreateInvoiceEstimateEditTax.setText("0%");
                mTvCreateInvoiceEstimateEditTax.setTextColor(getResources().getColor(R.color.color_gray_999999));
            } else {
                mTvCreateInvoiceEstimateEditTax.setText(mInvEst.getTaxRate() + "%");
                mTvCreateInvoiceEstimateEditTax.setTextColor(getResources().getColor(R.color.black));
            }
        } else if ("Per Item".equals(mInvEst.getTaxType())) {
            mTvCreateInvoiceEstimateEditTax.setText(currency + CalculateUtil.getPerItemTaxCount(mBillItemList, mInvEst.getDiscountType(), mInvEst.getDiscountAmount()));
            mTvCreateInvoiceEstimateEditTax.setTextColor(getResources().getColor(R.color.black));
        } else {
            mTvCreateInvoiceEstimateEditTax.setText((mInvEst.getTaxType() + ""));
            mTvCreateInvoiceEstimateEditTax.setTextColor(getResources().getColor(R.color.black));
        }
    }

    // 设为空数组
    private void setBillItemEmpty() {
        // Used when the loaded bill has no items. It hides the edit list, greys and zeroes the
        // subtotal, and gives the preview a new table adapter holding one blank row. The edit
        // total, money and balance views are not written here.
        mRvCreateInvoiceEstimateAddItems.setVisibility(View.GONE);
        // 改变颜色
        mTvCreateInvoiceEstimateSubtotal.setTextColor(getResources().getColor(R.color.color_gray_999999));
        mTvCreateInvoiceEstimateSubtotalPrice.setTextColor(getResources().getColor(R.color.color_gray_999999));
        // 设置subtotal为0.00
        mTvCreateInvoiceEstimateSubtotalPrice.setText(currency + "0.00");
        List<ItemInBill> list = new ArrayList<>();
        list.add(new ItemInBill("", "", "", "", "", "", ""));
        itemPreviewTableAdapter = new ItemPreviewTableAdapter(list, "TEMPLATE_1");
        mRvCreateInvoiceEstimatePreviewBill.setAdapter(itemPreviewTableAdapter);
    }


    /**
     * Wires the screen's controls. Most section handlers follow one pattern: return if there is no
     * bill, open another activity, then register a static callback that redraws the section and
     * adds an entry to dataChangeList.
     */
    @Override
    protected void initClick() {
        // 返回按钮
        mIvCreateInvoiceEstimateBack.setOnClickListener(v -> this.dataChangeTip());
        // edit点击
        mTvCreateInvoiceEstimateEdit.setOnClickListener(v -> {
            // 展示编辑页面
            mNsvCreateInvoiceEstimateEdit.setVisibility(View.VISIBLE);
            // 隐藏预览页面
            mNsvCreateInvoiceEstimatePreview.setVisibility(View.GONE);
            // edit按钮设边框，字体颜色设为蓝色，字号调大，字体加粗
            mTvCreateInvoiceEstimateEdit.setBackgroundResource(R.drawable.bg_rectangle_corners_4_white_gray_f6f9fe);
            // The edit and preview handlers mirror each other. The active tab gets the rounded
            // background and blue bold 16sp text; the other loses its background and turns grey at
            // normal 14sp. Only the visibility of the two scroll views decides which pane is
            // shown.
            mTvCreateInvoiceEstimatePreview.setBackground(null);
            mTvCreateInvoiceEstimateEdit.setTextColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            mTvCreateInvoiceEstimateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTvCreateInvoiceEstimateEdit.setTextSize(16);
            // preview变灰，字体变小
            mTvCreateInvoiceEstimatePreview.setTextColor(getResources().getColor(R.color.color_gray_999999));
            mTvCreateInvoiceEstimatePreview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvCreateInvoiceEstimatePreview.setTextSize(14);
        });
        // preview点击
        mTvCreateInvoiceEstimatePreview.setOnClickListener(v -> {
            // 隐藏编辑页面
            mNsvCreateInvoiceEstimateEdit.setVisibility(View.GONE);
            // 展示预览页面
            mNsvCreateInvoiceEstimatePreview.setVisibility(View.VISIBLE);
            // preview按钮设边框，字体颜色设为蓝色，字号调大加粗
            mTvCreateInvoiceEstimateEdit.setBackground(null);
            mTvCreateInvoiceEstimatePreview.setBackgroundResource(R.drawable.bg_rectangle_corners_4_white_gray_f6f9fe);
            mTvCreateInvoiceEstimatePreview.setTextColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            mTvCreateInvoiceEstimatePreview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTvCreateInvoiceEstimatePreview.setTextSize(16);
            // edit变灰，字号变小
            mTvCreateInvoiceEstimateEdit.setTextColor(getResources().getColor(R.color.color_gray_999999));
            mTvCreateInvoiceEstimateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvCreateInvoiceEstimateEdit.setTextSize(14);
        });
        // date点击
        mLlCreateInvoiceEstimateEditDate.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // The details screen's callback redraws only the top section and records a change;
            // totals are not recomputed.
            startActivity(new Intent(this, InvoiceEstimateDetailsActivity.class));
            InvoiceEstimateDetailsActivity.refreshInfoDetailsSaveCallback(new InfoEditCallback() {
                @Override
                public void refreshInfo() {
                    // 编辑页面赋新值
                    setTopInfo();
                    dataChangeList.add(true);
                }
            });
        });
        // business点击
        mRlCreateInvoiceEstimateEditBusinessInfo.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // The business screen is given its caller through InApp before it starts. Its callback
            // redraws the business block.
            InApp.beforeJumpToBusinessDetailsActivity = "CreateInvoiceEstimateActivity";
            startActivity(new Intent(this, BusinessDetailsActivity.class));
            BusinessDetailsActivity.refreshInfoDetailsSaveCallback(new InfoEditCallback() {
                @Override
                public void refreshInfo() {
                    // 设置business数据
                    setBusinessInfo();
                    dataChangeList.add(true);
                }
            });
        });
        // billto点击
        mRlCreateInvoiceEstimateEditBillTo.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // A bill already tied to a client by a non-empty identifier is edited in
            // AddClientActivity, with the bill stored in InvoiceUtil and InApp.editBillClient set.
            // Otherwise the client list opens through selectClient, and a picked client is written
            // onto the bill.
            InApp.beforeJumpToClientsActivity = "CreateInvoiceEstimateActivity";
            // 已绑定客户的进入AddClientActivity编辑
            if (mInvEst.getBillToUnicode() != null && !mInvEst.getBillToUnicode().equals("")) {
                InApp.editBillClient = true;
                InvoiceUtil.setInvEst(mInvEst);
                startActivity(new Intent(this, AddClientActivity.class));
                AddClientActivity.setUpdateBillClientCallback(new BillClientUpdateListener(this));
            } else {
                // 选择新的client
                selectClient();
                // 选择后回调赋值
                transClientCallback(new AddClientCallback() {
                    @Override
                    public void addClient(Client client) {
                        // A null client means nothing was picked, so the bill and the change flag
                        // are left as they are.
                        if(client == null){
                            return;
                        }
                        mInvEst.setBillToName(client.getName());
                        mInvEst.setBillToPhone(client.getPhone());
                        mInvEst.setBillToEmail(client.getEmail());
                        mInvEst.setBillToAddress(client.getAddress());

                        mInvEst.setBillToMobile(client.getMobile());
                        mInvEst.setBillToFax(client.getFax());
                        mInvEst.setBillToNotes(client.getNotes());

                        mInvEst.setBillToUnicode(client.getUnicode());
                        // 设置billTo数据
                        setBillToInfo();
                        dataChangeList.add(true);
                        // 说明用户添加了客户，设置右上角保存
                        ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_clickable, mIvCreateInvoiceEstimateEditSave);
                    }
                });
            }
        });
        // 减号点击,之前为add client，现在为减号
        mIvCreateInvoiceEstimateEditAddClientPlus.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // The name text acts as state: "Add Client" means no client is shown, so the tap does
            // nothing. Otherwise the client fields, identifier included, are cleared to empty
            // strings. That also makes the next tap on the bill-to row open the client list
            // instead of the edit screen.
            if (mTvCreateInvoiceEstimateEditAddClientName.getText().toString().equals("Add Client")) {
                return;
            }
            mTvCreateInvoiceEstimateEditAddClientName.setText("Add Client");
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_add_client, mIvCreateInvoiceEstimateEditAddClientPlus);
            // The save icon turns grey only when there are no items either. mBillItemList may
            // still be null if the load chain has not finished.
            if (mBillItemList == null || mBillItemList.size() == 0) {
                // 说明Bill中item为空且客户已清除，切换右上角保存按钮
                ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_unclickable, mIvCreateInvoiceEstimateEditSave);
            }
            // 清除数据
            mInvEst.setBillToName("");
            mInvEst.setBillToPhone("");
            mInvEst.setBillToEmail("");
            mInvEst.setBillToAddress("");

            mInvEst.setBillToMobile("");
            mInvEst.setBillToFax("");
            mInvEst.setBillToNotes("");

            mInvEst.setBillToUnicode("");
            // 清除bill数据
            setBillToInfo();
            dataChangeList.add(true);
        });
        // 点击状态备注栏
        mRlCreateEstimateEditStatus.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // The status screen's callback only redraws the status text from the bill.
            startActivity(new Intent(this, StatusActivity.class));
            // 接收到Status返回的页面
            StatusActivity.setAddStatusCallback(new AddStatusCallback() {
                @Override
                public void addStatus() {
                    // 设置新值
                    setStatus();
                    dataChangeList.add(true);
                }
            });
        });
        // add items点击
        mRlCreateInvoiceEstimateEditAddItems.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // 用户从bill页面点击的add items，这里进行跳转
            InApp.beforeJumpToItemsActivity = "CreateInvoiceEstimateActivity";
            // 设置跳转到ItemsActivity界面,传入后赋值回调
            selectItem();
            // The item-screen marker is set before selectItem opens the list, and the callback
            // object receives this activity.
            transItemCallback(new AddItemListener(this));
        });
        // 折扣点击
        mRlCreateInvoiceEstimateEditDiscount.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // After a discount change the label is redrawn before setTotal, which recomputes the
            // discount preview, tax and total from the new values.
            startActivity(new Intent(this, DiscountActivity.class));
            DiscountActivity.setDiscountAddCallback(new DiscountAddCallback() {
                @Override
                public void addDiscount() {
                    // 更新折扣
                    setDiscount();
                    // 设置新的total
                    setTotal();
                    dataChangeList.add(true);
                }
            });
        });
        // 税点击
        mRlCreateInvoiceEstimateEditTax.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // After a tax change, setTax, setTotal and setPaymentBalanceDue run in that order.
            // setTotal already ends with the balance update, and the extra call repeats it with a
            // freshly read currency.
            startActivity(new Intent(this, TaxActivity.class));
            TaxActivity.setTaxAddCallback(new TaxAddCallback() {
                @Override
                public void addTax() {
                    // 更新税
                    setTax();
                    // 设置新的total
                    setTotal();
                    // 设置balance due
                    setPaymentBalanceDue(InvoiceUtil.getCurrency());
                    dataChangeList.add(true);
                }
            });
        });
        // 支付点击
        mRlCreateInvoiceEstimateEditPayments.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // 将InvEst和total存起来
            InvoiceUtil.setInvEst(mInvEst);
            InvoiceUtil.setTotal(total);
            startActivity(new Intent(this, PaymentsActivity.class));
            PaymentsActivity.setAddPaymentsCallback(new AddPaymentsCallback() {
                @Override
                public void addPayments() {
                    // getPayments
                    if (InApp.estToInv) {
                        // 由estimate转为invoice时使用新的unicode
                        paymentList = InvoiceUtil.getPaymentsByUnicode(InApp.estToInvBillUnicode);
                    } else {
                        paymentList = InvoiceUtil.getPaymentsByUnicode(mInvEst.getBillUniqueIdentifier());
                    }
                    // 设置balance due
                    setPaymentBalanceDue(InvoiceUtil.getCurrency());
                    // Same rule as in setTotal: once paid reaches the total, the payment date is
                    // set to now.
                    if (Double.parseDouble(mInvEst.getPaid()) >= Double.parseDouble(total)) {
                        mInvEst.setPaymentDate(System.currentTimeMillis());
                    }
                    dataChangeList.add(true);
                }
            });

        });
        // 支付说明部分点击
        mRlCreateInvoiceEstimateEditPaymentsInstruction.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // 跳转到PaymentInstructions界面
            InApp.beforeJumpToPaymentInstructionsActivity = "CreateInvoiceEstimateActivity";
            startActivity(new Intent(this, PaymentInstructionsActivity.class));
            PaymentInstructionsActivity.setAddPaymentInstructionsCallback(new PaymentInstructionsListener(this));
        });
        // 签名点击
        mRlCreateInvoiceEstimateEditSignature.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // 跳转到Signature界面
            startActivity(new Intent(this, SignatureActivity.class));
            SignatureActivity.setAddSignatureCallback(new AddSignatureCallback() {
                @Override
                public void addSignature() {
                    setSignatureInfo();
                    dataChangeList.add(true);
                }
            });
        });
        // add photo点击
        mRlCreateInvoiceEstimateEditAddPhoto.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // 弹出Dialog让用户选择是加Image还是Photo
            AddOrEditPhotoDialog.show(this, "add");
            AddOrEditPhotoDialog.setAddOrEditPhotoCallback(new PhotoListener(this));
        });
        // notes输入同步到preview
        mEtCreateInvoiceEstimateEditNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty notes show the "Notes" placeholder in the preview and add no change entry.
                // saveBill likewise keeps the bill's earlier notes when the field is empty.
                String notesText = mEtCreateInvoiceEstimateEditNotes.getText().toString();
                if (TextUtils.isEmpty(notesText)) {
                    mTvCreateInvoiceEstimateNotes.setText("Notes");
                } else {
                    mTvCreateInvoiceEstimateNotes.setText(notesText);
                    dataChangeList.add(true);
                }
            }
        });
        // 保存按钮
        mIvCreateInvoiceEstimateEditSave.setOnClickListener(v -> {
            if (mInvEst == null) {
                return;
            }
            // Checked and set on the main thread before the worker starts, so a second tap during
            // a save returns here.
            if (sthInProcess) {
                return;
            } else {
                sthInProcess = true;

                // A bill with no client name is rejected only when it also has no items. A null
                // billItemAdapter counts as no items.
                if (mInvEst.getBillToName() == null || mInvEst.getBillToName().isEmpty()) {
                    // 客户为空的进一步判断,如果item为空直接进行提示返回
                    if (billItemAdapter == null || billItemAdapter.getData().size() == 0) {
                        InvalidTipDialog.show(this);
                        sthInProcess = false;
                        return;
                    }
                }
                // 开启dialog
                LoadingDialog.Loading(this);
                // saveBill does database and file work, so this path runs it on a plain background
                // thread. Its last step switches back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveBill();
                    }
                }).start();
            }
        });
    }

    /**
     * Persists the bill in a fixed order: conversion, items, item deletions, photos, photo
     * deletions, page type and notes, the bill itself, removal of its PDFs, then navigation on the
     * UI thread. During conversion, items and photos must follow the conversion step because they
     * take the new identifier it sets.
     */
    private void saveBill() {
        // 如果是从estimate转创建invoice,对创建的bill进行初始化
        if (InApp.estToInv) {
            // InvoiceUtil.estToInv returns the invoice object that replaces mInvEst. It is given
            // estToInvBillUnicode, the identifier under which payments were read during
            // conversion, and ChangeFragmentEvent.post() is sent.
            mInvEst = InvoiceUtil.estToInv(mInvEst);
            // 这里的unicode要改成inv的而非est的了
            mInvEst.setBillUniqueIdentifier(InApp.estToInvBillUnicode);
            ChangeFragmentEvent.post();
        }
        // 保存items信息
        if (mBillItemList != null) {
            // During conversion each item is cloned and saved under the new identifier, leaving
            // the estimate's item rows as they were. Otherwise each item is updated by its row id;
            // an update count of 0 means no row matched, so it is inserted with save().
            if (InApp.estToInv) {
                for (ItemInBill item : mBillItemList) {
                    // 复制为新的对象，绑定到新的bill
                    ItemInBill itemInBill = InvoiceUtil.cloneItemInBill(item);
                    itemInBill.setBillUniqueIdentifier(mInvEst.getBillUniqueIdentifier());
                    itemInBill.save();
                }
            } else {
                for (ItemInBill item : mBillItemList) {
                    // 更新失败则新建
                    if (item.update(item.getBaseObjId()) == 0) {
                        item.save();
                    }
                }
            }

        }
        // 需要删除的数据
        List<ItemInBill> billItemDeleteList = InvoiceUtil.getBillItemDeleteList();
        // Items removed in the edit list are deleted from the database only here. A null list is
        // skipped.
        if (billItemDeleteList != null) {
            // 在ItemInBill进行删除数据库操作
            for (ItemInBill item : billItemDeleteList) {
                item.delete();
            }
        }
        // 保存数据到数据库
        if (mBillPhotoList != null) {
            // During conversion each photo becomes a new BillPhoto under the new identifier. Its
            // image is decoded and written into a new file from createFile, so the estimate keeps
            // its own files. An exception on any photo stops copying the rest, and the save
            // continues.
            if (InApp.estToInv) {
                try {
                    for (BillPhoto photo : mBillPhotoList) {
                        BillPhoto newBillPhoto = new BillPhoto();
                        newBillPhoto.setBillUniqueIdentifier(mInvEst.getBillUniqueIdentifier());
                        newBillPhoto.setDescription(photo.getDescription());
                        newBillPhoto.setAdditionalDetail(photo.getAdditionalDetail());
                        // 创建文件
                        File newFile = createFile();
                        String newPath = newFile.getAbsolutePath();
                        // 复制照片到新文件
                        BitmapUtil.bitmapToPath(BitmapUtil.pathToBitmap(photo.getPhotoPath()), newPath);
                        newBillPhoto.setPhotoPath(newPath);
                        newBillPhoto.save();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Same update-then-insert rule as for items.
                for (BillPhoto photo : mBillPhotoList) {
                    // 更新失败则新建
                    if (photo.update(photo.getBaseObjId()) == 0) {
                        photo.save();
                    }
                }
            }
        }
        // 需要删除的数据
        List<BillPhoto> billPhotoDeleteList = InvoiceUtil.getBillPhotoDeleteList();
        // Each queued photo deletion removes the image file first when a path is set, then the
        // row.
        if (billPhotoDeleteList != null) {
            for (BillPhoto photo : billPhotoDeleteList) {
                // 删除移除的photo
                if (photo.getPhotoPath() != null) {
                    BitmapUtil.deleteFile(photo.getPhotoPath());
                }
                photo.delete();
            }
        }
        // 保存invoice还是estimate
        if (!InApp.estToInv) {
            // During conversion the page type stays as the converted object carries it. Otherwise
            // it follows InApp.CREATE_TYPE.
            mInvEst.setPageType(InApp.CREATE_TYPE);
        }
        // 设置备注
        String notes = mEtCreateInvoiceEstimateEditNotes.getText().toString();
        if (!TextUtils.isEmpty(notes)) {
            mInvEst.setNotes(notes);
        }
        // 保存Bill本身的信息
        if (mInvEst.update(mInvEst.getBaseObjId()) == 0) {
            InvoiceUtil.setBillNo();
            if (mInvEst.save()) {
                // 根据Invoice还是Estimate分类所以存两边
                if (InApp.CREATE_TYPE.equals("INVOICE")) {
                    InvoiceUtil.addInvoiceInBills(mInvEst);
                } else {
                    InvoiceUtil.addEstimagesInBills(mInvEst);
                }
                InvoiceUtil.addToAllBills(mInvEst);
                int billsCount = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0);
                billsCount++;
                SpUtil.put(InApp.mContext, SpUtil.CREATE_BILL_COUNT, billsCount);
            }
        }
        // 每次保存删除对应的pdf
        FileUtil.deleteFile(FileUtil.obtainBillPDFPath(mInvEst.getBillUniqueIdentifier()));
        // The bill PDF path is derived from the identifier and the export path from the number and
        // identifier, so both are computed from the values just saved.
        FileUtil.deleteFile(FileUtil.obtainExportPDFPath(mInvEst.getInvEstNo(), mInvEst.getBillUniqueIdentifier()));
        // 跳转页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The billFromClients flag set in setBillToInfo is passed on as
                // InApp.clientBillIsAddOrEdit.
                if (billFromClients) {
                    InApp.clientBillIsAddOrEdit = true;
                }
                // 根据是点击Send过来还是点击Save过来的分别进行跳转
                if (InApp.fromBillSendActivity) {
                    InApp.fromBillSendActivity = false;
                    InApp.viewBitmap = BitmapUtil.createBillPreviewBitmap(CreateInvoiceEstimateActivity.this, mInvEst, InApp.TEMPLATE_TYPE);
                } else {
                    InApp.viewBitmap = BitmapUtil.createBillPreviewBitmap(CreateInvoiceEstimateActivity.this, mInvEst, "TEMPLATE_1");
                    // 跳转到BillSendActivity
                    startActivity(new Intent(CreateInvoiceEstimateActivity.this, BillSendActivity.class));
                }
                // 关闭dialog
                LoadingDialog.dismiss();
                // 关闭当前页面
                finish();
            }
        });
    }

    /**
     * Returns an empty .jpg file named with the current milliseconds, inside Invoice/Photo under
     * the app's external files directory, creating the folder if needed. A failed mkdirs is only
     * logged. createNewFile then throws, and saveBill's conversion loop catches it.
     */
    private File createFile() throws Exception {
        String path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Invoice" + File.separator + "Photo";
        String photoFileName = System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (!file.exists()) {
            boolean isCreateSuccess = file.mkdirs();
            if (!isCreateSuccess) {
                Log.i(TAG, "create failed");
            }
        }
        // 判断文件是否存在
        File imageFile = new File(path, photoFileName);
        if (!imageFile.exists()) {
            // 创建一个空的照片文件
            imageFile.createNewFile();
        }
        return imageFile;
    }

    /**
     * Registers the callback that receives a photo path. On success it opens the description
     * screen with the path in the "path" extra. That screen's callback appends the finished
     * BillPhoto to mBillPhotoList.
     */
    final void photoCallback() {
        // 设置回调，用以获取最新图片
        transPhotoPathCallback(new PhotoCallback() {
            @Override
            public void photoPath(String photoPath, boolean isSuccess) {
                // Only a photo actually taken or picked goes on to the description screen.
                if (isSuccess){
                    // 跳转页面
                    Intent intent = new Intent(CreateInvoiceEstimateActivity.this, PhotoDescriptionActivity.class);
                    intent.putExtra("path", photoPath);
                    startActivity(intent);
                    // BillPhoto类型的photo返回到设置AddBillPhotoCallback的页面
                    PhotoDescriptionActivity.setAddBillPhotoCallback(new AddBillPhotoCallback() {
                        @Override
                        public void addBillPhoto(BillPhoto billPhoto) {
                            // 设置新值
                            if (mBillPhotoList == null) {
                                mBillPhotoList = new ArrayList<>();
                            }
                            // 添加到列表
                            mBillPhotoList.add(billPhoto);
                            // 更新列表
                            if (billPhotoEditAdapter == null || billPhotoPreviewAdapter == null) {
                                // 设置Photo的列表
                                setBillPhotoAdapter();
                            } else {
                                billPhotoEditAdapter.notifyDataSetChanged();
                                billPhotoPreviewAdapter.notifyDataSetChanged();
                            }
                            dataChangeList.add(true);
                        }
                    });

                }
            }
        });
    }

    /**
     * 重写onKeyDown,判断是否按返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed here: it goes to dataChangeTip and returns true to
        // mark the key handled. Every other key goes to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            this.dataChangeTip();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    // 点击返回时的提示
    private void dataChangeTip() {
        // With no recorded change it clears fromBillSendActivity and finishes. Otherwise a dialog
        // offers save or discard.
        if (dataChangeList.size() > 0) {
            // 只有数据变更，才进行本次处理
            BillDataChangeTipDialog TipDialog = new BillDataChangeTipDialog(this);
            TipDialog.show();
            TipDialog.setBillDataChangeTipCallback(new BillDataChangeTipCallback() {
                @Override
                public void save() {
                    // The save choice uses the same guard and the same no-client-and-no-items
                    // rejection as the save button. It then calls saveBill directly, without a
                    // separate thread or the loading dialog.
                    if (sthInProcess) {
                        return;
                    } else {
                        sthInProcess = true;
                        // 保存之前进行判断，第一个条件示意没有客户
                        // 第二个条件示意item列表中没有items
                        if ((mInvEst.getBillToName() == null || mInvEst.getBillToName().isEmpty()) && (billItemAdapter == null || billItemAdapter.getData().size() == 0)) {
                            InvalidTipDialog.show(CreateInvoiceEstimateActivity.this);
                            sthInProcess = false;
                            return;
                        }
                        // 执行save的方法
                        saveBill();
                    }
                }
                @Override
                public void discard() {
                    // 恢复数据，返回
                    InvoiceUtil.restoreBillData(mInvEst, billClone);
                    InApp.fromBillSendActivity = false;
                    finish();
                }
            });
        } else {
            InApp.fromBillSendActivity = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the conversion flag and the previous-screen marker and calls InvoiceUtil.clear(),
        // so this cleanup runs however the activity ends, after a save or a discard alike.
        super.onDestroy();
        // 离开销毁清除设置的数据
        InApp.estToInv = false;
        InApp.beforeJumpToCreateInvEstActivity = "";
        InvoiceUtil.clear();
    }

}
