/*
 * Collects the business name, e-mail, phone, address and logo during the guide and writes them to
 * the stored BusinessInfo. The fields are read only when the guide posts a "businessInfo" fragment
 * result with the flag set; save() then checks the e-mail, copies the fields onto the object
 * loaded at view creation, persists it and deletes replaced logo files. Taking or picking a photo
 * goes through AddOrEditPhotoDialog and the inherited photo helpers, and photoCallback keeps
 * logoPath on the newest image while queueing the previous one for deletion.
 */
package invoice.alsfox.invoicefromphone.ui.guide.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.imageview.ShapeableImageView;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseFragment;
import invoice.alsfox.invoicefromphone.callback.AddOrEditPhotoCallback;
import invoice.alsfox.invoicefromphone.callback.PhotoCallback;
import invoice.alsfox.invoicefromphone.db.BusinessInfo;
import invoice.alsfox.invoicefromphone.ui.dialogs.AddOrEditPhotoDialog;
import invoice.alsfox.invoicefromphone.utils.BitmapUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GuideBusinessInfoFragment extends BaseFragment {

    private TextView mTvBusinessInfo;
    private RelativeLayout mRlBusinessInfoLogo;
    private TextView mTvBusinessInfoLogo;
    private ShapeableImageView mSivBusinessInfoLogo;
    private ImageView mIvBusinessInfoCamera;
    private EditText mEtBusinessInfoName;
    private EditText mEtBusinessInfoEmail;
    private EditText mEtBusinessInfoPhone;
    private EditText mEtBusinessInfoAddress;
    /**
     * Loaded once when the view is created and overwritten field by field on each successful save.
     */
    private BusinessInfo mBusinessInfo;
    /**
     * Empty until a photo succeeds, and written as the logo path even when still empty.
     */
    private String logoPath = "";
    /**
     * Logo files replaced while this page is open; they are deleted only after a successful save.
     */
    private List<String> deletePhotoPaths = new ArrayList<>();

    @Override
    public void findViewById(View v) {
        initView(v);
        enableDarkBar(true, false);
        mBusinessInfo = InvoiceUtil.getBusinessInfo();
        // Registered with this fragment as lifecycle owner, so results reach it only while it is
        // at least started, and the listener is dropped when it is destroyed.
        getParentFragmentManager().setFragmentResultListener("businessInfo", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // A failed save clears the flag in the posted bundle, which the guide reads back.
                if (result.getBoolean("saveBusinessInfo"))
                    result.putBoolean("saveBusinessInfo", save());
            }
        });
    }

    /**
     * A non-empty email that fails the pattern aborts before anything is written, and answers false.
     * An empty email is accepted and stored as "".
     */
    private boolean save() {
        String email = mEtBusinessInfoEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(email)) {
            Pattern p = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+[a-zA-Z0-9_-]+$");
            if (!p.matcher(email).matches()) {
                InApp.showToast("You have entered an invalid e-mail address. Please try again.");
                return false;
            }
        }
        mBusinessInfo.setLogoPath(logoPath);
        // Unlike the e-mail, the name, phone and address are stored untrimmed.
        mBusinessInfo.setName(mEtBusinessInfoName.getText().toString());
        mBusinessInfo.setEmail(email);
        mBusinessInfo.setPhone(mEtBusinessInfoPhone.getText().toString());
        mBusinessInfo.setAddress(mEtBusinessInfoAddress.getText().toString());
        mBusinessInfo.save();
        // Old logo files go only after the record is saved, so a rejected e-mail above keeps them
        // on disk.
        for (String path : deletePhotoPaths) {
            BitmapUtil.deleteFile(path);
        }
        return true;
    }

    @Override
    public void setClickEvent(View v) {
        mIvBusinessInfoCamera.setOnClickListener(v1 -> {
            AddOrEditPhotoDialog.setAddOrEditPhotoCallback(new AddOrEditPhotoCallback() {
                @Override
                public void takePhoto() {
                    // The capture or picker is started first, and the callback for its resulting
                    // path is registered right after it.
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
            // Opened in "add" mode, with the callback set just above.
            AddOrEditPhotoDialog.show(getContext(), "add");
        });
    }

    final void photoCallback() {
        transPhotoPathCallback(new PhotoCallback() {
            @Override
            public void photoPath(String path, boolean isOk) {
                if (isOk) {
                    mTvBusinessInfoLogo.setVisibility(View.GONE);
                    mSivBusinessInfoLogo.setVisibility(View.VISIBLE);
                    // cutBitmap is applied to the file before it is decoded, so the preview shows
                    // the file as it is after that call.
                    BitmapUtil.cutBitmap(path);
                    mSivBusinessInfoLogo.setImageBitmap(BitmapUtil.pathToBitmap(path));
                    // The previous logo is queued instead of deleted now, because the stored
                    // record may still point at it until save() runs.
                    if (logoPath != "")
                        deletePhotoPaths.add(logoPath);
                    logoPath = path;
                }
            }
        });
    }

    private void initView(View v) {
        mTvBusinessInfo = v.findViewById(R.id.tv_business_info);
        mRlBusinessInfoLogo = v.findViewById(R.id.rl_business_info_logo);
        mTvBusinessInfoLogo = v.findViewById(R.id.tv_business_info_logo);
        mSivBusinessInfoLogo = v.findViewById(R.id.siv_business_info_logo);
        mIvBusinessInfoCamera = v.findViewById(R.id.iv_business_info_camera);
        mEtBusinessInfoName = v.findViewById(R.id.et_business_info_name);
        mEtBusinessInfoEmail = v.findViewById(R.id.et_business_info_email);
        mEtBusinessInfoPhone = v.findViewById(R.id.et_business_info_phone);
        mEtBusinessInfoAddress = v.findViewById(R.id.et_business_info_address);
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_guide_business_info;
    }
}
