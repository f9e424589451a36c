/*
 * Single-method listener that receives the chosen status as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface StatusStatusCallback {
    void selectStatus(String status);
}
