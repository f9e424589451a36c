/*
 * After payment instructions are edited, redraws that section and records one change entry.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.callback.AddPaypalInstructionsCallback;

class PaymentInstructionsListener implements AddPaypalInstructionsCallback {

    final CreateInvoiceEstimateActivity activity;

    PaymentInstructionsListener(final CreateInvoiceEstimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addPaymentInsCallback() {
        activity.setPaymentInstructionsInfo();
        activity.dataChangeList.add(true);
    }
}
