/*
 * Listener receiving a Payment together with a boolean isAdded flag.
 */
package invoice.alsfox.invoicefromphone.callback;

import invoice.alsfox.invoicefromphone.db.Payment;

public interface AddPaymentCallback {
    void addPayment(Payment payment, boolean isAdded);
}
