/*
 * Binds each InvEst record into a row of a client's activity list: bill number, an INV or EST type
 * tag, a not-sent marker, the clock time from the record's timestamp and a two-decimal total. For
 * invoices it then shows either the payment date with a Paid badge, or the due date with an
 * overdue or due-in badge worked out by comparing today with the due date; estimates hide both.
 * initView runs first on every bind to point the shared fields at the current holder, and any
 * exception is caught and logged.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 客户活动列表
 */
public class ClientActivityAdapter extends BaseQuickAdapter<InvEst, BaseViewHolder> {


    private static final String TAG = "ClientActivityAdapter";

    /**
     * These holder views are reassigned by initView on every bind and are only meaningful during
     * convert.
     */
    private TextView mTvItemClientActivityBillNumber;

    private TextView mTvItemClientActivityBillType;
    private TextView mTvItemClientActivityIsSend;
    private TextView mTvItemClientActivityBillCreateTime;
    private TextView mTvItemClientActivityBillTotal;
    private TextView mTvItemClientActivityBillDueDate;
    private TextView mTvItemClientActivityBillDueStatus;

    public ClientActivityAdapter(List<InvEst> data) {
        super(R.layout.item_client_activity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvEst item) {
        try {
            initView(helper);
            /**
             * 账单编号
             */
            if (item.getInvEstNo() != null) {
                // A null number leaves this view's text as the previously bound row left it.
                mTvItemClientActivityBillNumber.setText(item.getInvEstNo());
            }

            // Any page type other than INVOICE is tagged EST; a null page type throws here and the
            // bind ends in the catch block.
            if (item.getPageType().equals("INVOICE")) {
                String t = "INV";
                mTvItemClientActivityBillType.setText(t);
            } else {
                String t = "EST";
                mTvItemClientActivityBillType.setText(t);
            }
            /**
             * 是否已发送
             */
            if (item.getIsSend() == 0) {
                // The marker shows when isSend is 0, meaning not yet sent, and is otherwise hidden
                // with INVISIBLE so the row keeps its space.
                mTvItemClientActivityIsSend.setVisibility(View.VISIBLE);
            } else {
                mTvItemClientActivityIsSend.setVisibility(View.INVISIBLE);
            }
            // HH:mm gives only the 24-hour clock time, such as 14:05, formatted in the device's
            // default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            // getDateLong is passed to Date(long), which reads it as milliseconds since the epoch.
            String date = simpleDateFormat.format(new Date(item.getDateLong()));

            mTvItemClientActivityBillCreateTime.setText(date);
            /**
             * 账单总金额以及支付金额
             */
            boolean hasPayed = false;
            // Both amounts must be present for the total to come from the data. If either is null
            // the total reads 0.00, even when the total itself is set, and hasPayed stays false.
            if (item.getTotal() != null && item.getPaid() != null) {
                double total = Double.parseDouble(item.getTotal());
                double pay = Double.parseDouble(item.getPaid());
                // Locale.ENGLISH fixes the decimal point, and %.2f rounds to two places: 12.5
                // becomes 12.50 and 3.456 becomes 3.46.
                mTvItemClientActivityBillTotal.setText(InvoiceUtil.getCurrency() + String.format(Locale.ENGLISH, "%.2f", total));
                // Only the Paid state is styled here; an unpaid invoice's badge text and colours
                // are set later, in the due-date branch.
                if (pay >= total) {
                    hasPayed = true;
                    mTvItemClientActivityBillDueStatus.setBackgroundResource(R.drawable.bg_rectangle_corners_14_green_eafce5);
                    mTvItemClientActivityBillDueStatus.setTextColor(getContext().getResources().getColor(R.color.color_green_47B52D));
                    mTvItemClientActivityBillDueStatus.setText("Paid");
                }
            } else {
                mTvItemClientActivityBillTotal.setText(InvoiceUtil.getCurrency() + "0.00");
            }
            if (item.getPageType().equals("INVOICE")) {
                mTvItemClientActivityBillDueDate.setVisibility(View.VISIBLE);
                mTvItemClientActivityBillDueStatus.setVisibility(View.VISIBLE);
                if (hasPayed) {
                    /**
                     * 设置日期
                     * 如果已经支付则是支付日期
                     */

                    String p = "Payment Date " + DateUtil.dateTrans4(item.getPaymentDate());
                    // For a paid invoice the date view carries the payment date, and the badge
                    // keeps the Paid styling set above.
                    mTvItemClientActivityBillDueDate.setText(p);
                } else {
                    /**
                     * 如果未支付则是Due Date
                     */
                    if (item.getCreateDate() != null && item.getDueOn() != null) {
                        // Only null is checked here, not empty strings, and the create date must
                        // be non-null even though only the due date is used.
                        String p = "Due Date " + DateUtil.dateTrans(item.getDueOn());
                        mTvItemClientActivityBillDueDate.setText(p);


                        /**
                         * 设置过期提示
                         */

                        /**
                         * 到期付款日期
                         */
                        String due_date = item.getDueOn();
                        Long dued = DateUtil.stringToLong(due_date);
                        /**
                         * 当前日期
                         */
                        String today_date = DateUtil.getCurrentDate();
                        Long day = DateUtil.stringToLong(today_date);

                        // If either conversion is null, the badge stays visible with no new text
                        // or colour. The test is strictly greater, so a due date equal to today
                        // goes to the due-in branch, which reads Due in Today for a count of zero.
                        if (day != null && dued != null) {
                            /**
                             * 发生在dated 之后
                             * 过期了
                             */
                            if (day > dued) {
                                /**
                                 * 过期
                                 * Overdue
                                 */
                                String d1 = item.getDueOn();
                                String d2 = DateUtil.getCurrentDate();
                                // Here the due date is passed first; the due-in branch below
                                // passes today first.
                                int dd = DateUtil.calculateTheNumberOfDaysBetweenTwoDates(d1, d2);
                                mTvItemClientActivityBillDueStatus.setBackgroundResource(R.drawable.bg_rectangle_corners_14_red_fff1f1);
                                mTvItemClientActivityBillDueStatus.setTextColor(getContext().getResources().getColor(R.color.color_red_F05F5F));
                                String dds = "Overdue " + dd
                                        + " days";
                                mTvItemClientActivityBillDueStatus.setText(dds);

                            } else {
                                /**
                                 * 没有过期
                                 */
                                mTvItemClientActivityBillDueStatus.setBackgroundResource(R.drawable.bg_rectangle_corners_14_orange_fff1e3);
                                mTvItemClientActivityBillDueStatus.setTextColor(getContext().getResources().getColor(R.color.color_orange_FF8816));
                                /**
                                 * Due in xdays
                                 */
                                String d1 = DateUtil.getCurrentDate();
                                String d2 = item.getDueOn();
                                // The due-in count runs from today to the due date.
                                int dd = DateUtil.calculateTheNumberOfDaysBetweenTwoDates(d1, d2);
                                if (dd == 0) {
                                    mTvItemClientActivityBillDueStatus.setText("Due in Today");
                                } else {
                                    String dds = "Due in " + dd + " days";
                                    mTvItemClientActivityBillDueStatus.setText(dds);
                                }

                            }
                        }


                    } else {
                        // When either date is null, both the date and the badge are hidden with
                        // INVISIBLE.
                        mTvItemClientActivityBillDueDate.setVisibility(View.INVISIBLE);
                        mTvItemClientActivityBillDueStatus.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Estimates never show a due date or a status badge.
                mTvItemClientActivityBillDueDate.setVisibility(View.INVISIBLE);
                mTvItemClientActivityBillDueStatus.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Besides the stack trace, the exception message is logged at info level under TAG.
            Log.i(TAG, "convert: ---------------------------------------------" + e.getMessage());
        }

    }

    /**
     * Fetches the seven row views from the current holder; it must run before convert uses any of
     * the fields.
     */
    private void initView(BaseViewHolder helper) {
        mTvItemClientActivityBillNumber = helper.getView(R.id.tv_item_client_activity_bill_number);
        mTvItemClientActivityBillType = helper.getView(R.id.tv_item_client_activity_bill_type);
        mTvItemClientActivityIsSend = helper.getView(R.id.tv_item_client_activity_is_send);
        mTvItemClientActivityBillCreateTime = helper.getView(R.id.tv_item_client_activity_bill_create_time);
        mTvItemClientActivityBillTotal = helper.getView(R.id.tv_item_client_activity_bill_total);
        mTvItemClientActivityBillDueDate = helper.getView(R.id.tv_item_client_activity_bill_due_date);
        mTvItemClientActivityBillDueStatus = helper.getView(R.id.tv_item_client_activity_bill_due_status);

    }


}
