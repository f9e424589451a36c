/*
 * Redraws the business info section after it has been edited and records one change entry.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.callback.InfoEditCallback;

class InfoEditListener implements InfoEditCallback {

    final CreateInvoiceEstimateActivity activity;

    InfoEditListener(final CreateInvoiceEstimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refreshInfo() {
        activity.setBusinessInfo();
        activity.dataChangeList.add(true);
    }
}
