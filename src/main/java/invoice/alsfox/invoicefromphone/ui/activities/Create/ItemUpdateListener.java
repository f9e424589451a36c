/*
 * Refreshes one edited bill item at a fixed position in both the item list and the preview table,
 * then recomputes totals and records a change. Both adapters must already exist.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.callback.ItemUpdateCallback;

class ItemUpdateListener implements ItemUpdateCallback {

    final CreateInvoiceEstimateActivity activity;
    final int position;

    ItemUpdateListener(final CreateInvoiceEstimateActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void updateItem() {
        // The same position is used in both adapters because they show the same item data list.
        activity.billItemAdapter.notifyItemChanged(position);
        activity.itemPreviewTableAdapter.notifyItemChanged(position);
        activity.setTotal();
        activity.dataChangeList.add(true);
    }
}
