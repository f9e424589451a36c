/*
 * Single-method listener that receives a client name as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface ReportsSelectClientCallback {
    void selectClient(String clientName);
}
