/*
 * Single-method listener that receives the chosen payment method as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface PaymentMethodSelectCallback {
    void selectPaymentMethod(String paymentMethod);
}
