/*
 * Applies a tax edit: it sets the tax, recomputes the totals, refreshes the preview table when one
 * exists, and records a change entry.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.callback.TaxAddCallback;

class TaxAddListener implements TaxAddCallback {

    final CreateInvoiceEstimateActivity activity;

    TaxAddListener(final CreateInvoiceEstimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addTax() {
        activity.setTax();
        activity.setTotal();
        // The preview table adapter can still be null when no items have been added, so it is
        // refreshed only if it exists.
        if (activity.itemPreviewTableAdapter != null) activity.itemPreviewTableAdapter.notifyDataSetChanged();
        activity.dataChangeList.add(true);
    }
}
