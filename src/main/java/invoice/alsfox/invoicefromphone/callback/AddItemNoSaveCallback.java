/*
 * Single-method listener receiving an Item, declared apart from AddItemCallback.
 */
package invoice.alsfox.invoicefromphone.callback;

import invoice.alsfox.invoicefromphone.db.Item;

public interface AddItemNoSaveCallback {
    void addItemNoSave(Item item);
}
