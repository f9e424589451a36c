/*
 * Lists year strings for picking. The one equal to the year passed at construction gets white text
 * on a rounded blue background, and every other year gets black text and no background.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;

import java.util.List;

public class SelectYearAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private final String currentYear;

    public SelectYearAdapter(@Nullable List<String> data, String currentYear) {
        super(R.layout.item_select_year,data);
        this.currentYear = currentYear;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvItemDialogYear = helper.getView(R.id.tv_item_dialog_year);
        tvItemDialogYear.setText(item);
        // currentYear is the receiver, so it must not be null. The else branch clears the
        // background so a recycled view does not keep an old highlight.
        if (currentYear.equals(item)) {
            tvItemDialogYear.setTextColor(Color.WHITE);
            tvItemDialogYear.setBackgroundResource(R.drawable.bg_rectangle_corners_20_blue_3586ff);
        } else {
            tvItemDialogYear.setTextColor(Color.BLACK);
            tvItemDialogYear.setBackground(null);
        }
    }
}
