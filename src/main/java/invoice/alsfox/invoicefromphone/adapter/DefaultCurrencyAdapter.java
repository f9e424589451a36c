/*
 * Puts each string of the list, unchanged, into the abbreviation text view of one
 * item_default_currency_list row, with no other formatting and no stored state.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;

import java.util.List;

public class DefaultCurrencyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public DefaultCurrencyAdapter(List<String> data) {
        super(R.layout.item_default_currency_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ((TextView) helper.getView(R.id.tv_dialog_default_currency_abbreviated)).setText(item);
    }
}
