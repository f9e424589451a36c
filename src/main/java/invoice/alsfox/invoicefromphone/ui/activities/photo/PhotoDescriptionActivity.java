/*
 * Lets the user attach one photo to a bill with a description and an additional detail, then hands
 * the result to a static callback and closes. The global InApp.editBillPhoto flag picks the mode:
 * in edit mode the photo and texts come from InvoiceUtil's edit photo, otherwise the image path
 * comes from the launching intent's "path" extra. showPhoto, the dialog callbacks and
 * photoCallback keep photoPath, deletePhoto and the visibility of the add and edit areas in step.
 * The Save handler reads that state and sends either a new photo, the edited photo or null.
 */
package invoice.alsfox.invoicefromphone.ui.activities.photo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddBillPhotoCallback;
import invoice.alsfox.invoicefromphone.callback.AddOrEditPhotoCallback;
import invoice.alsfox.invoicefromphone.callback.PhotoCallback;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.ui.dialogs.AddOrEditPhotoDialog;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

public class PhotoDescriptionActivity extends BaseActivity {
    private ConstraintLayout mClAddPhotoTop;
    private RelativeLayout mRlAddPhotoTop;
    private ImageView mIvAddPhotoBack;
    private TextView mTvAddPhotoTitle;
    private TextView mTvAddPhotoSave;
    private ImageView mIvAddPhotoShow;
    private ImageView mIvAddPhotoEdit;
    EditText mEtAddPhotoDescription;
    EditText mEtAddPhotoAdditionalDetail;
    RelativeLayout mRlAddPhotoAdd;
    RelativeLayout mRlAddPhotoEdit;

    /**
     * Path of the photo currently shown, or null when there is none; a successful photo result
     * replaces it and a delete sets it to null.
     */
    String photoPath;
    /**
     * Set when the user deletes the photo from the edit dialog and cleared again by showPhoto when
     * a new photo arrives; Save reads it only in edit mode.
     */
    boolean deletePhoto = false;

    private BillPhoto editBillPhoto;

    /**
     * Static so that the launching screen can register it before this activity exists; it must be
     * set before Save is tapped, because Save calls it without a null check.
     */
    private static AddBillPhotoCallback callback;
    /**
     * Blocks a second Save tap from sending the photo twice; it is never reset because Save always
     * ends with finish().
     */
    private boolean sthInProcess = false;

    public static void setAddBillPhotoCallback(AddBillPhotoCallback callback) {
        PhotoDescriptionActivity.callback = callback;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_photo_description;
    }

    @Override
    protected void initView() {
        mClAddPhotoTop = findViewById(R.id.cl_add_photo_top);
        // Pads the root by the status bar and navigation bar heights so that content stays clear
        // of the system bars.
        mClAddPhotoTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlAddPhotoTop = findViewById(R.id.rl_add_photo_top);
        mIvAddPhotoBack = findViewById(R.id.iv_add_photo_back);
        mTvAddPhotoTitle = findViewById(R.id.tv_add_photo_title);
        mTvAddPhotoSave = findViewById(R.id.tv_add_photo_save);
        mRlAddPhotoAdd = findViewById(R.id.rl_add_photo_add);
        mRlAddPhotoEdit = findViewById(R.id.rl_add_photo_edit);
        mIvAddPhotoShow = findViewById(R.id.iv_add_photo_show);
        mIvAddPhotoEdit = findViewById(R.id.iv_add_photo_edit);
        mEtAddPhotoDescription = findViewById(R.id.et_add_photo_description);
        mEtAddPhotoAdditionalDetail = findViewById(R.id.et_add_photo_additional_detail);

        initData();
    }

    private void initData() {
        if (InApp.editBillPhoto) {
            editBillPhoto = InvoiceUtil.getEditBillPhoto();
            photoPath = editBillPhoto.getPhotoPath();
            // showPhoto clears both text fields when the path is not null, so the stored texts
            // must be set after it and not before.
            showPhoto(photoPath);
            mEtAddPhotoDescription.setText(editBillPhoto.getDescription() + "");
            mEtAddPhotoAdditionalDetail.setText(editBillPhoto.getAdditionalDetail() + "");
        } else {
            photoPath = getIntent().getStringExtra("path");
            showPhoto(photoPath);
        }
    }

