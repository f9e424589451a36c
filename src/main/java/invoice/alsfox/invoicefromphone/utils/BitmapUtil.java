/*
 * Renders an invoice or estimate into a Bitmap. It inflates one of three bill layouts with no
 * parent, fills it from an InvEst record plus the items, payments and photos stored for it through
 * LitePal, then measures, lays out and draws the view at a fixed 445dp width.
 * createBillPreviewBitmap picks the template, getTemplate1/2/3 bind that layout's views into
 * static fields, initData1/2/3 fill them, and layoutView turns the filled view into the returned
 * bitmap. The view fields and currency are shared static state that every render overwrites, and
 * each initData method relies on the same call having just set them. The remaining helpers convert
 * between files, byte arrays, Base64 data and bitmaps, crop images to a centred square or to a
 * preview height, and delete files.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.BillPhotoPreviewAdapter;
import invoice.alsfox.invoicefromphone.adapter.ItemPreviewTableAdapter;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.db.Payment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.litepal.LitePal;

/**
 * Every member is static, so the view references and currency below are shared by all callers.
 * Each render replaces them, and after a render they only point at the views of the layout it
 * inflated.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Currency prefix, read from InvoiceUtil at the start of every createBillPreviewBitmap call
     * and put in front of the subtotal, tax, total, paid and balance amounts. The initData methods
     * read it directly, so it must be assigned before any of them runs; the entry method does this
     * as its first step.
     */
    private static String currency ;

    /**
     * Views of template 1, looked up by getTemplate1 in a freshly inflated layout. They are valid
     * only for that render; the next template 1 render points them at a new view tree.
     */
    private static LinearLayout mLlLayoutBillTemplate1;
    private static ShapeableImageView  mSivTemplate1BusinessLogo;
    private static TextView mTvTemplate1BusinessTitle;
    private static TextView mTvTemplate1BusinessNumber;
    private static TextView mTvTemplate1PageType;
    private static TextView mTvTemplate1CreateDate;
    private static TextView mTvTemplate1DueDate;
    private static TextView mTvTemplate1BusinessInfo;
    private static TextView mTvTemplate1BusinessMobile;
    private static TextView mTvTemplate1BusinessEmail;
    private static TextView mTvTemplate1BusinessAddress;
    private static TextView mTvTemplate1BillTo;
    private static TextView mTvTemplate1BillToName;
    private static TextView mTvTemplate1BillToPhone;
    private static TextView mTvTemplate1BillToEmail;
    private static TextView mTvTemplate1BillToAddress;
    private static RecyclerView mRvTemplate1Bill;
    private static LinearLayout mLlTemplate1PaymentInstructions;
    private static TextView  mTvTemplate1Paypal;
    private static TextView  mTvTemplate1BankTransfer;
    private static TextView mTvTemplate1SubtotalPrice;
    private static TextView mTvTemplate1Discount;
    private static TextView mTvTemplate1DiscountPrice;
    private static TextView mTvTemplate1TaxPrice;
    private static TextView mTvTemplate1TotalPrice;
    private static LinearLayout mLlTemplate1Paid;
    private static TextView mTvTemplate1PaidPrice;
    private static LinearLayout mLlTemplate1BalanceDue;
    private static TextView mTvTemplate1BalanceDue;
    private static LinearLayout mLlTemplate1SignatureInfo;
    private static ImageView mIvTemplate1Singature;
    private static TextView mTvTemplate1SignDate;
    private static RecyclerView mRvTemplate1PhotoDisplay;
    private static TextView mTvTemplate1Notes;
    private static TextView  mTvTemplate1BankTransferTitle;
    private static TextView  mTvTemplate1PaypalTitle;
    private static TextView mTvTemplate1TaxName;
    private static LinearLayout mLlTemplate1Discount;
    private static LinearLayout mLlTemplate1Tax;

    /**
     * Views of template 2, bound by getTemplate2. This template shows dates without a label
     * prefix, hides its due date through the container mLlTemplate2DueDate, and has no divider
     * between the paid and balance rows.
     */
    private static LinearLayout mLlLayoutBillTemplate2;
    private static ShapeableImageView  mSivTemplate2BusinessLogo;
    private static TextView mTvTemplate2BusinessTitle;
    private static TextView mTvTemplate2BusinessNumber;
    private static TextView mTvTemplate2PageType;
    private static TextView mTvTemplate2Date;
    private static TextView mTvTemplate2DueDate;
    private static TextView mTvTemplate2BusinessInfo;
    private static TextView mTvTemplate2BusinessMobile;
    private static TextView mTvTemplate2BusinessEmail;
    private static TextView mTvTemplate2BusinessAddress;
    private static TextView mTvTemplate2BillTo;
    private static TextView mTvTemplate2BillToName;
    private static TextView mTvTemplate2BillToPhone;
    private static TextView mTvTemplate2BillToEmail;
    private static TextView mTvTemplate2BillToAddress;
    private static RecyclerView mRvTemplate2Bill;
    private static LinearLayout mLlTemplate2PaymentInstructions;
    private static TextView  mTvTemplate2Paypal;
    private static TextView  mTvTemplate2BankTransfer;
    private static TextView mTvTemplate2SubtotalPrice;
    private static TextView mTvTemplate2Discount;
    private static TextView mTvTemplate2DiscountPrice;
    private static TextView mTvTemplate2TaxPrice;
    private static TextView mTvTemplate2TotalPrice;
    private static LinearLayout mLlTemplate2Paid;
    private static TextView mTvTemplate2PaidPrice;
    private static LinearLayout mLlTemplate2BalanceDue;
    private static TextView mTvTemplate2BalanceDue;
    private static LinearLayout mLlTemplate2SignatureInfo;
    private static ImageView mIvTemplate2Singature;
    private static TextView mTvTemplate2SignDate;
    private static RecyclerView mRvTemplate2PhotoDisplay;
    private static TextView mTvTemplate2Notes;
    private static TextView  mTvTemplate2BankTransferTitle;
    private static TextView  mTvTemplate2PaypalTitle;
    private static TextView mTvTemplate2TaxName;
    private static LinearLayout mLlTemplate2Discount;
    private static LinearLayout mLlTemplate2Tax;

    /**
     * Views of template 3, bound by getTemplate3 and filled by initData3 in the same order as the
     * other two templates.
     */
    private static LinearLayout mLlLayoutBillTemplate3;
    private static ShapeableImageView  mSivTemplate3BusinessLogo;
    private static TextView mTvTemplate3BusinessTitle;
    private static TextView mTvTemplate3BusinessNumber;
    private static TextView mTvTemplate3PageType;
    private static TextView mTvTemplate3CreateDate;
    private static TextView mTvTemplate3DueDate;
    private static TextView mTvTemplate3BusinessInfo;
    private static TextView mTvTemplate3BusinessMobile;
    private static TextView mTvTemplate3BusinessEmail;
    private static TextView mTvTemplate3BusinessAddress;
    private static TextView mTvTemplate3BillTo;
    private static TextView mTvTemplate3BillToName;
    private static TextView mTvTemplate3BillToPhone;
    private static TextView mTvTemplate3BillToEmail;
    private static TextView mTvTemplate3BillToAddress;
    private static RecyclerView mRvTemplate3Bill;
    private static LinearLayout mLlTemplate3PaymentInstructions;
    private static TextView  mTvTemplate3Paypal;
    private static TextView  mTvTemplate3BankTransfer;
    private static TextView mTvTemplate3SubtotalPrice;
    private static TextView mTvTemplate3Discount;
    private static TextView mTvTemplate3DiscountPrice;
    private static TextView mTvTemplate3TaxPrice;
    private static TextView mTvTemplate3TotalPrice;
    private static LinearLayout mLlTemplate3Paid;
    private static TextView mTvTemplate3PaidPrice;
    private static LinearLayout mLlTemplate3BalanceDue;
    private static TextView mTvTemplate3BalanceDue;
    private static LinearLayout mLlTemplate3SignatureInfo;
    private static ImageView mIvTemplate3Singature;
    private static TextView mTvTemplate3SignDate;
    private static RecyclerView mRvTemplate3PhotoDisplay;
    private static TextView mTvTemplate3Notes;
    private static TextView  mTvTemplate3BankTransferTitle;
    private static TextView  mTvTemplate3PaypalTitle;
    private static TextView mTvTemplate3TaxName;
    /**
     * Divider between the paid and balance rows of template 3. initData3 shows it for invoices and
     * hides it for estimates, together with those rows.
     */
    private static View mVTemplate3PaidBalanceLine;
    private static LinearLayout mLlTemplate3Discount;
    private static LinearLayout mLlTemplate3Tax;
    /**
     * Discount and tax column headers of the template 1 item table. They are shown only when at
     * least one item has a discount, or a non-zero tax rate with isCalculateRate set to 1.
     */
    private static TextView mTvTemplate1BillTableDiscount;
    private static TextView mTvTemplate1BillTableTax;
    /**
     * Divider between the paid and balance rows of template 1, switched with those rows by
     * document type.
     */
    private static View mVTemplate1PaidBalanceLine;
    /**
     * Discount and tax column headers of the template 2 item table, switched by the same per-item
     * rule as in the other templates.
     */
    private static TextView mTvTemplate2BillTableDiscount;
    private static TextView mTvTemplate2BillTableTax;
    /**
     * Container of the template 2 due date. Hiding it for estimates removes the label and the
     * value together.
     */
    private static LinearLayout mLlTemplate2DueDate;
    /**
     * Discount and tax column headers of the template 3 item table.
     */
    private static TextView mTvTemplate3BillTableDiscount;
    private static TextView mTvTemplate3BillTableTax;

    /**
     * Inflates the layout for templateType without a parent, fills it from bill and returns the
     * drawn bitmap. Only the exact strings TEMPLATE_1 and TEMPLATE_2 are matched; any other value,
     * including an unknown or misspelt name, renders template 3. templateType must not be null,
     * because equals is called on it. The context is used only for inflation; the fill and layout
     * steps use InApp.mContext.
     */
    public static Bitmap createBillPreviewBitmap(Context context , InvEst bill,String templateType){

        // Read again on every call, so a changed currency shows in the next render without any
        // extra step.
        currency= InvoiceUtil.getCurrency();

        if (templateType.equals("TEMPLATE_1")){
            //选择模板1
            View view = LayoutInflater.from(context).inflate(R.layout.layout_bill_template_1, null);
            // The inflated view has no parent, so nothing measures or lays it out on its own. That
            // is why layoutView has to run measure and layout by hand before anything can be
            // drawn.
            return getTemplate1(view,bill);
        }else if (templateType.equals("TEMPLATE_2")){
            //选择模板2
            View view = LayoutInflater.from(context).inflate(R.layout.layout_bill_template_2, null);
            // Same flow for template 2: bind the views, fill them, draw.
            return getTemplate2(view,bill);
        }else {
            //选择模板3
            View view = LayoutInflater.from(context).inflate(R.layout.layout_bill_template_3, null);
            // Template 3 also serves as the fallback for every unmatched template name.
            return getTemplate3(view,bill);
        }
    }

    /**
     * Binds every template 3 view into the static fields, then fills them and draws the bitmap.
     * All lookups must finish before initData3, which uses the fields without null checks, so an
     * id missing from layout_bill_template_3 would fail there with a NullPointerException.
     */
    private static Bitmap getTemplate3(View view, InvEst bill) {
        mLlLayoutBillTemplate3 = view.findViewById(R.id.ll_layout_bill_template_3);
        mTvTemplate3PageType = view.findViewById(R.id.tv_template_3_page_type);
        mTvTemplate3CreateDate = view.findViewById(R.id.tv_template_3_create_date);
        mTvTemplate3DueDate = view.findViewById(R.id.tv_template_3_due_date);
        mTvTemplate3BusinessTitle = view.findViewById(R.id.tv_template_3_business_title);
        mTvTemplate3BusinessNumber = view.findViewById(R.id.tv_template_3_business_number);
        mSivTemplate3BusinessLogo = view.findViewById(R.id.siv_template_3_business_logo);
        mTvTemplate3BusinessInfo = view.findViewById(R.id.tv_template_3_business_info);
        mTvTemplate3BusinessMobile = view.findViewById(R.id.tv_template_3_business_mobile);
        mTvTemplate3BusinessEmail = view.findViewById(R.id.tv_template_3_business_email);
        mTvTemplate3BusinessAddress = view.findViewById(R.id.tv_template_3_business_address);
        mTvTemplate3BillTo = view.findViewById(R.id.tv_template_3_bill_to);
        mTvTemplate3BillToName = view.findViewById(R.id.tv_template_3_bill_to_name);
        mTvTemplate3BillToPhone = view.findViewById(R.id.tv_template_3_bill_to_phone);
        mTvTemplate3BillToEmail = view.findViewById(R.id.tv_template_3_bill_to_email);
        mTvTemplate3BillToAddress = view.findViewById(R.id.tv_template_3_bill_to_address);
        mRvTemplate3Bill = view.findViewById(R.id.rv_template_3_bill);
        mLlTemplate3PaymentInstructions = view.findViewById(R.id.ll_template_3_payment_instructions);
        mTvTemplate3Paypal = view.findViewById(R.id.tv_template_3_paypal);
        mTvTemplate3BankTransfer = view.findViewById(R.id.tv_template_3_bank_transfer);
        mTvTemplate3SubtotalPrice = view.findViewById(R.id.tv_template_3_subtotal_price);
        mTvTemplate3Discount = view.findViewById(R.id.tv_template_3_discount);
        mTvTemplate3DiscountPrice = view.findViewById(R.id.tv_template_3_discount_price);
        mTvTemplate3TaxPrice = view.findViewById(R.id.tv_template_3_tax_price);
        mTvTemplate3TaxName = view.findViewById(R.id.tv_template_3_tax_name);
        mTvTemplate3TotalPrice = view.findViewById(R.id.tv_template_3_total_price);
        mLlTemplate3Paid = view.findViewById(R.id.ll_template_3_paid);
        mTvTemplate3PaidPrice = view.findViewById(R.id.tv_template_3_paid_price);
        mVTemplate3PaidBalanceLine = view.findViewById(R.id.v_template_3_paid_balance_line);
        mLlTemplate3BalanceDue = view.findViewById(R.id.ll_template_3_balance_due);
        mTvTemplate3BalanceDue = view.findViewById(R.id.tv_template_3_balance_due);
        mLlTemplate3SignatureInfo = view.findViewById(R.id.ll_template_3_signature_info);
        mIvTemplate3Singature = view.findViewById(R.id.iv_template_3_singature);
        mTvTemplate3SignDate = view.findViewById(R.id.tv_template_3_sign_date);
        mRvTemplate3PhotoDisplay = view.findViewById(R.id.rv_template_3_photo_display);
        mTvTemplate3Notes = view.findViewById(R.id.tv_template_3_notes);
        mTvTemplate3BillTableDiscount = view.findViewById(R.id.tv_template_3_bill_table_discount);
        mTvTemplate3BillTableTax = view.findViewById(R.id.tv_template_3_bill_table_tax);
        mTvTemplate3PaypalTitle = view.findViewById(R.id.tv_template_3_paypal_title);
        mTvTemplate3BankTransferTitle = view.findViewById(R.id.tv_template_3_bank_transfer_title);
        mLlTemplate3Discount = view.findViewById(R.id.ll_template_3_discount);
        mLlTemplate3Tax = view.findViewById(R.id.ll_template_3_tax);

        // Filling must come before layoutView, so the text, visibility and adapters are final when
        // the view is measured and drawn.
        initData3(bill);
        return layoutView(view);
    }

    /**
     * Fills template 3 in a fixed order: document-type toggles, notes, header fields, business and
     * client fields, payment box, signature, item table and photos, then the money rows. For a
     * bill with no items the method returns before the money rows. Subtotal, discount, tax, total,
     * paid and balance then keep whatever text the layout defines.
     */
    private static void initData3(InvEst bill) {
        // The page type comes straight from the bill, while the Bill to label below depends on the
        // app-wide CREATE_TYPE.
        mTvTemplate3PageType.setText(bill.getPageType());

        String notes;

        // The document type comes from the global InApp.CREATE_TYPE, not from bill, so the same
        // record renders as an invoice or an estimate depending on that global. It must be
        // non-null. Only the exact string INVOICE gets invoice handling, and every other value is
        // treated as an estimate.
        if (InApp.CREATE_TYPE.equals("INVOICE")) {

            // Default invoice notes saved in preferences. They are used below only when the bill
            // has no note of its own, and an empty string is the fallback when nothing is saved.
            notes = (String) SpUtil.get(InApp.mContext, SpUtil.Inv_Notes,"");

            //账单
            mTvTemplate3BillTo.setText("Bill to");
            //显示支付
            mLlTemplate3PaymentInstructions.setVisibility(View.VISIBLE);
            //显示
            mLlTemplate3Paid.setVisibility(View.VISIBLE);//已付
            //显示
            mLlTemplate3BalanceDue.setVisibility(View.VISIBLE);//欠款
            mVTemplate3PaidBalanceLine.setVisibility(View.VISIBLE);
            mTvTemplate3DueDate.setVisibility(View.VISIBLE);
        } else {
            // Estimates read a separate preference key, so invoices and estimates keep their own
            // default notes.
            notes = (String) SpUtil.get(InApp.mContext, SpUtil.Est_Notes,"");

            //估价单
            mTvTemplate3BillTo.setText("To");
            //隐藏支付
            mLlTemplate3PaymentInstructions.setVisibility(View.GONE);
            //隐藏
            mLlTemplate3Paid.setVisibility(View.GONE);//已付
            //隐藏
            mLlTemplate3BalanceDue.setVisibility(View.GONE);//欠款
            // Estimates show no paid, balance or due date rows, so the divider and the due date
            // are hidden along with them.
            mVTemplate3PaidBalanceLine.setVisibility(View.GONE);
            mTvTemplate3DueDate.setVisibility(View.GONE);
        }

        // A bill note that is null or empty falls back to the saved default. Any other value is
        // printed as it is, even one made only of spaces.
        if (bill.getNotes() == null) {
            mTvTemplate3Notes.setText(notes);
        } else if (bill.getNotes().equals("")) {
            mTvTemplate3Notes.setText(notes);
        } else {
            mTvTemplate3Notes.setText(bill.getNotes());
        }

        // Set without a null or empty check, unlike the fields below. A null number leaves the
        // text view empty.
        mTvTemplate3BusinessNumber.setText(bill.getPoNumber());

        // A null or empty create date shows the bare label. Otherwise DateUtil.dateTrans reformats
        // the stored value, which is placed after a full-width colon.
        if (bill.getCreateDate() == null) {
            mTvTemplate3CreateDate.setText("Date");
        } else if (bill.getCreateDate().isEmpty()) {
            mTvTemplate3CreateDate.setText("Date");
        } else {
            mTvTemplate3CreateDate.setText("Date：" + DateUtil.dateTrans(bill.getCreateDate()));//时间
        }

        // The due date text is filled for estimates too, but it was hidden above and nothing here
        // shows it again.
        if (bill.getDueOn() == null) {
            mTvTemplate3DueDate.setText("Due date");
        } else if (bill.getDueOn().isEmpty()) {
            mTvTemplate3DueDate.setText("Due date");
        } else {
            mTvTemplate3DueDate.setText("Due date：" + DateUtil.dateTrans(bill.getDueOn()));//时间
        }

        // Without a logo path, the empty-logo drawable is loaded through ImageLoader. With a path,
        // the file is decoded right here. If it cannot be opened or decoded, pathToBitmap returns
        // null and the logo view is left without an image.
        if (bill.getBusinessLogoPath() == null) {
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_business_logo_empty, mSivTemplate3BusinessLogo);
        } else if (bill.getBusinessLogoPath().isEmpty()) {
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_business_logo_empty, mSivTemplate3BusinessLogo);
        } else {
            Bitmap bitmap = pathToBitmap(bill.getBusinessLogoPath());
            mSivTemplate3BusinessLogo.setImageBitmap(bitmap);
        }

        // A null or empty name writes grey placeholder text, but both views are set to GONE, so
        // the placeholder never reaches the bitmap. A real name is written in black to both the
        // info line and the title.
        if (bill.getBusinessName() == null) {
            mTvTemplate3BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessInfo.setText("Business Name");
            mTvTemplate3BusinessTitle.setText("Business info");
            mTvTemplate3BusinessInfo.setVisibility(View.GONE);
            mTvTemplate3BusinessTitle.setVisibility(View.GONE);
        } else if (bill.getBusinessName().isEmpty()) {
            mTvTemplate3BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessInfo.setText("Business Name");
            mTvTemplate3BusinessTitle.setText("Business info");
            mTvTemplate3BusinessInfo.setVisibility(View.GONE);
            mTvTemplate3BusinessTitle.setVisibility(View.GONE);
        } else {
            mTvTemplate3BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BusinessInfo.setText(bill.getBusinessName());
            mTvTemplate3BusinessTitle.setText(bill.getBusinessName());
            mTvTemplate3BusinessInfo.setVisibility(View.VISIBLE);
            mTvTemplate3BusinessTitle.setVisibility(View.VISIBLE);
        }

        // Mobile, email and address follow the same rule as the name: a missing value hides its
        // view, and a present value is shown in black.
        if (bill.getBusinessMobile() == null) {
            mTvTemplate3BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessMobile.setText("Mobile");
            mTvTemplate3BusinessMobile.setVisibility(View.GONE);
        } else if (bill.getBusinessMobile().isEmpty()) {
            mTvTemplate3BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessMobile.setText("Mobile");
            mTvTemplate3BusinessMobile.setVisibility(View.GONE);
        } else {
            mTvTemplate3BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BusinessMobile.setText(bill.getBusinessMobile());
            mTvTemplate3BusinessMobile.setVisibility(View.VISIBLE);
        }

        if (bill.getBusinessEmail() == null) {
            mTvTemplate3BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessEmail.setText("Email");
            mTvTemplate3BusinessEmail.setVisibility(View.GONE);
        } else if (bill.getBusinessEmail().isEmpty()) {
            mTvTemplate3BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessEmail.setText("Email");
            mTvTemplate3BusinessEmail.setVisibility(View.GONE);
        } else {
            mTvTemplate3BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BusinessEmail.setText(bill.getBusinessEmail());
            mTvTemplate3BusinessEmail.setVisibility(View.VISIBLE);
        }

        if (bill.getBusinessAddress() == null) {
            mTvTemplate3BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessAddress.setText("Address");
            mTvTemplate3BusinessAddress.setVisibility(View.GONE);
        } else if (bill.getBusinessAddress().isEmpty()) {
            mTvTemplate3BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BusinessAddress.setText("Address");
            mTvTemplate3BusinessAddress.setVisibility(View.GONE);
        } else {
            mTvTemplate3BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BusinessAddress.setText(bill.getBusinessAddress());
            mTvTemplate3BusinessAddress.setVisibility(View.VISIBLE);
        }

        // The client block uses the same null-or-empty rule. Appending an empty string only turns
        // the value into a String and does not change the text.
        if (bill.getBillToName() == null) {
            mTvTemplate3BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToName.setText("Name");
            mTvTemplate3BillToName.setVisibility(View.GONE);
        } else if (bill.getBillToName().isEmpty()) {
            mTvTemplate3BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToName.setText("Name");
            mTvTemplate3BillToName.setVisibility(View.GONE);
        } else {
            mTvTemplate3BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BillToName.setText(bill.getBillToName() + "");
            mTvTemplate3BillToName.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToPhone() == null) {
            mTvTemplate3BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToPhone.setText("Phone");
            mTvTemplate3BillToPhone.setVisibility(View.GONE);
        } else if (bill.getBillToPhone().isEmpty()) {
            mTvTemplate3BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToPhone.setText("Phone");
            mTvTemplate3BillToPhone.setVisibility(View.GONE);
        } else {
            mTvTemplate3BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BillToPhone.setText(bill.getBillToPhone() + "");
            mTvTemplate3BillToPhone.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToEmail() == null) {
            mTvTemplate3BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToEmail.setText("Email");
            mTvTemplate3BillToEmail.setVisibility(View.GONE);
        } else if (bill.getBillToEmail().isEmpty()) {
            mTvTemplate3BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToEmail.setText("Email");
            mTvTemplate3BillToEmail.setVisibility(View.GONE);
        } else {
            mTvTemplate3BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BillToEmail.setText(bill.getBillToEmail() + "");
            mTvTemplate3BillToEmail.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToAddress() == null) {
            mTvTemplate3BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToAddress.setText("Address");
            mTvTemplate3BillToAddress.setVisibility(View.GONE);
        } else if (bill.getBillToAddress().isEmpty()) {
            mTvTemplate3BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate3BillToAddress.setText("Address");
            mTvTemplate3BillToAddress.setVisibility(View.GONE);
        } else {
            mTvTemplate3BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate3BillToAddress.setText(bill.getBillToAddress() + "");
            mTvTemplate3BillToAddress.setVisibility(View.VISIBLE);
        }

        // This check runs after the document-type block and sets the final visibility of the
        // payment box. The box is hidden only when both fields are null and is shown otherwise,
        // for estimates as well. An empty PayPal email with a null bank transfer therefore shows
        // the box with both of its rows hidden.
        if (bill.getPaypalEmail() == null && bill.getBankTransfer() == null) {
            mLlTemplate3PaymentInstructions.setVisibility(View.GONE);
        } else {
            mLlTemplate3PaymentInstructions.setVisibility(View.VISIBLE);

            // Each payment method hides or shows its title and its value together, so a title
            // never appears without its text.
            if (bill.getPaypalEmail() == null) {
                mTvTemplate3Paypal.setVisibility(View.GONE);
                mTvTemplate3PaypalTitle.setVisibility(View.GONE);
            } else if (bill.getPaypalEmail().equals("")) {
                mTvTemplate3Paypal.setVisibility(View.GONE);
                mTvTemplate3PaypalTitle.setVisibility(View.GONE);
            } else {
                mTvTemplate3Paypal.setText(bill.getPaypalEmail() + "");
                mTvTemplate3Paypal.setVisibility(View.VISIBLE);
                mTvTemplate3PaypalTitle.setVisibility(View.VISIBLE);
            }

            if (bill.getBankTransfer() == null) {
                mTvTemplate3BankTransfer.setVisibility(View.GONE);
                mTvTemplate3BankTransferTitle.setVisibility(View.GONE);
            } else if (bill.getBankTransfer().equals("")) {
                mTvTemplate3BankTransfer.setVisibility(View.GONE);
                mTvTemplate3BankTransferTitle.setVisibility(View.GONE);
            } else {
                mTvTemplate3BankTransfer.setText(bill.getBankTransfer() + "");
                mTvTemplate3BankTransfer.setVisibility(View.VISIBLE);
                mTvTemplate3BankTransferTitle.setVisibility(View.VISIBLE);
            }
        }

        // The signature block needs all three values: signed date, signature bytes and board
        // bytes. Only the board bytes are drawn. They are Base64-decoded before BitmapFactory
        // runs, and image data it cannot decode gives a null bitmap and an empty image view.
        if (bill.getSignedDate() == null || bill.getSignatureBytes() == null || bill.getSignatureBoardBytes() == null) {
            mLlTemplate3SignatureInfo.setVisibility(View.GONE);
        } else {
            mLlTemplate3SignatureInfo.setVisibility(View.VISIBLE);
            mTvTemplate3SignDate.setText(bill.getSignedDate() + "");
            Bitmap bitmap = BitmapUtil.byteToBitmap(Base64.decode(bill.getSignatureBoardBytes(), Base64.DEFAULT));
            mIvTemplate3Singature.setImageBitmap(bitmap);
        }

        // Items, payments and photos are found by loading every stored row of each table and
        // keeping the rows whose identifier equals the bill's. Order follows LitePal's findAll
        // result. Every stored row needs a non-null identifier because equals is called on it, and
        // the work grows with the total row count of the table.
        List<ItemInBill> items = new ArrayList<>();
        for (ItemInBill item : LitePal.findAll(ItemInBill.class)) {
            if (item.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                items.add(item);
            }
        }

        // Payments collected the same way feed the paid and balance rows at the end of the method.
        List<Payment> payments = new ArrayList<>();
        for (Payment payment : LitePal.findAll(Payment.class)) {
            if (payment.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                payments.add(payment);
            }
        }

        // Photo rows of this bill, passed unchanged to the photo preview adapter. An empty list
        // gives an empty photo area.
        List<BillPhoto> photoPaths = new ArrayList<>();
        for (BillPhoto billPhoto : LitePal.findAll(BillPhoto.class)) {
            if (billPhoto.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                photoPaths.add(billPhoto);
            }
        }

        ItemPreviewTableAdapter itemPreviewTableAdapter;

        // A bill with no items still gets one placeholder row made of seven empty strings, so the
        // table draws a blank line. Both extra column headers are hidden.
        if (items == null || items.size() == 0) {
            List<ItemInBill> itemInBills = new ArrayList<>();
            itemInBills.add(new ItemInBill("", "", "", "", "", "", ""));
            itemPreviewTableAdapter = new ItemPreviewTableAdapter(itemInBills, "TEMPLATE_3");
            mTvTemplate3BillTableDiscount.setVisibility(View.GONE);
            mTvTemplate3BillTableTax.setVisibility(View.GONE);
        } else {
            itemPreviewTableAdapter = new ItemPreviewTableAdapter(items, "TEMPLATE_3");
            // A column header appears as soon as any one item needs it. Example: two items with
            // tax rates 0 and 8, where the second has isCalculateRate 1, show the tax column. The
            // check compares strings, so a rate stored as 0.0 counts as non-zero.
            boolean discount = false;
            boolean tax = false;
            for (ItemInBill item : items) {
                if (item.getDiscountAmount() != null && !item.getDiscountAmount().equals("")) {
                    discount = true;
                }

                if (item.getTaxRate() != null && !item.getTaxRate().equals("") && !item.getTaxRate().equals("0") && item.getIsCalculateRate() == 1) {
                    tax = true;
                }
            }

            if (discount) {
                mTvTemplate3BillTableDiscount.setVisibility(View.VISIBLE);
            } else {
                mTvTemplate3BillTableDiscount.setVisibility(View.GONE);
            }

            if (tax) {
                mTvTemplate3BillTableTax.setVisibility(View.VISIBLE);
            } else {
                mTvTemplate3BillTableTax.setVisibility(View.GONE);
            }
        }

        // Both adapters have to be in place before layoutView runs, because measuring and drawing
        // happen only there.
        mRvTemplate3Bill.setAdapter(itemPreviewTableAdapter);

        BillPhotoPreviewAdapter billPhotoPreviewAdapter = new BillPhotoPreviewAdapter(photoPaths);
        mRvTemplate3PhotoDisplay.setAdapter(billPhotoPreviewAdapter);
        // Bills without items return here, so none of the money rows are filled even though the
        // placeholder table row was set above.
        if (items == null || items.size() == 0) return;
        //设置总额

        //总额
        String subTotal = CalculateUtil.getSubTotal(items);
        // getSubTotal returns text that is printed as it is and parsed again below. It must be a
        // plain decimal number such as 120.00, or Double.parseDouble throws.
        mTvTemplate3SubtotalPrice.setText(currency + subTotal);//总额
        // The discount row is hidden only when type and amount are both null, or when the type is
        // exactly None. A null type with a non-null amount still shows the row and passes null to
        // getDiscountDetails.
        if (bill.getDiscountType() == null && bill.getDiscountAmount() == null) {
            mLlTemplate3Discount.setVisibility(View.GONE);
        } else {
            if ("None".equals(bill.getDiscountType())) {
                mLlTemplate3Discount.setVisibility(View.GONE);
            } else {
                mLlTemplate3Discount.setVisibility(View.VISIBLE);
                // A missing "discount" or "discountPrice" key yields null, which is shown as the
                // text "null".
                Map<String, String> object = CalculateUtil.getDiscountDetails(bill.getDiscountType(), bill.getDiscountAmount(), Double.parseDouble(subTotal));
                String discount = object.get("discount");
                mTvTemplate3Discount.setText("Discount " + discount);//折扣

                String discountPrice = object.get("discountPrice");
                // The minus sign is added here, and this row gets no currency prefix, unlike the
                // subtotal, tax and total rows.
                mTvTemplate3DiscountPrice.setText("-" + discountPrice);//折扣价格
            }
        }

        // Tax has two modes. Per Item adds up the items' own taxes through getPerItemTaxCount,
        // which is given the bill's discount settings. Any other non-null type taxes the
        // discounted subtotal at the bill's single rate. A null type hides the row.
        if (bill.getTaxType() == null) {
            mLlTemplate3Tax.setVisibility(View.GONE);
        } else {
            //总体税
            if ("Per Item".equals(bill.getTaxType())) {
                //根据所有条目税总和
                if (items == null || items.size() == 0) {
                    mLlTemplate3Tax.setVisibility(View.GONE);
                } else {
                    String taxCount = CalculateUtil.getPerItemTaxCount(items, bill.getDiscountType(), bill.getDiscountAmount());
                    // The row is hidden only when the result prints exactly 0.00; a result written
                    // as 0 or 0.0 would still be shown.
                    if ("0.00".equals(taxCount)) {
                        mLlTemplate3Tax.setVisibility(View.GONE);
                    } else {
                        mLlTemplate3Tax.setVisibility(View.VISIBLE);
                        mTvTemplate3TaxPrice.setText(currency + taxCount);//税
                    }
                }
            } else {
                //根据总额算税
                if (bill.getTaxRate() == null) {
                    mLlTemplate3Tax.setVisibility(View.GONE);
                } else {
                    // Only the exact string 0 counts as no tax. An empty or 0.00 rate goes on to
                    // getTaxPrice.
                    if ("0".equals(bill.getTaxRate())) {
                        mLlTemplate3Tax.setVisibility(View.GONE);
                    } else {
                        //获取折扣之后的金额
                        double discountAfterPrice = CalculateUtil.getSubTotalAfterDiscount(bill.getDiscountType(), bill.getDiscountAmount(), Double.parseDouble(subTotal));
                        //算税
                        String tax = CalculateUtil.getTaxPrice(bill.getTaxRate(), discountAfterPrice + "");
                        // discountAfterPrice reaches getTaxPrice as text through string
                        // concatenation, so a double of 90 arrives as 90.0. The row is hidden when
                        // the tax prints exactly 0.00.
                        if ("0.00".equals(tax)) {
                            mLlTemplate3Tax.setVisibility(View.GONE);
                        } else {
                            mLlTemplate3Tax.setVisibility(View.VISIBLE);
                            mTvTemplate3TaxPrice.setText(currency + tax);//税
                        }
                    }
                }
            }
        }

        //总额
        String totalPrice = CalculateUtil.getTotal(Double.parseDouble(subTotal), items);
        // getTotal receives only the parsed subtotal and the items, not the bill's discount type,
        // discount amount or tax settings.
        mTvTemplate3TotalPrice.setText(currency + totalPrice);

        // With no payments, paid shows 0.00 and the balance repeats the total text unchanged.
        // Otherwise the balance is total minus paid, formatted to two decimals with Locale.ENGLISH
        // so a dot is used whatever the device locale. Example: total 120.00 and payments summing
        // to 50.5 give paid 50.50 and balance 69.50. Overpaying by 5 prints -5.00.
        if (payments.size() == 0) {
            mTvTemplate3PaidPrice.setText(currency + "0.00");
            mTvTemplate3BalanceDue.setText(currency + totalPrice);
        } else {
            //已付
            double paidPrice = CalculateUtil.getPaidAmount(payments);
            double balancePrice = Double.parseDouble(totalPrice) - paidPrice;
            mTvTemplate3PaidPrice.setText(currency + String.format(Locale.ENGLISH, "%.2f", paidPrice));
            mTvTemplate3BalanceDue.setText(currency + String.format(Locale.ENGLISH, "%.2f", balancePrice));
        }

    }

    /**
     * Binds the template 2 views before filling. It also binds the due-date container, has a
     * single date view where the other templates have a labelled create date, and has no
     * paid-balance divider to look up.
     */
    private static Bitmap getTemplate2(View view, InvEst bill) {
        mLlLayoutBillTemplate2 = view.findViewById(R.id.ll_layout_bill_template_2);
        mSivTemplate2BusinessLogo = view.findViewById(R.id.siv_template_2_business_logo);
        mTvTemplate2BusinessTitle = view.findViewById(R.id.tv_template_2_business_title);
        mTvTemplate2BusinessNumber = view.findViewById(R.id.tv_template_2_business_number);
        mTvTemplate2PageType = view.findViewById(R.id.tv_template_2_page_type);
        mTvTemplate2Date = view.findViewById(R.id.tv_template_2_date);
        mLlTemplate2DueDate = view.findViewById(R.id.ll_template_2_due_date);
        mTvTemplate2DueDate = view.findViewById(R.id.tv_template_2_due_date);
        mTvTemplate2BusinessInfo = view.findViewById(R.id.tv_template_2_business_info);
        mTvTemplate2BusinessMobile = view.findViewById(R.id.tv_template_2_business_mobile);
        mTvTemplate2BusinessEmail = view.findViewById(R.id.tv_template_2_business_email);
        mTvTemplate2BusinessAddress = view.findViewById(R.id.tv_template_2_business_address);
        mTvTemplate2BillTo = view.findViewById(R.id.tv_template_2_bill_to);
        mTvTemplate2BillToName = view.findViewById(R.id.tv_template_2_bill_to_name);
        mTvTemplate2BillToPhone = view.findViewById(R.id.tv_template_2_bill_to_phone);
        mTvTemplate2BillToEmail = view.findViewById(R.id.tv_template_2_bill_to_email);
        mTvTemplate2BillToAddress = view.findViewById(R.id.tv_template_2_bill_to_address);
        mRvTemplate2Bill = view.findViewById(R.id.rv_template_2_bill);
        mLlTemplate2PaymentInstructions = view.findViewById(R.id.ll_template_2_payment_instructions);
        mTvTemplate2Paypal = view.findViewById(R.id.tv_template_2_paypal);
        mTvTemplate2BankTransfer = view.findViewById(R.id.tv_template_2_bank_transfer);
        mTvTemplate2SubtotalPrice = view.findViewById(R.id.tv_template_2_subtotal_price);
        mTvTemplate2Discount = view.findViewById(R.id.tv_template_2_discount);
        mTvTemplate2DiscountPrice = view.findViewById(R.id.tv_template_2_discount_price);
        mTvTemplate2TaxPrice = view.findViewById(R.id.tv_template_2_tax_price);
        mTvTemplate2TaxName = view.findViewById(R.id.tv_template_2_tax_name);
        mTvTemplate2TotalPrice = view.findViewById(R.id.tv_template_2_total_price);
        mLlTemplate2Paid = view.findViewById(R.id.ll_template_2_paid);
        mTvTemplate2PaidPrice = view.findViewById(R.id.tv_template_2_paid_price);
        mLlTemplate2BalanceDue = view.findViewById(R.id.ll_template_2_balance_due);
        mTvTemplate2BalanceDue = view.findViewById(R.id.tv_template_2_balance_due);
        mLlTemplate2SignatureInfo = view.findViewById(R.id.ll_template_2_signature_info);
        mIvTemplate2Singature = view.findViewById(R.id.iv_template_2_singature);
        mTvTemplate2SignDate = view.findViewById(R.id.tv_template_2_sign_date);
        mRvTemplate2PhotoDisplay = view.findViewById(R.id.rv_template_2_photo_display);
        mTvTemplate2Notes = view.findViewById(R.id.tv_template_2_notes);
        mTvTemplate2BillTableDiscount = view.findViewById(R.id.tv_template_2_bill_table_discount);
        mTvTemplate2BillTableTax = view.findViewById(R.id.tv_template_2_bill_table_tax);
        mTvTemplate2PaypalTitle = view.findViewById(R.id.tv_template_2_paypal_title);
        mTvTemplate2BankTransferTitle = view.findViewById(R.id.tv_template_2_bank_transfer_title);
        mLlTemplate2Discount = view.findViewById(R.id.ll_template_2_discount);
        mLlTemplate2Tax = view.findViewById(R.id.ll_template_2_tax);

        // As in the other templates, filling comes before layoutView so measurement sees the final
        // content.
        initData2(bill);
        return layoutView(view);

    }

    /**
     * Fills template 2 in the same steps as initData3. The differences: dates print bare, or as
     * ---- when missing; the due date is hidden through its container; and a null PayPal email is
     * not handled inside the payment box.
     */
    private static void initData2(InvEst bill) {
        mTvTemplate2PageType.setText(bill.getPageType());

        String notes;

        // The global CREATE_TYPE decides between invoice and estimate here as well; only INVOICE
        // counts as an invoice.
        if (InApp.CREATE_TYPE.equals("INVOICE")) {

            // Default notes for invoices, used when the bill's own note is null or empty.
            notes = (String) SpUtil.get(InApp.mContext, SpUtil.Inv_Notes,"");

            //账单
            mTvTemplate2BillTo.setText("Bill to");
            //显示支付
            mLlTemplate2PaymentInstructions.setVisibility(View.VISIBLE);
            //显示
            mLlTemplate2Paid.setVisibility(View.VISIBLE);//已付
            //显示
            mLlTemplate2BalanceDue.setVisibility(View.VISIBLE);//欠款
            // The whole due-date container is switched here, so the label and the value hide
            // together for estimates.
            mLlTemplate2DueDate.setVisibility(View.VISIBLE);
        } else {
            // Estimate defaults are read from their own preference key.
            notes = (String) SpUtil.get(InApp.mContext, SpUtil.Est_Notes,"");

            //估价单
            mTvTemplate2BillTo.setText("To");
            //隐藏支付
            mLlTemplate2PaymentInstructions.setVisibility(View.GONE);
            //隐藏
            mLlTemplate2Paid.setVisibility(View.GONE);//已付
            //隐藏
            mLlTemplate2BalanceDue.setVisibility(View.GONE);//欠款
            mLlTemplate2DueDate.setVisibility(View.GONE);
        }

        // Null or empty bill notes fall back to the saved default; any other note is shown as it
        // is.
        if (bill.getNotes() == null) {
            mTvTemplate2Notes.setText(notes);
        } else if (bill.getNotes().equals("")) {
            mTvTemplate2Notes.setText(notes);
        } else {
            mTvTemplate2Notes.setText(bill.getNotes());
        }

        // The number is written without checks; null gives an empty text view.
        mTvTemplate2BusinessNumber.setText(bill.getPoNumber());

        // A missing create date prints ---- instead of a label. A present one prints only the
        // value reformatted by DateUtil.dateTrans.
        if (bill.getCreateDate() == null) {
            mTvTemplate2Date.setText("----");//时间
        } else if (bill.getCreateDate().isEmpty()) {
            mTvTemplate2Date.setText("----");//时间
        } else {
            mTvTemplate2Date.setText(DateUtil.dateTrans(bill.getCreateDate()));//时间
        }
        // The due date uses the same ---- placeholder and is filled even when its container is
        // hidden for estimates.
        if (bill.getDueOn() == null) {
            mTvTemplate2DueDate.setText("----");//时间
        } else if (bill.getDueOn().isEmpty()) {
            mTvTemplate2DueDate.setText("----");//时间
        } else {
            mTvTemplate2DueDate.setText(DateUtil.dateTrans(bill.getDueOn()));//时间
        }

        // The logo is chosen the same way as in template 3: the empty-logo drawable when there is
        // no path, otherwise the decoded file, which may be null.
        if (bill.getBusinessLogoPath() == null) {
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_business_logo_empty, mSivTemplate2BusinessLogo);
        } else if (bill.getBusinessLogoPath().isEmpty()) {
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_business_logo_empty, mSivTemplate2BusinessLogo);
        } else {
            Bitmap bitmap = BitmapUtil.pathToBitmap(bill.getBusinessLogoPath());
            mSivTemplate2BusinessLogo.setImageBitmap(bitmap);
        }

        // Placeholder text and grey colour are written but the views are GONE, so only a real
        // business name appears in the bitmap.
        if (bill.getBusinessName() == null) {
            mTvTemplate2BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessInfo.setText("Business Name");
            mTvTemplate2BusinessTitle.setText("Business info");
            mTvTemplate2BusinessInfo.setVisibility(View.GONE);
            mTvTemplate2BusinessTitle.setVisibility(View.GONE);
        } else if (bill.getBusinessName().isEmpty()) {
            mTvTemplate2BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessInfo.setText("Business Name");
            mTvTemplate2BusinessTitle.setText("Business info");
            mTvTemplate2BusinessInfo.setVisibility(View.GONE);
            mTvTemplate2BusinessTitle.setVisibility(View.GONE);
        } else {
            mTvTemplate2BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BusinessInfo.setText(bill.getBusinessName());
            mTvTemplate2BusinessTitle.setText(bill.getBusinessName());
            mTvTemplate2BusinessInfo.setVisibility(View.VISIBLE);
            mTvTemplate2BusinessTitle.setVisibility(View.VISIBLE);
        }

        // Business mobile, email and address each hide when null or empty and show in black
        // otherwise.
        if (bill.getBusinessMobile() == null) {
            mTvTemplate2BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessMobile.setText("Mobile");
            mTvTemplate2BusinessMobile.setVisibility(View.GONE);
        } else if (bill.getBusinessMobile().isEmpty()) {
            mTvTemplate2BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessMobile.setText("Mobile");
            mTvTemplate2BusinessMobile.setVisibility(View.GONE);
        } else {
            mTvTemplate2BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BusinessMobile.setText(bill.getBusinessMobile());
            mTvTemplate2BusinessMobile.setVisibility(View.VISIBLE);
        }

        if (bill.getBusinessEmail() == null) {
            mTvTemplate2BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessEmail.setText("Email");
            mTvTemplate2BusinessEmail.setVisibility(View.GONE);
        } else if (bill.getBusinessEmail().isEmpty()) {
            mTvTemplate2BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessEmail.setText("Email");
            mTvTemplate2BusinessEmail.setVisibility(View.GONE);
        } else {
            mTvTemplate2BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BusinessEmail.setText(bill.getBusinessEmail());
            mTvTemplate2BusinessEmail.setVisibility(View.VISIBLE);
        }

        if (bill.getBusinessAddress() == null) {
            mTvTemplate2BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessAddress.setText("Address");
            mTvTemplate2BusinessAddress.setVisibility(View.GONE);
        } else if (bill.getBusinessAddress().isEmpty()) {
            mTvTemplate2BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BusinessAddress.setText("Address");
            mTvTemplate2BusinessAddress.setVisibility(View.GONE);
        } else {
            mTvTemplate2BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BusinessAddress.setText(bill.getBusinessAddress());
            mTvTemplate2BusinessAddress.setVisibility(View.VISIBLE);
        }

        // Client name, phone, email and address follow the same show-or-hide rule.
        if (bill.getBillToName() == null) {
            mTvTemplate2BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToName.setText("Name");
            mTvTemplate2BillToName.setVisibility(View.GONE);
        } else if (bill.getBillToName().isEmpty()) {
            mTvTemplate2BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToName.setText("Name");
            mTvTemplate2BillToName.setVisibility(View.GONE);
        } else {
            mTvTemplate2BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BillToName.setText(bill.getBillToName() + "");
            mTvTemplate2BillToName.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToPhone() == null) {
            mTvTemplate2BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToPhone.setText("Phone");
            mTvTemplate2BillToPhone.setVisibility(View.GONE);
        } else if (bill.getBillToPhone().isEmpty()) {
            mTvTemplate2BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToPhone.setText("Phone");
            mTvTemplate2BillToPhone.setVisibility(View.GONE);
        } else {
            mTvTemplate2BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BillToPhone.setText(bill.getBillToPhone() + "");
            mTvTemplate2BillToPhone.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToEmail() == null) {
            mTvTemplate2BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToEmail.setText("Email");
            mTvTemplate2BillToEmail.setVisibility(View.GONE);
        } else if (bill.getBillToEmail().isEmpty()) {
            mTvTemplate2BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToEmail.setText("Email");
            mTvTemplate2BillToEmail.setVisibility(View.GONE);
        } else {
            mTvTemplate2BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BillToEmail.setText(bill.getBillToEmail() + "");
            mTvTemplate2BillToEmail.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToAddress() == null) {
            mTvTemplate2BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToAddress.setText("Address");
            mTvTemplate2BillToAddress.setVisibility(View.GONE);
        } else if (bill.getBillToAddress().isEmpty()) {
            mTvTemplate2BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate2BillToAddress.setText("Address");
            mTvTemplate2BillToAddress.setVisibility(View.GONE);
        } else {
            mTvTemplate2BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate2BillToAddress.setText(bill.getBillToAddress() + "");
            mTvTemplate2BillToAddress.setVisibility(View.VISIBLE);
        }

        // As in the other templates, this overrides the earlier estimate setting and shows the box
        // whenever either payment field is non-null.
        if (bill.getPaypalEmail() == null && bill.getBankTransfer() == null) {
            mLlTemplate2PaymentInstructions.setVisibility(View.GONE);
        } else {
            mLlTemplate2PaymentInstructions.setVisibility(View.VISIBLE);

            // Only a non-null PayPal email is examined. When it is null, the PayPal title and
            // value keep the visibility the inflated layout gave them. The bank transfer part
            // below handles null explicitly.
            if (bill.getPaypalEmail() != null) {
                if (bill.getPaypalEmail().equals("")) {
                    mTvTemplate2Paypal.setVisibility(View.GONE);
                    mTvTemplate2PaypalTitle.setVisibility(View.GONE);
                } else {
                    mTvTemplate2Paypal.setText(bill.getPaypalEmail() + "");
                    mTvTemplate2Paypal.setVisibility(View.VISIBLE);
                    mTvTemplate2PaypalTitle.setVisibility(View.VISIBLE);
                }
            }
            if (bill.getBankTransfer() == null) {
                mTvTemplate2BankTransfer.setVisibility(View.GONE);
                mTvTemplate2BankTransferTitle.setVisibility(View.GONE);
            } else if (bill.getBankTransfer().equals("")) {
                mTvTemplate2BankTransfer.setVisibility(View.GONE);
                mTvTemplate2BankTransferTitle.setVisibility(View.GONE);
            } else {
                mTvTemplate2BankTransfer.setText(bill.getBankTransfer() + "");
                mTvTemplate2BankTransfer.setVisibility(View.VISIBLE);
                mTvTemplate2BankTransferTitle.setVisibility(View.VISIBLE);
            }
        }

        // The signature shows only when the date, signature bytes and board bytes are all present;
        // the Base64 board image is what gets drawn.
        if (bill.getSignedDate() == null || bill.getSignatureBytes() == null || bill.getSignatureBoardBytes() == null) {
            mLlTemplate2SignatureInfo.setVisibility(View.GONE);
        } else {
            mLlTemplate2SignatureInfo.setVisibility(View.VISIBLE);
            mTvTemplate2SignDate.setText(bill.getSignedDate() + "");
            Bitmap bitmap = BitmapUtil.byteToBitmap(Base64.decode(bill.getSignatureBoardBytes(), Base64.DEFAULT));
            mIvTemplate2Singature.setImageBitmap(bitmap);
        }

        // Linked rows are loaded table by table and filtered in memory by the bill's identifier,
        // exactly as in initData3.
        List<ItemInBill> items = new ArrayList<>();
        for (ItemInBill item : LitePal.findAll(ItemInBill.class)) {
            if (item.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                items.add(item);
            }
        }

        List<Payment> payments = new ArrayList<>();
        for (Payment payment : LitePal.findAll(Payment.class)) {
            if (payment.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                payments.add(payment);
            }
        }

        List<BillPhoto> photoPaths = new ArrayList<>();
        for (BillPhoto billPhoto : LitePal.findAll(BillPhoto.class)) {
            if (billPhoto.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                photoPaths.add(billPhoto);
            }
        }

        ItemPreviewTableAdapter itemPreviewTableAdapter;

        // No items gives a single blank placeholder row and hides both extra column headers.
        if (items == null || items.size() == 0) {
            List<ItemInBill> itemInBills = new ArrayList<>();
            itemInBills.add(new ItemInBill("", "", "", "", "", "", ""));
            itemPreviewTableAdapter = new ItemPreviewTableAdapter(itemInBills, "TEMPLATE_2");
            mTvTemplate2BillTableDiscount.setVisibility(View.GONE);
            mTvTemplate2BillTableTax.setVisibility(View.GONE);
        } else {
            // Column flags are set when any item has a discount, or a tax rate other than empty or
            // 0 together with isCalculateRate 1.
            itemPreviewTableAdapter = new ItemPreviewTableAdapter(items, "TEMPLATE_2");
            boolean discount = false;
            boolean tax = false;
            for (ItemInBill item : items) {
                if (item.getDiscountAmount() != null && !item.getDiscountAmount().equals("")) {
                    discount = true;
                }

                if (item.getTaxRate() != null && !item.getTaxRate().equals("") && !item.getTaxRate().equals("0") && item.getIsCalculateRate() == 1) {
                    tax = true;
                }
            }

            if (discount) {
                mTvTemplate2BillTableDiscount.setVisibility(View.VISIBLE);
            } else {
                mTvTemplate2BillTableDiscount.setVisibility(View.GONE);
            }

            if (tax) {
                mTvTemplate2BillTableTax.setVisibility(View.VISIBLE);
            } else {
                mTvTemplate2BillTableTax.setVisibility(View.GONE);
            }
        }

        // The adapters are attached before the view is measured and drawn in layoutView.
        mRvTemplate2Bill.setAdapter(itemPreviewTableAdapter);

        BillPhotoPreviewAdapter billPhotoPreviewAdapter = new BillPhotoPreviewAdapter(photoPaths);
        mRvTemplate2PhotoDisplay.setAdapter(billPhotoPreviewAdapter);
        // Returns before any money row is filled when the bill has no items.
        if (items == null || items.size() == 0) return;
        //设置总额

        //总额
        String subTotal = CalculateUtil.getSubTotal(items);
        mTvTemplate2SubtotalPrice.setText(currency + subTotal);//总额
        // Same discount rule as the other templates, with the two null checks in the opposite
        // order. The row is hidden only when both values are null or the type is None.
        if (bill.getDiscountAmount() == null && bill.getDiscountType() == null) {
            mLlTemplate2Discount.setVisibility(View.GONE);
        } else {
            if ("None".equals(bill.getDiscountType())) {
                mLlTemplate2Discount.setVisibility(View.GONE);
            } else {
                mLlTemplate2Discount.setVisibility(View.VISIBLE);
                Map<String, String> object = CalculateUtil.getDiscountDetails(bill.getDiscountType(), bill.getDiscountAmount(), Double.parseDouble(subTotal));
                String discount = object.get("discount");
                mTvTemplate2Discount.setText("Discount " + discount);//折扣

                String discountPrice = object.get("discountPrice");
                mTvTemplate2DiscountPrice.setText("-" + discountPrice);//折扣价格
            }
        }

        // Per Item sums the item taxes; any other type applies the bill rate to the discounted
        // subtotal. A null type, a null rate, a rate of exactly 0, or a result of exactly 0.00
        // hides the row.
        if (bill.getTaxType() == null) {
            mLlTemplate2Tax.setVisibility(View.GONE);
        } else {
            //总体税
            if ("Per Item".equals(bill.getTaxType())) {
                //根据所有条目税总和
                if (items == null || items.size() == 0) {
                    mLlTemplate2Tax.setVisibility(View.GONE);
                } else {
                    String taxCount = CalculateUtil.getPerItemTaxCount(items, bill.getDiscountType(), bill.getDiscountAmount());
                    if ("0.00".equals(taxCount)) {
                        mLlTemplate2Tax.setVisibility(View.GONE);
                    } else {
                        mLlTemplate2Tax.setVisibility(View.VISIBLE);
                        mTvTemplate2TaxPrice.setText(currency + taxCount);//税
                    }
                }
            } else {
                //根据总额算税
                if (bill.getTaxRate() == null) {
                    mLlTemplate2Tax.setVisibility(View.GONE);
                } else {
                    if ("0".equals(bill.getTaxRate())) {
                        mLlTemplate2Tax.setVisibility(View.GONE);
                    } else {
                        //获取折扣之后的金额
                        double discountAfterPrice = CalculateUtil.getSubTotalAfterDiscount(bill.getDiscountType(), bill.getDiscountAmount(), Double.parseDouble(subTotal));
                        //算税
                        String tax = CalculateUtil.getTaxPrice(bill.getTaxRate(), discountAfterPrice + "");
                        if ("0.00".equals(tax)) {
                            mLlTemplate2Tax.setVisibility(View.GONE);
                        } else {
                            mLlTemplate2Tax.setVisibility(View.VISIBLE);
                            mTvTemplate2TaxPrice.setText(currency + tax);//税
                        }
                    }
                }
            }
        }

        //总额
        String totalPrice = CalculateUtil.getTotal(Double.parseDouble(subTotal), items);
        // The total comes from the parsed subtotal and the items only.
        mTvTemplate2TotalPrice.setText(currency + totalPrice);

        // Paid and balance use the same rule as initData3: two decimals with a dot, and a negative
        // balance when payments exceed the total.
        if (payments.size() == 0) {
            mTvTemplate2PaidPrice.setText(currency + "0.00");
            mTvTemplate2BalanceDue.setText(currency + totalPrice);
        } else {
            //已付
            double paidPrice = CalculateUtil.getPaidAmount(payments);
            double balancePrice = Double.parseDouble(totalPrice) - paidPrice;
            mTvTemplate2PaidPrice.setText(currency + String.format(Locale.ENGLISH, "%.2f", paidPrice));
            mTvTemplate2BalanceDue.setText(currency + String.format(Locale.ENGLISH, "%.2f", balancePrice));
        }
    }

    /**
     * Binds the template 1 views, including the paid-balance divider and the labelled create and
     * due dates, then fills and draws.
     */
    private static Bitmap getTemplate1(View view, InvEst bill) {
        mLlLayoutBillTemplate1 = view.findViewById(R.id.ll_layout_bill_template_1);
        mSivTemplate1BusinessLogo = view.findViewById(R.id.siv_template_1_business_logo);
        mTvTemplate1BusinessTitle = view.findViewById(R.id.tv_template_1_business_title);
        mTvTemplate1BusinessNumber = view.findViewById(R.id.tv_template_1_business_number);
        mTvTemplate1PageType = view.findViewById(R.id.tv_template_1_page_type);
        mTvTemplate1CreateDate = view.findViewById(R.id.tv_template_1_create_date);
        mTvTemplate1DueDate = view.findViewById(R.id.tv_template_1_due_date);
        mTvTemplate1BusinessInfo = view.findViewById(R.id.tv_template_1_business_info);
        mTvTemplate1BusinessMobile = view.findViewById(R.id.tv_template_1_business_mobile);
        mTvTemplate1BusinessEmail = view.findViewById(R.id.tv_template_1_business_email);
        mTvTemplate1BusinessAddress = view.findViewById(R.id.tv_template_1_business_address);
        mTvTemplate1BillTo = view.findViewById(R.id.tv_template_1_bill_to);
        mTvTemplate1BillToName = view.findViewById(R.id.tv_template_1_bill_to_name);
        mTvTemplate1BillToPhone = view.findViewById(R.id.tv_template_1_bill_to_phone);
        mTvTemplate1BillToEmail = view.findViewById(R.id.tv_template_1_bill_to_email);
        mTvTemplate1BillToAddress = view.findViewById(R.id.tv_template_1_bill_to_address);
        mRvTemplate1Bill = view.findViewById(R.id.rv_template_1_bill);
        mLlTemplate1PaymentInstructions = view.findViewById(R.id.ll_template_1_payment_instructions);
        mTvTemplate1Paypal = view.findViewById(R.id.tv_template_1_paypal);
        mTvTemplate1BankTransfer = view.findViewById(R.id.tv_template_1_bank_transfer);
        mTvTemplate1SubtotalPrice = view.findViewById(R.id.tv_template_1_subtotal_price);
        mTvTemplate1Discount = view.findViewById(R.id.tv_template_1_discount);
        mTvTemplate1DiscountPrice = view.findViewById(R.id.tv_template_1_discount_price);
        mTvTemplate1TaxPrice = view.findViewById(R.id.tv_template_1_tax_price);
        mTvTemplate1TaxName = view.findViewById(R.id.tv_template_1_tax_name);
        mTvTemplate1TotalPrice = view.findViewById(R.id.tv_template_1_total_price);
        mLlTemplate1Paid = view.findViewById(R.id.ll_template_1_paid);
        mTvTemplate1PaidPrice = view.findViewById(R.id.tv_template_1_paid_price);
        mVTemplate1PaidBalanceLine = view.findViewById(R.id.v_template_1_paid_balance_line);
        mLlTemplate1BalanceDue = view.findViewById(R.id.ll_template_1_balance_due);
        mTvTemplate1BalanceDue = view.findViewById(R.id.tv_template_1_balance_due);
        mLlTemplate1SignatureInfo = view.findViewById(R.id.ll_template_1_signature_info);
        mIvTemplate1Singature = view.findViewById(R.id.iv_template_1_singature);
        mTvTemplate1SignDate = view.findViewById(R.id.tv_template_1_sign_date);
        mRvTemplate1PhotoDisplay = view.findViewById(R.id.rv_template_1_photo_display);
        mTvTemplate1Notes = view.findViewById(R.id.tv_template_1_notes);
        mTvTemplate1BillTableDiscount = view.findViewById(R.id.tv_template_1_bill_table_discount);
        mTvTemplate1BillTableTax = view.findViewById(R.id.tv_template_1_bill_table_tax);
        mTvTemplate1PaypalTitle = view.findViewById(R.id.tv_template_1_paypal_title);
        mTvTemplate1BankTransferTitle = view.findViewById(R.id.tv_template_1_bank_transfer_title);
        mLlTemplate1Discount = view.findViewById(R.id.ll_template_1_discount);
        mLlTemplate1Tax = view.findViewById(R.id.ll_template_1_tax);

        // The view is filled before it is measured, so layoutView sees final visibility and text.
        initData1(bill);

        return layoutView(view);
    }

    /**
     * Fills template 1 in the same steps as initData3. The one behavioural difference is that the
     * payment box turns INVISIBLE instead of GONE when both payment fields are null.
     */
    private static void initData1(InvEst bill) {
        mTvTemplate1PageType.setText(bill.getPageType());

        String notesStr;
        // The invoice branch runs only for the exact INVOICE value of the global CREATE_TYPE,
        // which must not be null.
        if (InApp.CREATE_TYPE.equals("INVOICE")) {
            notesStr = (String) SpUtil.get(InApp.mContext, SpUtil.Inv_Notes, "");
            //当前是账单 BILL to XXX
            mTvTemplate1BillTo.setText("Bill to");
            //显示支付
            mLlTemplate1PaymentInstructions.setVisibility(View.VISIBLE);
            //显示
            mLlTemplate1Paid.setVisibility(View.VISIBLE);//已付
            //显示
            mLlTemplate1BalanceDue.setVisibility(View.VISIBLE);//欠款
            mVTemplate1PaidBalanceLine.setVisibility(View.VISIBLE);
            mTvTemplate1DueDate.setVisibility(View.VISIBLE);
        } else {
            // Any other CREATE_TYPE value takes this estimate branch with its own default notes
            // key.
            notesStr = (String) SpUtil.get(InApp.mContext, SpUtil.Est_Notes,"");
            //当前是估价单 to xxx
            mTvTemplate1BillTo.setText("To");
        //隐藏支付
            mLlTemplate1PaymentInstructions.setVisibility(View.GONE);
            //隐藏
            mLlTemplate1Paid.setVisibility(View.GONE);//已付
            //隐藏
            mLlTemplate1BalanceDue.setVisibility(View.GONE);//欠款
            mVTemplate1PaidBalanceLine.setVisibility(View.GONE);
            mTvTemplate1DueDate.setVisibility(View.GONE);
        }

        // The saved default replaces a null or empty bill note; a non-empty note always wins.
        if (bill.getNotes() == null) {
            mTvTemplate1Notes.setText(notesStr);
        } else if (bill.getNotes().equals("")) {
            mTvTemplate1Notes.setText(notesStr);
        } else {
            mTvTemplate1Notes.setText(bill.getNotes());
        }


        // The number is written without any check, so null leaves the view empty.
        mTvTemplate1BusinessNumber.setText(bill.getPoNumber());
        // A missing create date shows the bare label; a present one is reformatted and placed
        // after a full-width colon.
        if (bill.getCreateDate() == null) {
            mTvTemplate1CreateDate.setText("Date");
        } else if (bill.getCreateDate().isEmpty()) {
            mTvTemplate1CreateDate.setText("Date");
        } else {
            mTvTemplate1CreateDate.setText("Date：" + DateUtil.dateTrans(bill.getCreateDate()));//时间
        }
        // A missing due date shows the bare label; for estimates the view stays hidden either way.
        if (bill.getDueOn() == null) {
            mTvTemplate1DueDate.setText("Due date");
        } else if (bill.getDueOn().isEmpty()) {
            mTvTemplate1DueDate.setText("Due date");
        } else {
            mTvTemplate1DueDate.setText("Due date：" + DateUtil.dateTrans(bill.getDueOn()));//时间
        }

        // A logo file that cannot be read gives a null bitmap and an empty logo view rather than
        // the placeholder drawable.
        if (bill.getBusinessLogoPath() == null) {
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_business_logo_empty, mSivTemplate1BusinessLogo);
        } else if (bill.getBusinessLogoPath().isEmpty()) {
            ImageLoader.loadImage(InApp.mContext, R.drawable.ic_business_logo_empty, mSivTemplate1BusinessLogo);
        } else {
            Bitmap bitmap = BitmapUtil.pathToBitmap(bill.getBusinessLogoPath());
            mSivTemplate1BusinessLogo.setImageBitmap(bitmap);
        }

        // Only a real business name becomes visible. The grey placeholder text in the missing case
        // is written to views that are then set to GONE.
        if (bill.getBusinessName() == null) {
            mTvTemplate1BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessInfo.setText("Business Name");
            mTvTemplate1BusinessTitle.setText("Business info");
            mTvTemplate1BusinessInfo.setVisibility(View.GONE);
            mTvTemplate1BusinessTitle.setVisibility(View.GONE);
        } else if (bill.getBusinessName().isEmpty()) {
            mTvTemplate1BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessInfo.setText("Business Name");
            mTvTemplate1BusinessTitle.setText("Business info");
            mTvTemplate1BusinessInfo.setVisibility(View.GONE);
            mTvTemplate1BusinessTitle.setVisibility(View.GONE);
        } else {
            mTvTemplate1BusinessInfo.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BusinessInfo.setText(bill.getBusinessName());
            mTvTemplate1BusinessTitle.setText(bill.getBusinessName());
            mTvTemplate1BusinessInfo.setVisibility(View.VISIBLE);
            mTvTemplate1BusinessTitle.setVisibility(View.VISIBLE);
        }

        // Business contact fields each show in black when present and are hidden when null or
        // empty.
        if (bill.getBusinessMobile() == null) {
            mTvTemplate1BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessMobile.setText("Mobile");
            mTvTemplate1BusinessMobile.setVisibility(View.GONE);
        } else if (bill.getBusinessMobile().isEmpty()) {
            mTvTemplate1BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessMobile.setText("Mobile");
            mTvTemplate1BusinessMobile.setVisibility(View.GONE);
        } else {
            mTvTemplate1BusinessMobile.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BusinessMobile.setText(bill.getBusinessMobile());
            mTvTemplate1BusinessMobile.setVisibility(View.VISIBLE);
        }

        if (bill.getBusinessEmail() == null) {
            mTvTemplate1BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessEmail.setText("Email");
            mTvTemplate1BusinessEmail.setVisibility(View.GONE);
        } else if (bill.getBusinessEmail().isEmpty()) {
            mTvTemplate1BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessEmail.setText("Email");
            mTvTemplate1BusinessEmail.setVisibility(View.GONE);
        } else {
            mTvTemplate1BusinessEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BusinessEmail.setText(bill.getBusinessEmail());
            mTvTemplate1BusinessEmail.setVisibility(View.VISIBLE);
        }

        if (bill.getBusinessAddress() == null) {
            mTvTemplate1BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessAddress.setText("Address");
            mTvTemplate1BusinessAddress.setVisibility(View.GONE);
        } else if (bill.getBusinessAddress().isEmpty()) {
            mTvTemplate1BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BusinessAddress.setText("Address");
            mTvTemplate1BusinessAddress.setVisibility(View.GONE);
        } else {
            mTvTemplate1BusinessAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BusinessAddress.setText(bill.getBusinessAddress());
            mTvTemplate1BusinessAddress.setVisibility(View.VISIBLE);
        }

        // Client fields use the same rule, so the Bill to block can end up as a label with no
        // lines under it.
        if (bill.getBillToName() == null) {
            mTvTemplate1BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToName.setText("Name");
            mTvTemplate1BillToName.setVisibility(View.GONE);
        } else if (bill.getBillToName().isEmpty()) {
            mTvTemplate1BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToName.setText("Name");
            mTvTemplate1BillToName.setVisibility(View.GONE);
        } else {
            mTvTemplate1BillToName.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BillToName.setText(bill.getBillToName() + "");
            mTvTemplate1BillToName.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToPhone() == null) {
            mTvTemplate1BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToPhone.setText("Phone");
            mTvTemplate1BillToPhone.setVisibility(View.GONE);
        } else if (bill.getBillToPhone().isEmpty()) {
            mTvTemplate1BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToPhone.setText("Phone");
            mTvTemplate1BillToPhone.setVisibility(View.GONE);
        } else {
            mTvTemplate1BillToPhone.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BillToPhone.setText(bill.getBillToPhone() + "");
            mTvTemplate1BillToPhone.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToEmail() == null) {
            mTvTemplate1BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToEmail.setText("Email");
            mTvTemplate1BillToEmail.setVisibility(View.GONE);
        } else if (bill.getBillToEmail().isEmpty()) {
            mTvTemplate1BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToEmail.setText("Email");
            mTvTemplate1BillToEmail.setVisibility(View.GONE);
        } else {
            mTvTemplate1BillToEmail.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BillToEmail.setText(bill.getBillToEmail() + "");
            mTvTemplate1BillToEmail.setVisibility(View.VISIBLE);
        }

        if (bill.getBillToAddress() == null) {
            mTvTemplate1BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToAddress.setText("Address");
            mTvTemplate1BillToAddress.setVisibility(View.GONE);
        } else if (bill.getBillToAddress().isEmpty()) {
            mTvTemplate1BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.color_black_626666));
            mTvTemplate1BillToAddress.setText("Address");
            mTvTemplate1BillToAddress.setVisibility(View.GONE);
        } else {
            mTvTemplate1BillToAddress.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvTemplate1BillToAddress.setText(bill.getBillToAddress() + "");
            mTvTemplate1BillToAddress.setVisibility(View.VISIBLE);
        }

        // Template 1 uses INVISIBLE rather than GONE when both payment fields are null. The box
        // keeps its space and nearby rows do not shift, while the other templates collapse it.
        if (bill.getPaypalEmail() == null && bill.getBankTransfer() == null) {
            mLlTemplate1PaymentInstructions.setVisibility(View.INVISIBLE);
        } else {
            mLlTemplate1PaymentInstructions.setVisibility(View.VISIBLE);

            if (bill.getPaypalEmail() == null) {
                mTvTemplate1Paypal.setVisibility(View.GONE);
                mTvTemplate1PaypalTitle.setVisibility(View.GONE);
            } else if (bill.getPaypalEmail().equals("")) {
                mTvTemplate1Paypal.setVisibility(View.GONE);
                mTvTemplate1PaypalTitle.setVisibility(View.GONE);
            } else {
                mTvTemplate1Paypal.setText(bill.getPaypalEmail() + "");
                mTvTemplate1Paypal.setVisibility(View.VISIBLE);
                mTvTemplate1PaypalTitle.setVisibility(View.VISIBLE);
            }

            if (bill.getBankTransfer() == null) {
                mTvTemplate1BankTransfer.setVisibility(View.GONE);
                mTvTemplate1BankTransferTitle.setVisibility(View.GONE);
            } else if (bill.getBankTransfer().equals("")) {
                mTvTemplate1BankTransfer.setVisibility(View.GONE);
                mTvTemplate1BankTransferTitle.setVisibility(View.GONE);
            } else {
                mTvTemplate1BankTransfer.setText(bill.getBankTransfer() + "");
                mTvTemplate1BankTransfer.setVisibility(View.VISIBLE);
                mTvTemplate1BankTransferTitle.setVisibility(View.VISIBLE);
            }
        }

        // All three signature values must be non-null. The board bytes are Base64-decoded and
        // drawn, and the date is printed as text.
        if (bill.getSignedDate() == null || bill.getSignatureBytes() == null || bill.getSignatureBoardBytes() == null) {
            mLlTemplate1SignatureInfo.setVisibility(View.GONE);
        } else {
            mLlTemplate1SignatureInfo.setVisibility(View.VISIBLE);
            mTvTemplate1SignDate.setText(bill.getSignedDate() + "");
            Bitmap bitmap = BitmapUtil.byteToBitmap(Base64.decode(bill.getSignatureBoardBytes(), Base64.DEFAULT));
            mIvTemplate1Singature.setImageBitmap(bitmap);
        }

        // Every stored item, payment and photo row is loaded and kept only if its identifier
        // matches the bill's. Each row needs a non-null identifier.
        List<ItemInBill> items = new ArrayList<>();
        for (ItemInBill item : LitePal.findAll(ItemInBill.class)) {
            if (item.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                items.add(item);
            }
        }

        List<Payment> payments = new ArrayList<>();
        for (Payment payment : LitePal.findAll(Payment.class)) {
            if (payment.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                payments.add(payment);
            }
        }

        List<BillPhoto> photoPaths = new ArrayList<>();
        for (BillPhoto billPhoto : LitePal.findAll(BillPhoto.class)) {
            if (billPhoto.getBillUniqueIdentifier().equals(bill.getBillUniqueIdentifier())) {
                photoPaths.add(billPhoto);
            }
        }

        ItemPreviewTableAdapter adapter;

        // Without items the table shows one blank row made of seven empty strings, with both extra
        // headers hidden.
        if (items == null || items.size() == 0) {
            List<ItemInBill> itemInBills = new ArrayList<>();
            itemInBills.add(new ItemInBill("", "", "", "", "", "", ""));
            adapter = new ItemPreviewTableAdapter(itemInBills, "TEMPLATE_1");
            mTvTemplate1BillTableDiscount.setVisibility(View.GONE);
            mTvTemplate1BillTableTax.setVisibility(View.GONE);
        } else {
            adapter = new ItemPreviewTableAdapter(items, "TEMPLATE_1");
            boolean discount = false;
            boolean tax = false;
            for (ItemInBill item : items) {
                if (item.getDiscountAmount() != null && !item.getDiscountAmount().equals("")) {
                    discount = true;
                }

                if (item.getTaxRate() != null && !item.getTaxRate().equals("") && !item.getTaxRate().equals("0") && item.getIsCalculateRate() == 1) {
                    tax = true;
                }
            }

            if (discount) {
                mTvTemplate1BillTableDiscount.setVisibility(View.VISIBLE);
            } else {
                mTvTemplate1BillTableDiscount.setVisibility(View.GONE);
            }

            if (tax) {
                mTvTemplate1BillTableTax.setVisibility(View.VISIBLE);
            } else {
                mTvTemplate1BillTableTax.setVisibility(View.GONE);
            }
        }

        // Both adapters are attached before layoutView measures and draws the view.
        mRvTemplate1Bill.setAdapter(adapter);

        BillPhotoPreviewAdapter photoAdapter = new BillPhotoPreviewAdapter(photoPaths);
        mRvTemplate1PhotoDisplay.setAdapter(photoAdapter);

        // A bill without items stops here, leaving every money row with the layout's own text.
        if (items == null || items.size() == 0) return;
        //设置总额

        //总额
        String subTotal = CalculateUtil.getSubTotal(items);
        mTvTemplate1SubtotalPrice.setText(currency + subTotal);//总额
        // Hidden only when type and amount are both null or the type is None. Otherwise
        // getDiscountDetails supplies the label and the amount shown after a minus sign.
        if (bill.getDiscountType() == null && bill.getDiscountAmount() == null) {
            mLlTemplate1Discount.setVisibility(View.GONE);
        } else {
            if ("None".equals(bill.getDiscountType())) {
                mLlTemplate1Discount.setVisibility(View.GONE);
            } else {
                mLlTemplate1Discount.setVisibility(View.VISIBLE);
                Map<String, String> object = CalculateUtil.getDiscountDetails(bill.getDiscountType(), bill.getDiscountAmount(), Double.parseDouble(subTotal));
                String discount = object.get("discount");
                mTvTemplate1Discount.setText("Discount " + discount);//折扣

                String discountPrice = object.get("discountPrice");
                mTvTemplate1DiscountPrice.setText("-" + discountPrice);//折扣价格
            }
        }

        // A null tax type hides the row. Per Item sums item taxes, and any other type taxes the
        // discounted subtotal at the bill's rate, skipping a rate of exactly 0.
        if (bill.getTaxType() == null) {
            mLlTemplate1Tax.setVisibility(View.GONE);
        } else {
            //总体税
            if ("Per Item".equals(bill.getTaxType())) {
                //根据所有条目税总和
                if (items == null || items.size() == 0) {
                    mLlTemplate1Tax.setVisibility(View.GONE);
                } else {
                    String taxCount = CalculateUtil.getPerItemTaxCount(items, bill.getDiscountType(), bill.getDiscountAmount());
                    if ("0.00".equals(taxCount)) {
                        mLlTemplate1Tax.setVisibility(View.GONE);
                    } else {
                        mLlTemplate1Tax.setVisibility(View.VISIBLE);
                        mTvTemplate1TaxPrice.setText(currency + taxCount);//税
                    }
                }
            } else {
                //根据总额算税
                if (bill.getTaxRate() == null) {
                    mLlTemplate1Tax.setVisibility(View.GONE);
                } else {
                    if ("0".equals(bill.getTaxRate())) {
                        mLlTemplate1Tax.setVisibility(View.GONE);
                    } else {
                        //获取折扣之后的金额
                        double discountAfterPrice = CalculateUtil.getSubTotalAfterDiscount(bill.getDiscountType(), bill.getDiscountAmount(), Double.parseDouble(subTotal));
                        //算税
                        String tax = CalculateUtil.getTaxPrice(bill.getTaxRate(), discountAfterPrice + "");
                        if ("0.00".equals(tax)) {
                            mLlTemplate1Tax.setVisibility(View.GONE);
                        } else {
                            mLlTemplate1Tax.setVisibility(View.VISIBLE);
                            mTvTemplate1TaxPrice.setText(currency + tax);//税
                        }
                    }
                }
            }
        }

        //总额
        String totalPrice = CalculateUtil.getTotal(Double.parseDouble(subTotal), items);
        // Total text is printed as returned and parsed again below, so it must be a plain decimal
        // number.
        mTvTemplate1TotalPrice.setText(currency + totalPrice);

        // Without payments, the balance repeats the total text. Otherwise it is recomputed and
        // printed with two decimals and a dot.
        if (payments.size() == 0) {
            mTvTemplate1PaidPrice.setText(currency + "0.00");
            mTvTemplate1BalanceDue.setText(currency + totalPrice);
        } else {
            //已付
            double paidPrice = CalculateUtil.getPaidAmount(payments);
            double balancePrice = Double.parseDouble(totalPrice) - paidPrice;
            mTvTemplate1PaidPrice.setText(currency + String.format(Locale.ENGLISH, "%.2f", paidPrice));
            mTvTemplate1BalanceDue.setText(currency + String.format(Locale.ENGLISH, "%.2f", balancePrice));
        }

    }

    /**
     * Forces measure and layout on the detached view, then draws it. The width is fixed at 445dp,
     * converted to pixels by ScreenUtil.dip2px, so every render has the same width and only the
     * height follows the content.
     */
    private static Bitmap layoutView(View v) {
        int width = ScreenUtil.dip2px(InApp.mContext, 445);
        int height = 0;
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes, so the view reports its
        // natural height with no width limit. 100dp is then added as headroom.
        v.measure(0, 0);
        height = v.getMeasuredHeight() + ScreenUtil.dip2px(InApp.mContext, 100);

        // This first layout gives provisional bounds; it is redone below with the size from the
        // second measurement.
        v.layout(0, 0, width, height);

        // The second pass fixes the width exactly and caps the height at the estimate. Content
        // that wraps into more lines at 445dp than in the first pass can grow by up to the 100dp
        // headroom, and anything taller is held to the AT_MOST cap.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        v.measure(measuredWidth, measuredHeight);
        // The final bounds come from this measurement, and getViewBitmap sizes its bitmap from
        // them. A zero height here would make Bitmap.createBitmap throw.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The drawing cache is set to high quality with a white background before the bitmap is
        // made, and destroyDrawingCache releases it right after.
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        v.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = BitmapUtil.getViewBitmap(v);
        v.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 把指定路径的图片裁剪成正方形并保存回原路径
     */
    public static void cutBitmap(String photoPath) {
        // Decodes the file, crops the largest centred square and writes it back to the same path
        // as a JPEG at quality 100, whatever the original format was. The file must decode,
        // because the width is read from the bitmap without a null check.
        Bitmap bitmap = BitmapUtil.pathToBitmap(photoPath);
        int x, y;
        int libWidth = bitmap.getWidth();
        int libHeight = bitmap.getHeight();
        int sub;
        // Example: 4000x3000 gives x = 500, y = 0 and a side of 3000, and 3000x4000 gives y = 500.
        // An odd difference rounds down, so 3001x3000 crops from x = 0 and drops the extra column
        // on the right. Square input goes to the else branch with both offsets at 0.
        if (libWidth > libHeight) {
            x = (libWidth - libHeight) / 2;
            y = 0;
            sub = libHeight;
        } else {
            x = 0;
            y = (libHeight - libWidth) / 2;
            sub = libWidth;
        }
        Bitmap cutBitmap = Bitmap.createBitmap(bitmap, x, y, sub, sub, null, false);
        // The crop replaces the source file. Errors inside bitmapToPath are only printed, so this
        // method cannot tell its caller whether the file changed.
        BitmapUtil.bitmapToPath(cutBitmap, photoPath);
    }

    /**
     * 把bill转成的图片裁剪掉多余部分,限制预览的最大高度600dp
     */
    public static Bitmap cutBitmap() {
        // Works on the global InApp.viewBitmap, which must be set before this call. The source
        // bitmap is only read here.
        Bitmap bitmap = InApp.viewBitmap;

        // Example: if 600dp converts to 1800px, a 1000px-tall bitmap keeps its full height of
        // 1000, while a 2500px-tall one is cut to its top 1800px. The width is always kept in
        // full.
        int H = ScreenUtil.dip2px(InApp.mContext,600);

        if (H>bitmap.getHeight()){
            //如果需要限制的高度大于图片实际高度就用图片实际高度
            H =  bitmap.getHeight();
        }

        // The crop starts at the top-left corner, so only the top of a long bill appears in the
        // preview.
        int X = 0, Y = 0, W = bitmap.getWidth(), SIZE = H;
        return Bitmap.createBitmap(bitmap, X, Y, W, SIZE, null, false);

    }

    /**
     * bytes转bitmap
     */
    public static Bitmap byteToBitmap(byte[] bytes) {
        // inJustDecodeBounds set to false asks for the full pixel data, not only the size. bytes
        // must be non-null because its length is read, and data that BitmapFactory cannot decode
        // gives null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * view 转 bitmap
     */
    public static Bitmap getViewBitmap(View v) {
        // The view must already have a non-zero width and height from layout, or
        // Bitmap.createBitmap throws. ARGB_8888 keeps an alpha channel for areas the view leaves
        // unpainted.
        Bitmap bitmap =Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);  //创建一个和VIEW相同大小的图片
        Canvas canvas =new Canvas(bitmap);  //创建画布
        // Re-applies the view's current bounds, so its position and size stay as layoutView left
        // them.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        // getBackground must return non-null, so the root of any view passed here needs a
        // background. The background is painted into the canvas before the view itself.
        v.getBackground().draw(canvas);  //绘制背景
        v.draw(canvas);  //将布局画进bitmap
        return bitmap;
    }

    /**
     * bitmap转bytes
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        // Encodes in memory as a JPEG at quality 100. JPEG has no alpha channel, so any
        // transparency in the bitmap is not kept in the bytes.
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * 保存bitmap到指定路径
     */
    public static void bitmapToPath(Bitmap bitmap, String path) {
        // Creates the file when it is missing, then overwrites it with a JPEG at quality 100. Any
        // exception, such as a missing parent directory, is printed and swallowed, so the method
        // returns normally whether or not anything was written.
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            File fileTemp = new File(path);
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            FileOutputStream fileOutputStream = new FileOutputStream(fileTemp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * path转bitmap
     */
    public static Bitmap pathToBitmap(String url) {
        // Returns null when the file cannot be opened. A file that opens but is not a decodable
        // image also gives null from decodeStream, so callers must be ready for null in both
        // cases.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileInputStream != null) {
            // Decodes at the image's full size with no sampling options, so memory use grows with
            // the pixel count of the stored photo.
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            try {
                // An error while closing is only printed; the decoded bitmap is still returned.
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        return null;
    }

    /**
     * 根据指定路径删除文件
     */
    public static void deleteFile(String url) {
        // A null or empty path, or a path that does not exist, is silently ignored. The boolean
        // from delete is discarded, so a failed deletion is not reported.
        if (url != null && !url.isEmpty()) {
            File file = new File(url);
            if (file.exists()) {
                file.delete();
            }
        }
    }


}
