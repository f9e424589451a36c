/*
 * Renders a client list in which some entries are letter headers. An entry flagged isLetter shows
 * only its letter as a section title, and any other entry shows only the client's name. Each call
 * sets the visibility of both the title and the client row, so a recycled view never ends up
 * showing both or neither.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.Client;

import java.util.List;

public class ReportsSearchClientsAdapter extends BaseQuickAdapter<Client, BaseViewHolder> {

    /**
     * initView refreshes these fields on every convert, so they only refer to the row currently
     * being bound.
     */
    private TextView mTvItemClientLetterTitle;
    private RelativeLayout mRlItemClient;
    private TextView mTvItemClientName;

    public ReportsSearchClientsAdapter(@Nullable List<Client> data) {
        super(R.layout.item_reports_search_dialog_client_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Client item) {
        initView(helper);
        if (item.isLetter) {
            mTvItemClientLetterTitle.setVisibility(View.VISIBLE);
            mRlItemClient.setVisibility(View.GONE);
            mTvItemClientLetterTitle.setText(item.letter);
        } else {
            mRlItemClient.setVisibility(View.VISIBLE);
            mTvItemClientLetterTitle.setVisibility(View.GONE);
            mTvItemClientName.setText(item.getName());
        }
    }

    /**
     * Must run at the start of convert so the fields refer to this row's views and not to a row
     * bound earlier.
     */
    private void initView(BaseViewHolder helper) {
        mTvItemClientLetterTitle = helper.getView(R.id.tv_dialog_item_client_letter_title);
        mRlItemClient = helper.getView(R.id.rl_dialog_item_client);
        mTvItemClientName = helper.getView(R.id.tv_dialog_item_client_name);
    }
}
