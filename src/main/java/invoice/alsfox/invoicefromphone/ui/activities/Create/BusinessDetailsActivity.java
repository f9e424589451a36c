/*
 * Edits the business profile for one of two targets: the default BusinessInfo or the current
 * InvEst. InApp.beforeJumpToBusinessDetailsActivity picks the target. initView binds the views and
 * then calls initData, which loads both objects and fills the fields from the one that matches the
 * source. Save checks the email and always writes the form to BusinessInfo, then deletes
 * superseded logo files. When the source is not the default settings, it also copies the form into
 * InvEst and calls the static callback. Logo changes go through AddOrEditPhotoDialog and
 * photoCallback, which share logoPath and deletePhotoPaths.
 */
package invoice.alsfox.invoicefromphone.ui.activities.Create;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.AddOrEditPhotoCallback;
import invoice.alsfox.invoicefromphone.callback.InfoEditCallback;
import invoice.alsfox.invoicefromphone.callback.PhotoCallback;
import invoice.alsfox.invoicefromphone.db.BusinessInfo;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.dialogs.AddOrEditPhotoDialog;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SoftHideKeyBoardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Business Detail页面：
 * Default Detail 和 Invoice/Estimate Datail，都会打开这个界面。
 */

public class BusinessDetailsActivity extends BaseActivity {

    private static final String TAG = "BusinessDetailsActivity";

    /**
     * Root container that receives the system-bar padding in initView.
     */
    private ConstraintLayout mClBusinessDetailsTop;

    private RelativeLayout mRlBusinessDetailsTop;
    private ImageView mIvBusinessDetailsBack;
    private TextView mTvBusinessDetailsSave;

    private RelativeLayout mRlBusinessDetailsAddLogo;
    private RelativeLayout mRlBusinessDetailsAddLogoShow;
    private ShapeableImageView mSivBusinessDetailsLogo;
    private ImageView mIvBusinessDetailsEditLogo;

    private EditText mEtBusinessDetailsName;
    private EditText mEtBusinessDetailsOwnerName;
    private EditText mEtBusinessDetailsNumber;
    private EditText mEtBusinessDetailsMoreEmail;
    private EditText mEtBusinessDetailsMorePhone;
    private EditText mEtBusinessDetailsMoreMobile;
    private EditText mEtBusinessDetailsMoreWebsite;
    private EditText mEtBusinessDetailsMoreAddress;


    /**
     * 负责传递data
     * 需求：来自DefaultSettingActivity和Invoice/EstimateDetailsActivity
     */
    private BusinessInfo mBusinessInfo;
    /**
     * Invoice or estimate obtained from InvoiceUtil. It is written only on save, and only when the
     * source is not the default settings.
     */
    private InvEst mInvEst;

    /**
     * Path of the logo now shown, with "" meaning no logo. Save writes this value, not the stored
     * one.
     */
    private String logoPath = "";

    /**
     * Logo files replaced or removed during this session. They are deleted only inside
     * saveDefaultInfo, so leaving with the back arrow keeps all of them on disk.
     */
    private List<String> deletePhotoPaths = new ArrayList<>();

    /**
     * Static, so it stays registered across instances until replaced, and it is called only after
     * a save on the invoice or estimate path.
     */
    private static InfoEditCallback callback;

    public BusinessDetailsActivity() {

    }

    /**
     * Openers register the refresh handler here before starting the activity.
     */
    public static void refreshInfoDetailsSaveCallback(InfoEditCallback InfoDetailSaveCallback) {
        callback = InfoDetailSaveCallback;
    }

    @Override
    protected void initView() {
        mClBusinessDetailsTop = findViewById(R.id.cl_business_details_top);
        // Top padding equals the status bar height and bottom padding equals the navigation bar
        // height, both taken from BaseActivity.
        mClBusinessDetailsTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);
        mRlBusinessDetailsTop = findViewById(R.id.rl_business_details_top);
        mIvBusinessDetailsBack = findViewById(R.id.iv_business_details_back);
        mTvBusinessDetailsSave = findViewById(R.id.tv_business_details_save);

        mRlBusinessDetailsAddLogo = findViewById(R.id.rl_business_details_add_logo);
        mRlBusinessDetailsAddLogoShow = findViewById(R.id.rl_business_details_add_logo_show);
        mSivBusinessDetailsLogo = findViewById(R.id.siv_business_details_logo);
        mIvBusinessDetailsEditLogo = findViewById(R.id.iv_business_details_edit_logo);

