/*
 * Passes photo actions to the activity. Taking a photo and picking a picture each start their
 * action and then call the activity's photoCallback. No change entry is recorded here.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.callback.AddOrEditPhotoCallback;

class PhotoListener implements AddOrEditPhotoCallback {

    final CreateInvoiceEstimateActivity activity;

    PhotoListener(final CreateInvoiceEstimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void takePhoto() {
        activity.photograph();
        activity.photoCallback();
    }

    @Override
    public void pickerPicture() {
        activity.selectPhoto();
        activity.photoCallback();
    }

    @Override
    public void deletePhoto() {

    }
}
