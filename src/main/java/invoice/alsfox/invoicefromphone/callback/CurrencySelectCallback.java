/*
 * Single-method listener that receives the chosen currency as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface CurrencySelectCallback {
    void changeCurrency(String currency);
}
