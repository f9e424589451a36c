/*
 * Single-method listener that receives the chosen year as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface SelectYearCallback {
    void selectYear(String year);
}
