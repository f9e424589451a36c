/*
 * Handles an item coming back from the item page for the invoice or estimate being edited. It adds
 * the item to the shared bill data, refreshes or builds the item list and preview table, records a
 * change, and switches the save icon image.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.AddItemCallback;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

class AddItemListener implements AddItemCallback {

    final CreateInvoiceEstimateActivity activity;

    AddItemListener(final CreateInvoiceEstimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addItem(Item item) {
        // A null item means nothing was chosen, so no change is recorded and the icon stays as it
        // is.
        if (item == null) return;
        InvoiceUtil.addItemFromItemPage(item, activity.mInvEst.getTaxType());
        // No adapter exists until the first item is added, so the activity builds one. Otherwise
        // the existing adapter is refreshed, the preview table gets the same data list, and the
        // totals are computed again.
        if (activity.billItemAdapter == null) activity.setBillItemsAdapter();
        else {
            activity.billItemAdapter.notifyDataSetChanged();
            activity.itemPreviewTableAdapter.setNewInstance(activity.billItemAdapter.getData());
            activity.setTotal();
        }
        // Every handled item adds one entry to the activity's change list.
        activity.dataChangeList.add(true);
        ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_clickable, activity.mIvCreateInvoiceEstimateEditSave);
    }
}
