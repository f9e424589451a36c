/*
 * Single-method listener that receives a discount type as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface SelectDiscountTypeCallback {
    void setDiscountType(String discountType);
}
