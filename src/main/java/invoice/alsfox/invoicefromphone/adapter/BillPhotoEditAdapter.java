/*
 * Binds each BillPhoto of a caller-owned list to a row that shows its thumbnail and description.
 * convert first looks up the row's views into the two fields and then fills them, so the fields
 * only hold the views of the row bound last.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.BillPhoto;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;

import java.util.List;

/**
 * 编辑账单页面的照片列表：缩略图和描述
 * The list is the caller's, shared with BillPhotoPreviewAdapter.
 */
public class BillPhotoEditAdapter extends BaseQuickAdapter<BillPhoto, BaseViewHolder> {

    private ImageView mIvBillPhotoEditPhoto;
    private TextView mTvBillPhotoEditDescription;

    public BillPhotoEditAdapter(@Nullable List<BillPhoto> data) {
        super(R.layout.item_bill_photo_edit, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillPhoto item) {
        // The fields are reassigned on every bind before use, so each call writes into its own
        // row's views and never into another row's.
        initView(helper);
        // Loaded without cache, so a photo replaced at the same path shows its new content.
        ImageLoader.loadImage(getContext(), item.getPhotoPath(), mIvBillPhotoEditPhoto);
        // A photo without a description shows empty text.
        mTvBillPhotoEditDescription.setText(item.getDescription());
    }

    private void initView(BaseViewHolder helper) {
        mIvBillPhotoEditPhoto = helper.getView(R.id.iv_bill_photo_edit_photo);
        mTvBillPhotoEditDescription = helper.getView(R.id.tv_bill_photo_edit_description);
    }
}
