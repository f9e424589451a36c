/*
 * Stores one bill, an invoice or an estimate, as a LitePal row. The row holds the header (number,
 * dates, terms), the business and billed-client details, and the discount, tax and payment
 * settings. It also holds the signatures, the status, the total and the amount paid. Money, rates
 * and calendar dates are text, event times are epoch milliseconds, and the flags are 0/1 ints.
 * Every setter stores its argument as given, with no parsing or range check, so callers must keep
 * the formats the field comments name. The public isEdit and isSelected flags carry list-screen
 * state next to the stored fields.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * LitePalSupport supplies save, update, delete and the row id. Serializable lets a whole bill be
 * written out, and Cloneable lets clone() call Object.clone.
 */
public class InvEst extends LitePalSupport implements Serializable, Cloneable {

    /**
     * Unique identifier of the bill; items, payments and photos refer to it
     */
    private String billUniqueIdentifier;

    /**
     * Page type, INVOICE or ESTIMATE
     */
    private String pageType;

    /**
     * Bill number, e.g. #001
     */
    private String invEstNo;

    /**
     * Creation date, dd/MM/yyyy
     */
    private String createDate;

    /**
     * Payment terms
     */
    private String terms;

    /**
     * Due date, dd/MM/yyyy
     */
    private String dueOn;

    /**
     * PO number
     */
    private String poNumber;

    /**
     * Business logo path
     */
    private String businessLogoPath;

    /**
     * Business name
     */
    private String businessName;

    /**
     * Business owner name
     */
    private String businessOwnerName;

    /**
     * Business number
     */
    private String businessNumber;

    /**
     * Business mobile
     */
    private String businessMobile;

    /**
     * Business email
     */
    private String businessEmail;

    /**
     * Business address
     */
    private String businessAddress;

    /**
     * Business phone
     */
    private String businessPhone;

    /**
     * Business website
     */
    private String businessWebsite;

    /**
     * Unique identifier of the client billed
     */
    private String billToUnicode;

    /**
     * Client name
     */
    private String billToName;

    /**
     * Client phone
     */
    private String billToPhone;

    /**
     * Client email
     */
    private String billToEmail;

    /**
     * Client address
     */
    private String billToAddress;

    /**
     * Client mobile
     */
    private String billToMobile;

    /**
     * Client fax
     */
    private String billToFax;

    /**
     * Client notes
     */
    private String billToNotes;

    /**
     * Discount type: None, Percentage(%) or Fixed($)
     */
    private String discountType;

    /**
     * Discount value
     */
    private String discountAmount;

    /**
     * Tax type: None, On The Total or Per Item
     */
    private String taxType;

    /**
     * Tax label
     */
    private String taxLabel;

    /**
     * Tax rate
     */
    private String taxRate;

    /**
     * Marked as paid, 0 no, 1 yes
     */
    private int markAsPaid;

    /**
     * Payment email
     */
    private String paypalEmail;

    /**
     * Bank transfer
     */
    private String bankTransfer;

    /**
     * Bank others
     */
    private String bankOthers;

    /**
     * Signature image, Base64
     */
    private String signatureBytes;

    /**
     * Signature board image, Base64
     */
    private String signatureBoardBytes;

    /**
     * Signing date
     */
    private String signedDate;

    /**
     * Notes
     */
    private String notes;

    /**
     * Status: Pending, Accepted, Rejected or Closed
     */
    private String statusStatus;

    /**
     * Total
     */
    private String total;

    /**
     * Amount paid
     */
    private String paid;

    /**
     * Time the bill was paid, in milliseconds
     */
    private long paymentDate;

    /**
     * Time of the last edit, in milliseconds
     */
    private long dateLong;

    /**
     * Sent, 0 no, 1 yes
     */
    private int isSend;

    /**
     * Whether the bill list is in edit mode
     */
    public boolean isEdit;

    /**
     * Whether the bill is selected in the bill list
     */
    public boolean isSelected;

    /**
     * Leaves every field at its Java default: every String is null, markAsPaid and isSend are 0
     * ("no"), paymentDate and dateLong are 0, and isEdit and isSelected are false.
     */
    public InvEst() {
    }

    /**
     * Returns the row id held by LitePalSupport unchanged; declaring it here makes it readable on
     * an InvEst reference.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    /**
     * Copy of this bill. Every field is a String or a primitive, so a shallow copy is enough.
     */
    @Override
    public InvEst clone() throws CloneNotSupportedException {
        // Object.clone copies every field of the whole hierarchy, so the copy also carries the
        // source's LitePal row id and its isEdit and isSelected flags. The cast cannot fail,
        // because Object.clone keeps the runtime class.
        return (InvEst) super.clone();
    }

    public String getBillUniqueIdentifier() {
        return billUniqueIdentifier;
    }

    /**
     * Items and payments find their bill by matching this value, so changing it on a saved bill
     * leaves them pointing at the old identifier unless they are changed too.
     */
    public void setBillUniqueIdentifier(String billUniqueIdentifier) {
        this.billUniqueIdentifier = billUniqueIdentifier;
    }

    public String getPageType() {
        return pageType;
    }

    /**
     * Any string is accepted; nothing here limits it to the two page types.
     */
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getInvEstNo() {
        return invEstNo;
    }