    /**
     * Switches between the add area (no photo) and the edit area (photo shown). Showing a photo
     * also cancels a pending delete and empties both text fields, so a new photo discards any text
     * already typed.
     */
    private void showPhoto(String path) {
        if (path == null) {
            mRlAddPhotoAdd.setVisibility(View.VISIBLE);
            mRlAddPhotoEdit.setVisibility(View.INVISIBLE);
        } else {
            mRlAddPhotoAdd.setVisibility(View.INVISIBLE);
            mRlAddPhotoEdit.setVisibility(View.VISIBLE);
            deletePhoto = false;
            Bitmap bitmap = BitmapUtil.pathToBitmap(path);
            mIvAddPhotoShow.setImageBitmap(bitmap);
            mEtAddPhotoDescription.setText("");
            mEtAddPhotoAdditionalDetail.setText("");
        }
    }

    @Override
    protected void initClick() {
        mIvAddPhotoBack.setOnClickListener(v -> finish());
        mRlAddPhotoAdd.setOnClickListener(v -> {
            AddOrEditPhotoDialog.show(this, "add");
            AddOrEditPhotoDialog.setAddOrEditPhotoCallback(new AddOrEditPhotoCallback() {
                @Override
                public void takePhoto() {
                    photograph();
                    photoCallback();
                }

                @Override
                public void pickerPicture() {
                    selectPhoto();
                    photoCallback();
                }

                // Left empty: this dialog opens from the add area, which showPhoto and the edit
                // dialog's delete handler make visible only when photoPath is null.
                @Override
                public void deletePhoto() {

                }
            });
        });
        mIvAddPhotoEdit.setOnClickListener(v -> {
            AddOrEditPhotoDialog.show(this, "edit");
            AddOrEditPhotoDialog.setAddOrEditPhotoCallback(new AddOrEditPhotoCallback() {
                @Override
                public void takePhoto() {
                    photograph();
                    photoCallback();
                }

                @Override
                public void pickerPicture() {
                    selectPhoto();
                    photoCallback();
                }

                @Override
                public void deletePhoto() {
                    deletePhoto = true;
                    mRlAddPhotoAdd.setVisibility(View.VISIBLE);
                    mRlAddPhotoEdit.setVisibility(View.INVISIBLE);
                    // A photo not yet on the bill loses its file now. The file of the bill's own
                    // photo stays until the bill is saved without it, so Back keeps it.
                    if (editBillPhoto == null || !photoPath.equals(editBillPhoto.getPhotoPath())) BitmapUtil.deleteFile(photoPath);
                    // With a null path, Save in add mode still builds a BillPhoto, just without a
                    // path; in edit mode the deletePhoto flag makes Save send null instead.
                    photoPath = null;
                    mEtAddPhotoDescription.setText("");
                    mEtAddPhotoAdditionalDetail.setText("");
                }
            });
        });

        mTvAddPhotoSave.setOnClickListener(v -> {
            if (sthInProcess) return;

            String description = mEtAddPhotoDescription.getText().toString();
            String additionalDetail = mEtAddPhotoAdditionalDetail.getText().toString();

            sthInProcess = true;

            BillPhoto billPhoto;

            // Edit mode updates the shared edit photo in place and passes back that same object,
            // while add mode creates a new BillPhoto with a fresh identifier from InvoiceUtil.
            if (InApp.editBillPhoto) {
                if (deletePhoto) {
                    // A deleted photo is reported as null rather than as the edited object.
                    callback.addBillPhoto(null);
                } else {
                    editBillPhoto.setPhotoPath(photoPath);
                    editBillPhoto.setDescription(description);
                    editBillPhoto.setAdditionalDetail(additionalDetail);
                    callback.addBillPhoto(editBillPhoto);
                }
            } else {
                billPhoto = new BillPhoto(InvoiceUtil.obtainBillUniqueIdentifier(), photoPath, description, additionalDetail);
                callback.addBillPhoto(billPhoto);
            }

            finish();
        });
    }

    /**
     * Registers the handler for the next photo result. Only a successful result replaces photoPath
     * and redisplays it, so a failed attempt keeps the current photo and texts.
     */
    final void photoCallback() {
        transPhotoPathCallback(new PhotoCallback() {
            @Override
            public void photoPath(String path, boolean isSuccess) {
                if (isSuccess) {
                    photoPath = path;
                    showPhoto(photoPath);
                }
            }
        });
    }

    /**
     * Resets the global edit flag and edit photo once the screen is closed, so the next opening
     * defaults to add mode; a screen recreated on rotation keeps editing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) return;
        InApp.editBillPhoto = false;
        InvoiceUtil.clearEditBillPhoto();
    }

}
