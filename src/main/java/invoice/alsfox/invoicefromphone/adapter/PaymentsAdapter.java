/*
 * Shows each recorded payment as one list row: its date with the payment method in parentheses,
 * and its amount after the app's currency string.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.Payment;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.List;
import java.util.Locale;

public class PaymentsAdapter extends BaseQuickAdapter<Payment, BaseViewHolder> {

    private TextView mTvPaymentDateMethod;
    private TextView mTvPaymentAmount;

    public PaymentsAdapter(@Nullable List<Payment> data) {
        super(R.layout.item_payments_add_payment_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Payment item) {
        initView(helper);

        // The method in parentheses follows the date directly, with no space between them.
        mTvPaymentDateMethod.setText(item.getDate()+"("+item.getPaymentMethod()+")");
        // The amount string is parsed and reformatted to two decimals in the English locale, so
        // "12.5" shows as 12.50; an amount that is not a number makes parseDouble throw.
        mTvPaymentAmount.setText(InvoiceUtil.getCurrency()+String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(item.getAmount())));
    }

    private void initView(BaseViewHolder helper) {
        mTvPaymentDateMethod = helper.getView(R.id.tv_payment_date_method);
        mTvPaymentAmount = helper.getView(R.id.tv_payment_amount);

    }
}
