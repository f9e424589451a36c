package invoice.alsfox.invoicefromphone.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.BillPhoto;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 账单预览和账单模板中的照片：图片、描述和附加详情
 * The image is decoded synchronously: BitmapUtil draws the templates off-screen right after
 * setting this adapter, so an image loaded later would be missing from the bill bitmap.
 */
public class BillPhotoPreviewAdapter extends BaseQuickAdapter<BillPhoto, BaseViewHolder> {

    /**
     * Decoded photos are kept near this size (dp); the row shows them at 96 dp.
     */
    private static final int PHOTO_SIZE_DP = 192;

    private ImageView mIvBillPhotoPreviewPhoto;
    private TextView mTvBillPhotoPreviewDescription;
    private TextView mTvBillPhotoPreviewAdditionalDetail;

    public BillPhotoPreviewAdapter(@Nullable List<BillPhoto> data) {
        super(R.layout.item_bill_photo_preview, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillPhoto item) {
        initView(helper);

        Bitmap bitmap = null;
        if (item.getPhotoPath() != null && !item.getPhotoPath().isEmpty()) {
            int size = (int) (PHOTO_SIZE_DP * getContext().getResources().getDisplayMetrics().density);
            bitmap = decodePhoto(item.getPhotoPath(), size);
        }
        // No path or an unreadable file: the row keeps only its text.
        if (bitmap == null) {
            mIvBillPhotoPreviewPhoto.setImageDrawable(null);
            mIvBillPhotoPreviewPhoto.setVisibility(View.GONE);
        } else {
            mIvBillPhotoPreviewPhoto.setImageBitmap(bitmap);
            mIvBillPhotoPreviewPhoto.setVisibility(View.VISIBLE);
        }

        mTvBillPhotoPreviewDescription.setText(item.getDescription());
        if (item.getAdditionalDetail() == null || item.getAdditionalDetail().isEmpty()) {
            mTvBillPhotoPreviewAdditionalDetail.setVisibility(View.GONE);
        } else {
            mTvBillPhotoPreviewAdditionalDetail.setVisibility(View.VISIBLE);
            mTvBillPhotoPreviewAdditionalDetail.setText(item.getAdditionalDetail());
        }
    }

    /**
     * 按目标尺寸采样解码图片，返回null表示文件不存在或不是图片
     */
    private Bitmap decodePhoto(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int inSampleSize = 1;
        // Halves until the shorter side would drop below the requested size.
        while (options.outWidth / (inSampleSize * 2) >= reqSize && options.outHeight / (inSampleSize * 2) >= reqSize) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return decode(path, options);
    }

    /**
     * Decodes through a buffered stream, so BitmapFactory reads it as a plain stream rather than
     * as a file descriptor.
     */
    private Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private void initView(BaseViewHolder helper) {
        mIvBillPhotoPreviewPhoto = helper.getView(R.id.iv_bill_photo_preview_photo);
        mTvBillPhotoPreviewDescription = helper.getView(R.id.tv_bill_photo_preview_description);
        mTvBillPhotoPreviewAdditionalDetail = helper.getView(R.id.tv_bill_photo_preview_additional_detail);
    }
}
