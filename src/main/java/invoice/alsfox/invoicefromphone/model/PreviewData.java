/*
 * Flat snapshot of a document: business and client contacts, dates, payment options, totals, notes
 * and signature, plus lists of line items and attachments. EstimateInfo and InvoiceInfo both wrap
 * it. Every figure, including amounts, discounts, tax and percentages, is kept as a String, so
 * this class does no arithmetic or formatting. Fields left unset stay null.
 */
package invoice.alsfox.invoicefromphone.model;

import java.util.List;

public class PreviewData {
    public String invoiceName;
    public String invoiceNo;
    public String invoicePO;
    public String logo;
    public String businessName;
    public String businessOwnerName;
    public String businessMobile;
    public String businessPhone;
    public String businessEmail;
    public String businessAddress;
    public String businessWebsite;
    public String businessNumber;
    public String clientName;
    public String clientMobile;
    public String clientFax;
    public String clientEmail;
    public String clientAddress;
    public String clientPhone;
    public String invoiceCreateDate;
    public String invoiceDueDate;
    public String balanceDue;
    public String paymentBank;
    public String paymentPayableTo;
    public String paymentPaypal;
    public String paymentEmail;
    public String paymentOther;
    public String discount;
    public String tax;
    public String subTotal;
    public String paid;
    public String total;
    public String invoiceBalanceDue;
    public String discountPercentage;
    public String notes;
    public String signSrc;
    public String signDate;
    /**
     * Both lists start null; nothing here creates them, so readers must handle null as well as
     * empty.
     */
    public List<Attaches> attaches;
    public List<Items> items;
    public String paidDate;

    /**
     * One line item; quantity, rate, amount, discount and tax are all text, each with a separate
     * percentage field where one applies.
     */
    public static class Items {
        public String itemId;
        public String description;
        public String amount;
        public String qty;
        public String rate;
        public String discount;
        public String discountPercentage;
        public String tax;
        public String taxPercentage;
    }

    /**
     * One attached photo, given by its id, source, description and title.
     */
    public static class Attaches {
        public String attachId;
        public String attachSrc;
        public String attachDesc;
        public String attachTit;
    }

}
