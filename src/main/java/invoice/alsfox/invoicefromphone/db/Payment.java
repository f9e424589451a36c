/*
 * Stores one payment against a bill as a LitePal row, linked by billUniqueIdentifier. It keeps the
 * amount as text, the method, a dd/MM/yyyy date, notes and a 0/1 flag marking payments made by
 * marking the bill paid.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class Payment extends LitePalSupport implements Serializable {

    /**
     * Unique identifier of the bill this payment belongs to
     */
    private String billUniqueIdentifier;

    /**
     * Amount
     */
    private String amount;

    /**
     * Payment method
     */
    private String paymentMethod;

    /**
     * Payment date, dd/MM/yyyy
     */
    private String date;

    /**
     * Notes
     */
    private String notes;

    /**
     * Created by mark as paid, 0 no, 1 yes
     */
    private int markAsPaid;

    public Payment() {
    }

    /**
     * Leaves billUniqueIdentifier null, so the caller sets it before saving or the payment belongs
     * to no bill.
     */
    public Payment(String amount, String paymentMethod, String date, String notes, int markAsPaid) {
        this.amount = amount;
        this.paymentMethod = paymentMethod;
        this.date = date;
        this.notes = notes;
        this.markAsPaid = markAsPaid;
    }

    @Override
    public long getBaseObjId() {
        // Returns the LitePal row id unchanged.
        return super.getBaseObjId();
    }

    public String getBillUniqueIdentifier() {
        return billUniqueIdentifier;
    }

    /**
     * Must match the bill's billUniqueIdentifier.
     */
    public void setBillUniqueIdentifier(String billUniqueIdentifier) {
        this.billUniqueIdentifier = billUniqueIdentifier;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Text; a null or non-numeric amount is stored unchecked.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getDate() {
        return date;
    }

    /**
     * dd/MM/yyyy text, so ordering payments by date needs parsing.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getMarkAsPaid() {
        return markAsPaid;
    }

    /**
     * 0 means the payment was entered directly, 1 that it was made by marking the bill paid.
     */
    public void setMarkAsPaid(int markAsPaid) {
        this.markAsPaid = markAsPaid;
    }
}
