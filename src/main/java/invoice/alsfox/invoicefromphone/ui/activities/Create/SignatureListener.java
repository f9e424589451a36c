/*
 * Redraws the signature section after a signature is added and records one change entry.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.callback.AddSignatureCallback;

class SignatureListener implements AddSignatureCallback {

    final CreateInvoiceEstimateActivity activity;

    SignatureListener(final CreateInvoiceEstimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addSignature() {
        activity.setSignatureInfo();
        activity.dataChangeList.add(true);
    }
}
