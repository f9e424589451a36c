package invoice.alsfox.invoicefromphone.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.callback.DeleteBillItemCallback;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.utils.CalculateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.List;
import java.util.Locale;

/**
 * 编辑账单页面的条目列表
 * One row per bill line: description, details, quantity x price and the line amount after the
 * item's own discount. The list is the caller's, shared with the preview table.
 */
public class BillItemAdapter extends BaseQuickAdapter<ItemInBill, BaseViewHolder> {

    private ImageView mIvBillItemDelete;
    private TextView mTvBillItemDescription;
    private TextView mTvBillItemDetails;
    private TextView mTvBillItemQtyPrice;
    private TextView mTvBillItemAmount;

    private DeleteBillItemCallback deleteBillItemCallback;

    public BillItemAdapter(@Nullable List<ItemInBill> data) {
        super(R.layout.item_bill_item, data);
    }

    /**
     * The delete control only reports the row's item; removing it from the list is up to the caller.
     */
    public void setDeleteBillItemCallback(DeleteBillItemCallback deleteBillItemCallback) {
        this.deleteBillItemCallback = deleteBillItemCallback;
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemInBill item) {
        initView(helper);
        String currency = InvoiceUtil.getCurrency();

        mTvBillItemDescription.setText(item.getDescription());
        if (item.getDetails() == null || item.getDetails().isEmpty()) {
            mTvBillItemDetails.setVisibility(View.GONE);
        } else {
            mTvBillItemDetails.setVisibility(View.VISIBLE);
            mTvBillItemDetails.setText(item.getDetails());
        }
        mTvBillItemQtyPrice.setText(item.getQuantity() + " × " + currency + item.getPrice());

        // Same line amount as CalculateUtil.getSubTotal: price * quantity, or the discounted price
        // when the item has a discount amount.
        double amount;
        if (item.getDiscountAmount().equals("")) {
            amount = Double.parseDouble(item.getPrice()) * Double.parseDouble(item.getQuantity());
        } else {
            amount = CalculateUtil.getPriceAfterDiscount(item.getPrice(), item.getQuantity(), item.getDiscountType(), item.getDiscountAmount());
        }
        mTvBillItemAmount.setText(currency + String.format(Locale.ENGLISH, "%.2f", amount));

        mIvBillItemDelete.setOnClickListener(v -> {
            if (deleteBillItemCallback != null) {
                deleteBillItemCallback.deleteBillItem(item);
            }
        });
    }

    private void initView(BaseViewHolder helper) {
        mIvBillItemDelete = helper.getView(R.id.iv_bill_item_delete);
        mTvBillItemDescription = helper.getView(R.id.tv_bill_item_description);
        mTvBillItemDetails = helper.getView(R.id.tv_bill_item_details);
        mTvBillItemQtyPrice = helper.getView(R.id.tv_bill_item_qty_price);
        mTvBillItemAmount = helper.getView(R.id.tv_bill_item_amount);
    }
}
