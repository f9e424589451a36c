/*
 * Handles the result of editing one bill photo at a fixed list position. A null result deletes the
 * photo and a non-null one refreshes that row; a change entry is recorded in both cases.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import invoice.alsfox.invoicefromphone.callback.AddBillPhotoCallback;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

class BillPhotoListener implements AddBillPhotoCallback {
    final CreateInvoiceEstimateActivity activity;
    /**
     * The photo that was opened for editing, used only when the result is a delete.
     */
    final BillPhoto editBillPhoto;
    /**
     * The index of that photo, used to refresh the same row in both the edit adapter and the
     * preview adapter.
     */
    final int position;

    BillPhotoListener(CreateInvoiceEstimateActivity activity, BillPhoto editBillPhoto, int position) {
        this.activity = activity;
        this.editBillPhoto = editBillPhoto;
        this.position = position;
    }

    @Override
    public void addBillPhoto(BillPhoto billPhoto) {
        // Null means the photo was deleted. It is queued in the delete list and removed from the
        // edit adapter, and the whole preview is refreshed because its positions have shifted.
        if (billPhoto == null) {
            InvoiceUtil.addBillPhotoDeleteList(editBillPhoto);
            activity.billPhotoEditAdapter.remove(editBillPhoto);
            activity.billPhotoPreviewAdapter.notifyDataSetChanged();
        } else {
            activity.billPhotoEditAdapter.notifyItemChanged(position);
            activity.billPhotoPreviewAdapter.notifyItemChanged(position);
        }
        activity.dataChangeList.add(true);
    }
}
