/*
 * Stores a client through LitePal and also serves as the row model of the client list. isLetter
 * and letter mark a header row that holds only its letter. invoiceCount and invoiceTotal carry the
 * per-client summary shown in that list. Serializable lets a whole Client travel in Intent extras
 * or Bundles.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * LitePalSupport supplies save, update and delete calls and the row id read through getBaseObjId.
 */
public class Client extends LitePalSupport implements Serializable {

    /**
     * Name
     */
    private String name;

    /**
     * Pinyin of the name, for sorting
     */
    private String sortName;

    /**
     * Email
     */
    private String email;

    /**
     * Phone
     */
    private String phone;

    /**
     * Address
     */
    private String address;

    /**
     * Mobile
     */
    private String mobile;

    /**
     * Fax
     */
    private String fax;

    /**
     * Notes
     */
    private String notes;

    /**
     * Unique identifier of the client
     */
    private String unicode;

    /**
     * Number of invoices, for the client list
     */
    private int invoiceCount;

    /**
     * Total of the invoices, for the client list
     */
    private double invoiceTotal;

    /**
     * Whether this row is a letter header in the client list
     */
    public boolean isLetter;

    /**
     * Letter of the header row
     */
    public String letter;

    /**
     * LitePal creates records through this no-argument constructor when reading rows. A header row
     * can also start from it and set only isLetter and letter.
     */
    public Client() {
    }

    /**
     * Sets the eight contact fields only. unicode stays null, invoiceCount is 0, invoiceTotal is
     * 0.0 and isLetter is false until set.
     */
    public Client(String name, String sortName, String email, String phone, String address, String mobile, String fax, String notes) {
        this.name = name;
        this.sortName = sortName;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.mobile = mobile;
        this.fax = fax;
        this.notes = notes;
    }

    /**
     * Makes the row id readable outside LitePal, so a screen can update or look up the same client
     * again.
     */
    @Override
    public long getBaseObjId() {
        return super.getBaseObjId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * This is null unless it was set explicitly, since neither constructor assigns it.
     */
    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public int getInvoiceCount() {
        return invoiceCount;
    }

    /**
     * Not computed here. The value holds whatever the caller last set.
     */
    public void setInvoiceCount(int invoiceCount) {
        this.invoiceCount = invoiceCount;
    }

    public double getInvoiceTotal() {
        return invoiceTotal;
    }

    /**
     * This is a double, so a sum of many amounts can carry rounding, and display code formats it.
     */
    public void setInvoiceTotal(double invoiceTotal) {
        this.invoiceTotal = invoiceTotal;
    }
}
