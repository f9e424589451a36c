/*
 * Reacts to an edit of the bill-to client. It redraws the client section, records one change
 * entry, and loads the clickable save drawable into the save icon.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.UpdateBillClientCallback;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;

class BillClientUpdateListener implements UpdateBillClientCallback {

    final CreateInvoiceEstimateActivity activity;

    BillClientUpdateListener(final CreateInvoiceEstimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateBillClient() {
        activity.setBillToInfo();
        activity.dataChangeList.add(true);
        ImageLoader.loadImage(InApp.mContext, R.drawable.ic_save_clickable, activity.mIvCreateInvoiceEstimateEditSave);
    }
}