        mEtBusinessDetailsName = findViewById(R.id.et_business_details_name);
        mEtBusinessDetailsOwnerName = findViewById(R.id.et_business_details_owner_name);
        mEtBusinessDetailsNumber = findViewById(R.id.et_business_details_number);
        mEtBusinessDetailsMoreEmail = findViewById(R.id.et_business_details_more_email);
        mEtBusinessDetailsMorePhone = findViewById(R.id.et_business_details_more_phone);
        mEtBusinessDetailsMoreMobile = findViewById(R.id.et_business_details_more_mobile);
        mEtBusinessDetailsMoreWebsite = findViewById(R.id.et_business_details_more_website);
        mEtBusinessDetailsMoreAddress = findViewById(R.id.et_business_details_more_address);

        SoftHideKeyBoardUtil.assistActivity(this);

        // Must run after every findViewById above, because the fill methods write straight into
        // these views.
        initData();
    }


    private void initData() {
        // Both objects are loaded whatever the source, because save writes BusinessInfo on every
        // path.
        mBusinessInfo = InvoiceUtil.getBusinessInfo();
        mInvEst = InvoiceUtil.getInvEst();
        // Only this exact marker selects the default profile; any other value, including the ""
        // that onDestroy leaves, takes the InvEst path.
        if (InApp.beforeJumpToBusinessDetailsActivity.equals("DefaultSettingActivity")) {
            setBusinessInfoFromDefault();
        } else {
            setBusinessInfoFromInvEst();
        }
    }

    private void setBusinessInfoFromInvEst() {
        // With no InvEst, every field stays as laid out and logoPath stays "".
        if (mInvEst == null) {
            return;
        }

        // A null or empty path shows the add-logo placeholder. A non-empty path shows the preview
        // and seeds logoPath, so saving without touching the logo keeps it.
        if (mInvEst.getBusinessLogoPath() == null) {
            mRlBusinessDetailsAddLogo.setVisibility(View.VISIBLE);
            mRlBusinessDetailsAddLogoShow.setVisibility(View.GONE);
        } else {
            if (mInvEst.getBusinessLogoPath().isEmpty()) {
                mRlBusinessDetailsAddLogo.setVisibility(View.VISIBLE);
                mRlBusinessDetailsAddLogoShow.setVisibility(View.GONE);
            } else {
                mRlBusinessDetailsAddLogo.setVisibility(View.GONE);
                mRlBusinessDetailsAddLogoShow.setVisibility(View.VISIBLE);
                logoPath = mInvEst.getBusinessLogoPath();
                mSivBusinessDetailsLogo.setImageBitmap(BitmapUtil.pathToBitmap(mInvEst.getBusinessLogoPath()));
            }
        }

        // Each text field is filled only for a non-null, non-empty value; otherwise the EditText
        // is left as it is.
        if (mInvEst.getBusinessName() == null) {
        } else {
            if (!mInvEst.getBusinessName().isEmpty()) {
                mEtBusinessDetailsName.setText(mInvEst.getBusinessName());
            }
        }

        if (mInvEst.getBusinessOwnerName() == null) {
        } else {
            if (!mInvEst.getBusinessOwnerName().isEmpty()) {
                mEtBusinessDetailsOwnerName.setText(mInvEst.getBusinessOwnerName());
            }
        }

        if (mInvEst.getBusinessNumber() == null) {
        } else {
            if (!mInvEst.getBusinessNumber().isEmpty()) {
                mEtBusinessDetailsNumber.setText(mInvEst.getBusinessNumber());
            }
        }

        if (mInvEst.getBusinessEmail() == null) {
        } else {
            if (!mInvEst.getBusinessEmail().isEmpty()) {
                mEtBusinessDetailsMoreEmail.setText(mInvEst.getBusinessEmail());
            }
        }

        if (mInvEst.getBusinessPhone() == null) {
        } else {
            if (!mInvEst.getBusinessPhone().isEmpty()) {
                mEtBusinessDetailsMorePhone.setText(mInvEst.getBusinessPhone());
            }
        }

        if (mInvEst.getBusinessMobile() == null) {
        } else {
            if (!mInvEst.getBusinessMobile().isEmpty()) {
                mEtBusinessDetailsMoreMobile.setText(mInvEst.getBusinessMobile());
            }
        }

        if (mInvEst.getBusinessWebsite() == null) {
        } else {
            if (!mInvEst.getBusinessWebsite().isEmpty()) {
                mEtBusinessDetailsMoreWebsite.setText(mInvEst.getBusinessWebsite());
            }
        }

        if (mInvEst.getBusinessAddress() == null) {
        } else {
            if (!mInvEst.getBusinessAddress().isEmpty()) {
                mEtBusinessDetailsMoreAddress.setText(mInvEst.getBusinessAddress());
            }
        }
    }


    /**
     * Same mapping as setBusinessInfoFromInvEst, read from the default BusinessInfo getters.
     */
    private void setBusinessInfoFromDefault() {
        if (mBusinessInfo == null) {
            return;
        }

        if (mBusinessInfo.getLogoPath() == null) {
            mRlBusinessDetailsAddLogo.setVisibility(View.VISIBLE);
            mRlBusinessDetailsAddLogoShow.setVisibility(View.GONE);
        } else {
            if (mBusinessInfo.getLogoPath().isEmpty()) {
                mRlBusinessDetailsAddLogo.setVisibility(View.VISIBLE);
                mRlBusinessDetailsAddLogoShow.setVisibility(View.GONE);
            } else {
                mRlBusinessDetailsAddLogo.setVisibility(View.GONE);
                mRlBusinessDetailsAddLogoShow.setVisibility(View.VISIBLE);
                logoPath = mBusinessInfo.getLogoPath();
                mSivBusinessDetailsLogo.setImageBitmap(BitmapUtil.pathToBitmap(mBusinessInfo.getLogoPath()));
            }
        }

        if (mBusinessInfo.getName() == null) {
        } else {
            if (!mBusinessInfo.getName().isEmpty()) {
                mEtBusinessDetailsName.setText(mBusinessInfo.getName());
            }
        }

        if (mBusinessInfo.getOwnerName() == null) {
        } else {
            if (!mBusinessInfo.getOwnerName().isEmpty()) {
                mEtBusinessDetailsOwnerName.setText(mBusinessInfo.getOwnerName());
            }
        }

        if (mBusinessInfo.getNumber() == null) {
        } else {
            if (!mBusinessInfo.getNumber().isEmpty()) {
                mEtBusinessDetailsNumber.setText(mBusinessInfo.getNumber());
            }
        }

        if (mBusinessInfo.getEmail() == null) {
        } else {
            if (!mBusinessInfo.getEmail().isEmpty()) {
                mEtBusinessDetailsMoreEmail.setText(mBusinessInfo.getEmail());
            }
        }

        if (mBusinessInfo.getPhone() == null) {
        } else {
            if (!mBusinessInfo.getPhone().isEmpty()) {
                mEtBusinessDetailsMorePhone.setText(mBusinessInfo.getPhone());
            }
        }

        if (mBusinessInfo.getMobile() == null) {
        } else {
            if (!mBusinessInfo.getMobile().isEmpty()) {
                mEtBusinessDetailsMoreMobile.setText(mBusinessInfo.getMobile());
            }
        }

        if (mBusinessInfo.getWebsite() == null) {
        } else {
            if (!mBusinessInfo.getWebsite().isEmpty()) {
                mEtBusinessDetailsMoreWebsite.setText(mBusinessInfo.getWebsite());
            }
        }

        if (mBusinessInfo.getAddress() == null) {
        } else {
            if (!mBusinessInfo.getAddress().isEmpty()) {
                mEtBusinessDetailsMoreAddress.setText(mBusinessInfo.getAddress());
            }
        }
    }

    @Override
    protected void initClick() {
        // Leaves without saving, so no field is written and the queued file deletions are dropped.
        mIvBusinessDetailsBack.setOnClickListener((view) -> finish());
        mTvBusinessDetailsSave.setOnClickListener(view -> {
            // Only the email is trimmed; the other fields are saved exactly as typed.
            String mail = mEtBusinessDetailsMoreEmail.getText().toString().trim();
            if (!TextUtils.isEmpty(mail)
                    && !Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+[a-zA-Z0-9_-]+$").matcher(mail).matches()) {
                InApp.showToast("You have entered an invalid e-mail address. Please try again.");
                return;
            }
            // Runs on both paths, so saving from an invoice or estimate also overwrites the
            // default business profile.
            saveDefaultInfo(mail);
            // Calling equals on the literal gives false for a null marker instead of throwing.
            if (!"DefaultSettingActivity".equals(InApp.beforeJumpToBusinessDetailsActivity)) {
                // These setters change mInvEst in memory and no save is called on it here;
                // refreshInfo lets the opener show the new values.
                mInvEst.setBusinessLogoPath(logoPath);
                mInvEst.setBusinessName(mEtBusinessDetailsName.getText().toString());
                mInvEst.setBusinessEmail(mail);
                mInvEst.setBusinessMobile(mEtBusinessDetailsMoreMobile.getText().toString());
                mInvEst.setBusinessAddress(mEtBusinessDetailsMoreAddress.getText().toString());
                mInvEst.setBusinessOwnerName(mEtBusinessDetailsOwnerName.getText().toString());
                mInvEst.setBusinessPhone(mEtBusinessDetailsMorePhone.getText().toString());
                mInvEst.setBusinessWebsite(mEtBusinessDetailsMoreWebsite.getText().toString());
                mInvEst.setBusinessNumber(mEtBusinessDetailsNumber.getText().toString());
                callback.refreshInfo();
            }
            // Closes only after the data is written, so the opener sees it once it resumes.
            finish();
        });

        // Opens the dialog in "add" mode, and deletePhoto is left empty because no logo is shown
        // yet.
        mRlBusinessDetailsAddLogo.setOnClickListener((view) -> {
            AddOrEditPhotoDialog.setAddOrEditPhotoCallback(new AddOrEditPhotoCallback() {
                @Override
                public void takePhoto() {
                    // photograph and selectPhoto come from BaseActivity, and photoCallback then
                    // registers the handler that receives the chosen path.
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
                }
            });

            AddOrEditPhotoDialog.show(this, "add");
        });
        // Opens the dialog in "edit" mode, which also offers deletion of the current logo.
        mIvBusinessDetailsEditLogo.setOnClickListener(view -> {
            AddOrEditPhotoDialog.setAddOrEditPhotoCallback(new AddOrEditPhotoCallback() {
                @Override
                public void deletePhoto() {
                    mRlBusinessDetailsAddLogo.setVisibility(View.VISIBLE);
                    mRlBusinessDetailsAddLogoShow.setVisibility(View.GONE);
                    // remember the current logo before clearing it so the file is removed on save
                    deletePhotoPaths.add(logoPath);
                    logoPath = "";
                    // saveDefaultInfo later sets the logo path from logoPath anyway, so after a
                    // delete both targets are saved with "".
                    mBusinessInfo.setLogoPath("");
                }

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
            });

            AddOrEditPhotoDialog.show(this, "edit");
        });
    }

    /**
     * Copies the form into mBusinessInfo, persists it, and only then removes the queued files.
     */
    private void saveDefaultInfo(String mail) {
        mBusinessInfo.setLogoPath(logoPath);
        mBusinessInfo.setName(mEtBusinessDetailsName.getText().toString());
        mBusinessInfo.setEmail(mail);
        mBusinessInfo.setMobile(mEtBusinessDetailsMoreMobile.getText().toString());
        mBusinessInfo.setAddress(mEtBusinessDetailsMoreAddress.getText().toString());
        mBusinessInfo.setOwnerName(mEtBusinessDetailsOwnerName.getText().toString());
        mBusinessInfo.setPhone(mEtBusinessDetailsMorePhone.getText().toString());
        mBusinessInfo.setWebsite(mEtBusinessDetailsMoreWebsite.getText().toString());
        mBusinessInfo.setNumber(mEtBusinessDetailsNumber.getText().toString());

        // LitePal's update(id) returns the number of rows changed. A result of 0, as for an object
        // never stored, falls back to save(), which inserts a new row.
        if (mBusinessInfo.update(mBusinessInfo.getBaseObjId()) == 0) {
            mBusinessInfo.save();
        }

        // A path may repeat or be "" here, because deletePhoto queues logoPath even when no logo
        // was set.
        for (String deletePhotoPath : deletePhotoPaths) {
            BitmapUtil.deleteFile(deletePhotoPath);
        }
    }

    /**
     * Registers the result handler for a photo capture or pick. A false result changes nothing,
     * and a true one crops the file with BitmapUtil.cutBitmap, shows it and makes it the current
     * logo.
     */
    final void photoCallback() {
        transPhotoPathCallback(new PhotoCallback() {
            @Override
            public void photoPath(String path, boolean result) {
                if (result) {
                    mRlBusinessDetailsAddLogo.setVisibility(View.GONE);
                    mRlBusinessDetailsAddLogoShow.setVisibility(View.VISIBLE);
                    BitmapUtil.cutBitmap(path);
                    mSivBusinessDetailsLogo.setImageBitmap(BitmapUtil.pathToBitmap(path));
                    if (logoPath != "") {
                        // For example, starting from logo A and picking B queues A and makes B
                        // current. Picking C then queues B, so a save deletes A and B and keeps C.
                        deletePhotoPaths.add(logoPath);
                    }
                    logoPath = path;
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_business_details;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the source marker, so the next opening takes the InvEst path unless the opener
        // sets the marker again.
        InApp.beforeJumpToBusinessDetailsActivity = "";
    }


}
