/*
 * Listener with three no-argument methods: takePhoto, pickerPicture and deletePhoto.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface AddOrEditPhotoCallback {
    void takePhoto();
    void pickerPicture();
    void deletePhoto();
}
