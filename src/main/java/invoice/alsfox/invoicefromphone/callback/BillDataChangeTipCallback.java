/*
 * Two no-argument methods, save and discard, so implementers handle either choice.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface BillDataChangeTipCallback {
    void save();
    void discard();
}
