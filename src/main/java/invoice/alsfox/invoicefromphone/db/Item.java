/*
 * Stores one reusable line item as a LitePal row, not tied to any bill: it has no bill identifier,
 * unlike ItemInBill. Each row keeps a description with a separate sort key, unit price, quantity,
 * discount, tax rate, details and the save time. Prices, quantities and rates are text, stored as
 * passed with no parsing.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class Item extends LitePalSupport implements Serializable {

    /**
     * Description
     */
    private String description;

    /**
     * Pinyin of the description, for sorting
     */
    private String sortDescription;

    /**
     * Unit price
     */
    private String price;

    /**
     * Quantity
     */
    private String quantity;

    /**
     * Discount type
     */
    private String discountType;

    /**
     * Discount value
     */
    private String discountAmount;

    /**
     * Tax rate
     */
    private String taxRate;

    /**
     * Details
     */
    private String details;

    /**
     * Time saved, in milliseconds
     */
    private long saveDate;

    /**
     * Leaves every String null and saveDate 0.
     */
    public Item() {
    }

    /**
     * Sets all nine fields in order. Price, quantity, discount and rate are all Strings, so
     * swapping two of them compiles without error. saveDate is epoch milliseconds.
     */
    public Item(String description, String sortDescription, String price, String quantity, String discountType, String discountAmount, String taxRate, String details, long saveDate) {
        this.description = description;
        this.sortDescription = sortDescription;
        this.price = price;
        this.quantity = quantity;
        this.discountType = discountType;
        this.discountAmount = discountAmount;
        this.taxRate = taxRate;
        this.details = details;
        this.saveDate = saveDate;
    }

    @Override
    public long getBaseObjId() {
        // Returns the LitePal row id unchanged.
        return super.getBaseObjId();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Does not update sortDescription, so the caller must reset the sort key when the description
     * changes, or sorting uses the old text.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getSortDescription() {
        return sortDescription;
    }

    public void setSortDescription(String sortDescription) {
        this.sortDescription = sortDescription;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Text; a null or non-numeric price is stored as given.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Text like price, stored without any check.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public long getSaveDate() {
        return saveDate;
    }

    /**
     * Epoch milliseconds, 0 until set.
     */
    public void setSaveDate(long saveDate) {
        this.saveDate = saveDate;
    }
}
