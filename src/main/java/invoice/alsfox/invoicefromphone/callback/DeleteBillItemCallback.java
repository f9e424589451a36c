/*
 * Single-method listener that receives the ItemInBill to act on.
 */
package invoice.alsfox.invoicefromphone.callback;

import invoice.alsfox.invoicefromphone.db.ItemInBill;

public interface DeleteBillItemCallback {
    void deleteBillItem(ItemInBill itemInBill);
}
