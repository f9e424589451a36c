/*
 * Binds each invoice line item to one row of a preview table, styles the row by template, and
 * works out the amount, discount and tax shown for it. convert first calls initView to point the
 * shared view fields at this row's views, then styles the row, then either fills dashes for an
 * item with an empty description or computes the figures. The discount and tax columns scan every
 * item in the adapter's data. A row lacking a value keeps the column's width (INVISIBLE) when any
 * other row shows one, and drops it (GONE) when none do, so columns stay aligned across rows.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.ItemInBill;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class ItemPreviewTableAdapter extends BaseQuickAdapter<ItemInBill, BaseViewHolder> {

    private static final String TAG = "itemPreviewTableAdapter";

    /**
     * initView overwrites these fields on every convert call, so they only hold the views of the
     * row being bound at that moment and carry nothing between rows.
     */
    private TextView mTvItemPreviewTableAmount;
    private TextView mTvItemPreviewTableDiscount;
    private TextView mTvItemPreviewTableTax;
    private TextView mTvItemPreviewTableDescription;
    private TextView mTvItemPreviewTableQty;
    private TextView mTvItemPreviewTableRate;
    private LinearLayout mLlItemPreviewTableLine;
    private View mVItemPreviewTableUnderLine;

    /**
     * Chooses the row styling in convert: TEMPLATE_1 gives plain rows, TEMPLATE_2 gives
     * alternating shading, and any other value gives an underline; convert calls equals on it, so
     * it must not be null.
     */
    private String templateType;

    public ItemPreviewTableAdapter(@Nullable List<ItemInBill> data, String templateType) {
        super(R.layout.item_create_invoice_estimate_preview_item_table,data);
        this.templateType = templateType;
    }

    /**
     * Delegates unchanged to the base class; convert uses the index it returns to pick the
     * alternating shading.
     */
    @Override
    public int getItemPosition(@Nullable ItemInBill item) {
        return super.getItemPosition(item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemInBill item) {
        // Must run first so every view field refers to this row's views before any styling or text
        // is set.
        initView(helper);
        if (templateType.equals("TEMPLATE_1")) {
            mLlItemPreviewTableLine.setBackgroundColor(Color.TRANSPARENT);
            mVItemPreviewTableUnderLine.setVisibility(View.GONE);
        } else if (templateType.equals("TEMPLATE_2")) {
            // Odd positions get the light background and even ones stay transparent, so positions
            // 0, 1, 2 come out clear, shaded, clear.
            int position = getItemPosition(item);
            if (position%2 == 1) {
                mLlItemPreviewTableLine.setBackgroundColor(getContext().getResources().getColor(R.color.color_main_bg_F6F9FE));

            } else {
                mLlItemPreviewTableLine.setBackgroundColor(Color.TRANSPARENT);

            }
            mVItemPreviewTableUnderLine.setVisibility(View.GONE);
        } else {
            mLlItemPreviewTableLine.setBackgroundColor(Color.TRANSPARENT);
            mVItemPreviewTableUnderLine.setVisibility(View.VISIBLE);
        }

        String currency = InvoiceUtil.getCurrency();
        // An empty description marks a placeholder row: every column shows dashes in gray and no
        // number is parsed.
        if (item.getDescription().equals("")) {
            mTvItemPreviewTableDescription.setText("-----");
            mTvItemPreviewTableQty.setText("-----");
            mTvItemPreviewTableRate.setText("-----");
            mTvItemPreviewTableAmount.setText("-----");
            mTvItemPreviewTableTax.setText("-----");
            mTvItemPreviewTableDiscount.setText("-----");
            mTvItemPreviewTableDescription.setTextColor(InApp.mContext.getResources().getColor(R.color.color_gray_979797));
            mTvItemPreviewTableQty.setTextColor(InApp.mContext.getResources().getColor(R.color.color_gray_979797));
            mTvItemPreviewTableRate.setTextColor(InApp.mContext.getResources().getColor(R.color.color_gray_979797));
            mTvItemPreviewTableAmount.setTextColor(InApp.mContext.getResources().getColor(R.color.color_gray_979797));
            mTvItemPreviewTableTax.setTextColor(InApp.mContext.getResources().getColor(R.color.color_gray_979797));
            mTvItemPreviewTableDiscount.setTextColor(InApp.mContext.getResources().getColor(R.color.color_gray_979797));

        } else {
            // Colors are set back to black because a recycled row view may still carry the gray
            // from a placeholder row.
            mTvItemPreviewTableDescription.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvItemPreviewTableQty.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvItemPreviewTableRate.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvItemPreviewTableAmount.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvItemPreviewTableTax.setTextColor(InApp.mContext.getResources().getColor(R.color.black));
            mTvItemPreviewTableDiscount.setTextColor(InApp.mContext.getResources().getColor(R.color.black));

            mTvItemPreviewTableDescription.setText(""+item.getDescription());
            mTvItemPreviewTableQty.setText(""+item.getQuantity());
            mTvItemPreviewTableRate.setText(currency+item.getPrice());

            // The flags record whether any item in the whole list shows a discount or a counted
            // tax; a tax only counts when its rate is non-empty, not exactly "0", and its
            // calculate flag is 1.
            boolean taxHasValue = false;
            boolean discountHasValue = false;
            List<ItemInBill> itemInBills = getData();
            for (ItemInBill itemInBill : itemInBills) {
                if (itemInBill.getDiscountAmount() != null && !itemInBill.getDiscountAmount().equals("") ) {
                    discountHasValue = true;
                }
                if (itemInBill.getTaxRate() != null && !itemInBill.getTaxRate().equals("") && !itemInBill.getTaxRate().equals("0") && itemInBill.getIsCalculateRate() == 1 ) {
                    taxHasValue = true;
                }
            }

            // Quantity must parse as a number, or this throws. Example: price "12.5" with
            // quantity "3" gives 37.5.
            double totalAmount = Double.parseDouble(item.getPrice())*Double.parseDouble(item.getQuantity());

            // An item without a discount hides its discount text but keeps the width if another
            // item has a discount, and removes the column otherwise.
            if (item.getDiscountAmount().equals("")) {
                if (discountHasValue) {
                    mTvItemPreviewTableDiscount.setVisibility(View.INVISIBLE);
                } else {
                    mTvItemPreviewTableDiscount.setVisibility(View.GONE);
                }
            } else {
                mTvItemPreviewTableDiscount.setVisibility(View.VISIBLE);
                if (item.getDiscountType().equals("Percentage(%)")) {
                    // Percentage example: a total of 37.5 with discount "10" becomes 37.5 -
                    // 0.375*10 = 33.75, and the column shows 10%.
                    totalAmount = totalAmount - totalAmount/100*Double.parseDouble(item.getDiscountAmount());
                    mTvItemPreviewTableDiscount.setText(item.getDiscountAmount()+"%");

                } else if (item.getDiscountType().equals("Fixed($)")) {
                    // A fixed discount is subtracted directly and shown as a share of the total
                    // before discount: 5 off 37.5 gives 5/37.5 = 0.1333 (rounded half up to four
                    // places), shown as 13.33%, and the total becomes 32.5.
                    double discountedAmount = totalAmount - Double.parseDouble(item.getDiscountAmount());
                    BigDecimal a = new BigDecimal(Double.parseDouble(item.getDiscountAmount()));
                    BigDecimal b = new BigDecimal(totalAmount);
                    double divide = a.divide(b, 4, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double discountPercentage = divide * 100;
                    mTvItemPreviewTableDiscount.setText(String.format(Locale.ENGLISH,"%.2f",discountPercentage)+"%");
                    totalAmount = discountedAmount;

                } else {
                    // Any other discount type blanks the text and leaves the total unchanged.
                    mTvItemPreviewTableDiscount.setText("");
                }
            }

            // An empty rate, a rate of exactly "0", or a rate whose calculate flag is off all
            // follow the same keep-or-drop width rule as the discount column.
            if (item.getTaxRate().equals("")) {
                if (taxHasValue) {
                    mTvItemPreviewTableTax.setVisibility(View.INVISIBLE);
                } else {
                    mTvItemPreviewTableTax.setVisibility(View.GONE);
                }

            } else if (item.getTaxRate().equals("0")) {
                // zero tax rate: keep the column's space only if another item shows tax
                if (taxHasValue) {
                    mTvItemPreviewTableTax.setVisibility(View.INVISIBLE);
                } else {
                    mTvItemPreviewTableTax.setVisibility(View.GONE);
                }

            } else {
                // taxRate has value
                if (item.getIsCalculateRate() == 1) {
                    mTvItemPreviewTableTax.setVisibility(View.VISIBLE);
                    // Tax is taken from the total after discount: 33.75 at rate "8" gives 2.70. It
                    // is shown in its own column but is not added to the row amount.
                    double taxAmount = totalAmount/100*Double.parseDouble(item.getTaxRate());
                    mTvItemPreviewTableTax.setText(currency+String.format(Locale.ENGLISH, "%.2f",taxAmount));

                } else {
                    if (taxHasValue) {
                        mTvItemPreviewTableTax.setVisibility(View.INVISIBLE);
                    } else {
                        mTvItemPreviewTableTax.setVisibility(View.GONE);
                    }
                }

            }

            // The row amount is the discounted total without tax, formatted to two decimals in the
            // English locale so the decimal point is always a dot.
            if (!item.getPrice().equals("")) {
                mTvItemPreviewTableAmount.setText(currency+String.format(Locale.ENGLISH,"%.2f",totalAmount));

            }
        }
    }

    /**
     * Looks up this row's views from the holder and stores them in the shared fields; convert
     * relies on it running before any field is used.
     */
    private void initView(BaseViewHolder helper) {
        mTvItemPreviewTableDescription = helper.getView(R.id.tv_item_preview_table_description);
        mTvItemPreviewTableRate = helper.getView(R.id.tv_item_preview_table_rate);
        mTvItemPreviewTableQty = helper.getView(R.id.tv_item_preview_table_qty);
        mTvItemPreviewTableDiscount = helper.getView(R.id.tv_item_preview_table_discount);
        mTvItemPreviewTableTax = helper.getView(R.id.tv_item_preview_table_tax);
        mTvItemPreviewTableAmount = helper.getView(R.id.tv_item_preview_table_amount);
        mLlItemPreviewTableLine = helper.getView(R.id.ll_item_preview_table_line);
        mVItemPreviewTableUnderLine = helper.getView(R.id.v_item_preview_table_under_line);
    }
}
