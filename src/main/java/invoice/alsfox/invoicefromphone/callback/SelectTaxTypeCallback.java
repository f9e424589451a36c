/*
 * Single-method listener that receives a tax type name as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface SelectTaxTypeCallback {
    void selectTaxType(String taxTypeName);
}