    /**
     * Kept as display text with its "#". FileUtil.obtainExportPDFPath strips it for file names, so
     * "#007" gives Bill_007_<identifier>.pdf.
     */
    public void setInvEstNo(String invEstNo) {
        this.invEstNo = invEstNo;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Text in dd/MM/yyyy, so sorting or comparing creation dates needs parsing first; plain string
     * order compares the day before the year.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getDueOn() {
        return dueOn;
    }

    /**
     * Same dd/MM/yyyy text as createDate; nothing here derives it from terms, so a caller that
     * changes terms sets this too.
     */
    public void setDueOn(String dueOn) {
        this.dueOn = dueOn;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public String getBusinessLogoPath() {
        return businessLogoPath;
    }

    public void setBusinessLogoPath(String businessLogoPath) {
        this.businessLogoPath = businessLogoPath;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessOwnerName() {
        return businessOwnerName;
    }

    public void setBusinessOwnerName(String businessOwnerName) {
        this.businessOwnerName = businessOwnerName;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String businessNumber) {
        this.businessNumber = businessNumber;
    }

    public String getBusinessMobile() {
        return businessMobile;
    }

    public void setBusinessMobile(String businessMobile) {
        this.businessMobile = businessMobile;
    }

    public String getBusinessEmail() {
        return businessEmail;
    }

    public void setBusinessEmail(String businessEmail) {
        this.businessEmail = businessEmail;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    public String getBusinessWebsite() {
        return businessWebsite;
    }

    public void setBusinessWebsite(String businessWebsite) {
        this.businessWebsite = businessWebsite;
    }

    public String getBillToUnicode() {
        return billToUnicode;
    }

    /**
     * Only the client's identifier is kept as a link; the name, phone and other billTo fields
     * beside it are stored in this row as set.
     */
    public void setBillToUnicode(String billToUnicode) {
        this.billToUnicode = billToUnicode;
    }

    public String getBillToName() {
        return billToName;
    }

    public void setBillToName(String billToName) {
        this.billToName = billToName;
    }

    public String getBillToPhone() {
        return billToPhone;
    }

    public void setBillToPhone(String billToPhone) {
        this.billToPhone = billToPhone;
    }

    public String getBillToEmail() {
        return billToEmail;
    }

    public void setBillToEmail(String billToEmail) {
        this.billToEmail = billToEmail;
    }

    public String getBillToAddress() {
        return billToAddress;
    }

    public void setBillToAddress(String billToAddress) {
        this.billToAddress = billToAddress;
    }

    public String getBillToMobile() {
        return billToMobile;
    }

    public void setBillToMobile(String billToMobile) {
        this.billToMobile = billToMobile;
    }

    public String getBillToFax() {
        return billToFax;
    }

    public void setBillToFax(String billToFax) {
        this.billToFax = billToFax;
    }

    public String getBillToNotes() {
        return billToNotes;
    }

    public void setBillToNotes(String billToNotes) {
        this.billToNotes = billToNotes;
    }

    public String getDiscountType() {
        return discountType;
    }

    /**
     * The type decides how discountAmount is read: a Percentage(%) value of 10 means ten percent
     * of the amount, while a Fixed($) value of 10 means ten currency units.
     */
    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Text, so a null, empty or non-numeric value is stored without complaint and must be handled
     * wherever it is parsed.
     */
    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getTaxType() {
        return taxType;
    }

    /**
     * Any string is accepted, though only the three tax types in the field comment have meaning.
     */
    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public void setTaxLabel(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    public String getTaxRate() {
        return taxRate;
    }

    /**
     * Text, like discountAmount, stored without any check.
     */
    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public int getMarkAsPaid() {
        return markAsPaid;
    }

    /**
     * Any int is stored, though only 0 and 1 are meaningful. Payment has a flag of the same name
     * for payments made by marking a bill paid.
     */
    public void setMarkAsPaid(int markAsPaid) {
        this.markAsPaid = markAsPaid;
    }

    public String getPaypalEmail() {
        return paypalEmail;
    }

    public void setPaypalEmail(String paypalEmail) {
        this.paypalEmail = paypalEmail;
    }

    public String getBankTransfer() {
        return bankTransfer;
    }

    public void setBankTransfer(String bankTransfer) {
        this.bankTransfer = bankTransfer;
    }

    public String getBankOthers() {
        return bankOthers;
    }

    public void setBankOthers(String bankOthers) {
        this.bankOthers = bankOthers;
    }

    public String getSignatureBytes() {
        return signatureBytes;
    }

    /**
     * A Base64 image string kept inside the row, so a large signature makes every loaded bill
     * larger.
     */
    public void setSignatureBytes(String signatureBytes) {
        this.signatureBytes = signatureBytes;
    }

    public String getSignatureBoardBytes() {
        return signatureBoardBytes;
    }

    public void setSignatureBoardBytes(String signatureBoardBytes) {
        this.signatureBoardBytes = signatureBoardBytes;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatusStatus() {
        return statusStatus;
    }

    /**
     * Any string is accepted; nothing limits it to Pending, Accepted, Rejected or Closed.
     */
    public void setStatusStatus(String statusStatus) {
        this.statusStatus = statusStatus;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Text, so sums and the balance against paid need parsing, and a null or non-numeric value
     * passes through unchecked.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public String getPaid() {
        return paid;
    }

    /**
     * Text like total; subtracting it from total gives the balance only after both parse as
     * numbers.
     */
    public void setPaid(String paid) {
        this.paid = paid;
    }

    public long getPaymentDate() {
        return paymentDate;
    }

    /**
     * Epoch milliseconds, unlike the text dates, and 0 until set.
     */
    public void setPaymentDate(long paymentDate) {
        this.paymentDate = paymentDate;
    }

    public long getDateLong() {
        return dateLong;
    }

    /**
     * Epoch milliseconds of the last edit; the caller must set it, since nothing here updates it
     * on save.
     */
    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }

    public int getIsSend() {
        return isSend;
    }

    /**
     * 0 means not sent and 1 means sent; any other int is stored too.
     */
    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }
}
