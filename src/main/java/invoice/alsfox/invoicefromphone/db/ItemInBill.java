/*
 * Stores one line of a particular bill as a LitePal row, linked to the bill by
 * billUniqueIdentifier. It holds the same pricing fields as Item but has no sort key or save time.
 * Instead it has a 0/1 flag for whether tax applies to the line.
 */
package invoice.alsfox.invoicefromphone.db;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class ItemInBill extends LitePalSupport implements Serializable {

    /**
     * Unique identifier of the bill this item belongs to
     */
    private String billUniqueIdentifier;

    /**
     * Description
     */
    private String description;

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
     * Whether tax is charged, 0 no, 1 yes
     */
    private int isCalculateRate;

    /**
     * Leaves billUniqueIdentifier null and isCalculateRate 0.
     */
    public ItemInBill() {
    }

    /**
     * Copies the pricing fields but leaves billUniqueIdentifier null and isCalculateRate 0. The
     * caller must set the identifier before saving, or the row matches no bill.
     */
    public ItemInBill(String description, String price, String quantity, String discountType, String discountAmount, String taxRate, String details) {
        this.description = description;
        this.price = price;
        this.quantity = quantity;
        this.discountType = discountType;
        this.discountAmount = discountAmount;
        this.taxRate = taxRate;
        this.details = details;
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
     * Must equal the owning InvEst's billUniqueIdentifier for the line to be found with that bill.
     */
    public void setBillUniqueIdentifier(String billUniqueIdentifier) {
        this.billUniqueIdentifier = billUniqueIdentifier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Text, stored without parsing, as are quantity, discount and rate.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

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

    public int getIsCalculateRate() {
        return isCalculateRate;
    }

    /**
     * 0 means no tax on this line and 1 means taxed; any other int is stored as given.
     */
    public void setIsCalculateRate(int isCalculateRate) {
        this.isCalculateRate = isCalculateRate;
    }
}
