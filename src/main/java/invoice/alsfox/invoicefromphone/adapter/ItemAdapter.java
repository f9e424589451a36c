/*
 * Binds Item records into product rows showing the description and the price, the price prefixed
 * by the current currency string. initView fetches both views again from each holder before
 * convert writes to them.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.List;

/**
 * 商品列表的适配器
 */
public class ItemAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {


    private TextView mTvItemItemDescription;
    private TextView mTvItemItemPrice;

    public ItemAdapter(List<Item> data) {
        super(R.layout.item_item_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        initView(helper);
        mTvItemItemDescription.setText(item.getDescription());
        // The price is joined exactly as the Item returns it, so its formatting comes from the
        // Item: a price of 9.5 shows as the currency prefix followed by 9.5.
        String p = InvoiceUtil.getCurrency() + item.getPrice();
        mTvItemItemPrice.setText(p);
    }

    private void initView(BaseViewHolder helper) {
        mTvItemItemDescription = helper.getView(R.id.tv_item_item_description);
        mTvItemItemPrice = helper.getView(R.id.tv_item_item_price);
    }


}
