/*
 * Binds Client records into a client list in which some entries are letter headings rather than
 * clients. The isLetter flag chooses between showing the heading text and showing the client's
 * name, invoice count and currency-prefixed invoice total. initView refreshes the shared view
 * fields for each holder before convert writes to them.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.List;

/**
 * 所有客户列表的适配器
 */
public class Clients1Adapter extends BaseQuickAdapter<Client, BaseViewHolder> {


    private TextView mTvItemClientLetterTittle;
    private RelativeLayout mRlClientName;
    private TextView mTvItemClientName;
    private TextView mTvItemClientInvoiceCount;
    private TextView mTvItemClientInvoiceMoney;

    public Clients1Adapter(List<Client> data) {
        super(R.layout.item_client_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Client item) {
        initView(helper);

        // Each branch sets the visibility of both views, because a recycled holder may have shown
        // the other kind of row; a heading row uses only the letter field.
        if (item.isLetter) {
            mTvItemClientLetterTittle.setVisibility(View.VISIBLE);
            mRlClientName.setVisibility(View.GONE);
            mTvItemClientLetterTittle.setText(item.letter);
        } else {
            mRlClientName.setVisibility(View.VISIBLE);
            mTvItemClientLetterTittle.setVisibility(View.GONE);
            mTvItemClientName.setText(item.getName());
            // The count is joined to a fixed label, so a count of 3 gives "3 INVOICE".
            String inv = item.getInvoiceCount() + " INVOICE";
            mTvItemClientInvoiceCount.setText(inv);
            String money = InvoiceUtil.getCurrency() + item.getInvoiceTotal();
            mTvItemClientInvoiceMoney.setText(money);
        }
    }

    private void initView(BaseViewHolder helper) {
        mTvItemClientLetterTittle = helper.getView(R.id.tv_item_client_letter_title);
        mRlClientName = helper.getView(R.id.rl_item_client);
        mTvItemClientName = helper.getView(R.id.tv_item_client_name);
        mTvItemClientInvoiceCount = helper.getView(R.id.tv_item_client_invoice_count);
        mTvItemClientInvoiceMoney = helper.getView(R.id.tv_item_client_invoice_money);
    }


}
