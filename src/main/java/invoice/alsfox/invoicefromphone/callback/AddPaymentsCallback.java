/*
 * Single no-argument notification method; each implementer chooses its own response.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface AddPaymentsCallback {
    void addPayments();
}
