/*
 * Single-method listener that receives a BillPhoto from its caller.
 */
package invoice.alsfox.invoicefromphone.callback;

import invoice.alsfox.invoicefromphone.db.BillPhoto;

public interface AddBillPhotoCallback {
    void addBillPhoto(BillPhoto photo);
}
