/*
 * Shows a photo action sheet with delete, take-photo, library and cancel rows and sends each
 * choice to a static AddOrEditPhotoCallback. Each show() builds a new Dialog, then initView
 * rebinds the static view fields to that dialog's layout, so the fields point at the latest
 * dialog. The camera and library rows first request runtime permissions through PermissionX and
 * act only when every requested permission is granted. The context passed in must be a
 * FragmentActivity for those casts, and the callback must be set before any row other than cancel
 * is tapped.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.AddOrEditPhotoCallback;

public class AddOrEditPhotoDialog {
    private static TextView mTvDialogAddOrEditPhotoTitle;
    private static LinearLayout mLlDialogAddOrEditPhotoDelete;
    private static LinearLayout mLlDialogAddOrEditPhotoTakePhoto;
    private static LinearLayout mLlDialogAddOrEditPhotoLibrary;
    private static LinearLayout mLlDialogAddOrEditPhotoCancel;

    private static AddOrEditPhotoCallback callback;

    public static void setAddOrEditPhotoCallback(AddOrEditPhotoCallback callback) {
        AddOrEditPhotoDialog.callback = callback;
    }

    /**
     * Only the exact string "add" hides the delete row; every other status shows it. A null status
     * throws.
     */
    public static void show(Context context, String status) {
        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_or_edit_photo, null);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();

        // Views are bound after dialog.show(), and listeners are attached after binding, so they
        // land on this dialog's rows.
        initView(view);

        if (status.equals("add")) {
            mLlDialogAddOrEditPhotoDelete.setVisibility(View.GONE);
        }
        else {
            mLlDialogAddOrEditPhotoDelete.setVisibility(View.VISIBLE);
        }

        mLlDialogAddOrEditPhotoDelete.setOnClickListener(v -> {
            callback.deletePhoto();
            dialog.dismiss();
        });

        mLlDialogAddOrEditPhotoTakePhoto.setOnClickListener(v -> {
            // If any permission is denied, the dialog stays open and no callback runs.
            PermissionX.init((FragmentActivity) context)
                    .permissions(Manifest.permission.CAMERA)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            callback.takePhoto();
                            dialog.dismiss();
                        }
                    });
        });

        mLlDialogAddOrEditPhotoLibrary.setOnClickListener(v -> {
            // Both storage permissions must be granted before the picker callback runs.
            PermissionX.init((FragmentActivity) context)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            callback.pickerPicture();
                            dialog.dismiss();
                        }
                    });
        });

        // Cancel only dismisses and never calls the callback.
        mLlDialogAddOrEditPhotoCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private static void initView(View view) {
        mTvDialogAddOrEditPhotoTitle = view.findViewById(R.id.tv_dialog_add_or_edit_photo_title);
        mLlDialogAddOrEditPhotoDelete = view.findViewById(R.id.ll_dialog_add_or_edit_photo_delete);
        mLlDialogAddOrEditPhotoTakePhoto = view.findViewById(R.id.ll_dialog_add_or_edit_photo_take_photo);
        mLlDialogAddOrEditPhotoLibrary = view.findViewById(R.id.ll_dialog_add_or_edit_photo_library);
        mLlDialogAddOrEditPhotoCancel = view.findViewById(R.id.ll_dialog_add_or_edit_photo_cancel);
    }
}
