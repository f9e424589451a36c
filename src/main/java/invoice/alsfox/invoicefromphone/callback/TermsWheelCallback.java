/*
 * Single-method listener that receives the chosen terms as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface TermsWheelCallback {
    void setTerms(String terms);
}
