/*
 * Shows each line item with its tax rate and an on/off switch that decides whether that item's tax
 * is counted. Tapping the switch writes the calculate flag straight onto the item object held in
 * the adapter's list. It then refreshes the whole list, so every row is rebound from the updated
 * data. Rates of exactly "0" or "0.0" are drawn in gray and all others in dark text.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;

import java.util.List;

public class TaxPerItemAdapter extends BaseQuickAdapter<ItemInBill, BaseViewHolder> {

    /**
     * initView reassigns these on each convert, so they only hold the views of the row being
     * bound.
     */
    private TextView mTvItemTaxTypePerItemName;
    private TextView mTvItemTaxTypePerItemRate;
    private ImageView mIvItemTaxTypePerItemSwitch;

    public TaxPerItemAdapter(@Nullable List<ItemInBill> data) {
        super(R.layout.item_tax_per_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemInBill item) {
        initView(helper);
        mTvItemTaxTypePerItemName.setText(""+item.getDescription());

        // Only the exact strings "0" and "0.0" count as zero here, so a rate such as "0.00" still
        // shows in dark text.
        if (!"0".equals(item.getTaxRate()) && !"0.0".equals(item.getTaxRate())) {
            mTvItemTaxTypePerItemRate.setTextColor(getContext().getResources().getColor(R.color.color_black_333333));
        } else {
            mTvItemTaxTypePerItemRate.setTextColor(getContext().getResources().getColor(R.color.color_gray_999999));
        }
        mTvItemTaxTypePerItemRate.setText(item.getTaxRate()+"%");

        if (item.getIsCalculateRate() == 1) {
            ImageLoader.loadImage(InApp.mContext,R.mipmap.switch_on,mIvItemTaxTypePerItemSwitch);
        } else {
            ImageLoader.loadImage(InApp.mContext,R.mipmap.switch_off,mIvItemTaxTypePerItemSwitch);
        }
        // The listener captures this item, so a tap flips the flag of the item the row was bound
        // to. The new value stays on the item and is shown again when notifyDataSetChanged rebinds
        // the rows.
        mIvItemTaxTypePerItemSwitch.setOnClickListener(view->{
            if (item.getIsCalculateRate() == 1) {
                item.setIsCalculateRate(0);
                ImageLoader.loadImage(InApp.mContext,R.mipmap.switch_off,mIvItemTaxTypePerItemSwitch);
            } else {
                item.setIsCalculateRate(1);
                ImageLoader.loadImage(InApp.mContext,R.mipmap.switch_on,mIvItemTaxTypePerItemSwitch);

            }
            notifyDataSetChanged();
        });
    }

    /**
     * Fetches this row's views into the shared fields; convert calls it first so the fields match
     * the item being bound.
     */
    private void initView(BaseViewHolder helper) {
        mTvItemTaxTypePerItemName = helper.getView(R.id.tv_item_tax_type_per_item_name);
        mTvItemTaxTypePerItemRate = helper.getView(R.id.tv_item_tax_type_per_item_rate);
        mIvItemTaxTypePerItemSwitch = helper.getView(R.id.iv_item_tax_type_per_item_switch);
    }
}
