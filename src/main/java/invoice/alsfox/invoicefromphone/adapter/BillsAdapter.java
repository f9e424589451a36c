/*
 * Binds each InvEst record into one row of the bill list. The row shows a selection check in edit
 * mode, the client name, the bill number, a sent flag, a currency-prefixed total and a date line.
 * Invoices also get a Paid or Unpaid badge, found by comparing the paid amount with the total,
 * and, when unpaid, a due-days badge that is red when overdue and orange otherwise. Other page
 * types show a coloured status badge instead. convert calls initView first so the shared view
 * fields point at the holder being bound, and most branches set visibility explicitly because rows
 * are recycled. Any exception during a bind is caught and printed, and the rest of that row is
 * left unset.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;

import java.util.List;

/**
 * 账单列表适配器
 */
public class BillsAdapter extends BaseQuickAdapter<InvEst, BaseViewHolder> {


    private static final String TAG = "BillsAdapter";
    /**
     * These views are looked up again by initView on every bind. They hold the views of whichever
     * row was bound last, so they are only meaningful inside convert.
     */
    private ImageView mIvBillsSelected;
    private TextView mTvBillsClientName;
    private TextView mTvBillsInvestNum;
    private TextView mTvBillsIsSend;
    private TextView mTvBillsTotal;
    private TextView mTvBillsDueDate;
    private TextView mTvInvoiceIsPaid;
    private TextView mTvInvoiceDueDays;
    private TextView mTvEstimatesStatus;

    public BillsAdapter(List<InvEst> data) {
        // Each row inflates item_main_bill_item, and the given list becomes the adapter's data.
        super(R.layout.item_main_bill_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvEst item) {
        try {
            // This must run first, because every later step writes through the fields it assigns;
            // without it they would point at the row bound before.
            initView(helper);


            // isEdit and isSelected are flags on the item itself, so the check image follows the
            // data and not the recycled view. Outside edit mode the box leaves the layout with
            // GONE.
            if (item.isEdit) {
                mIvBillsSelected.setVisibility(View.VISIBLE);
                if (item.isSelected) {
                    ImageLoader.loadImage(InApp.mContext, R.drawable.ic_bill_check, mIvBillsSelected);
                } else {
                    ImageLoader.loadImage(InApp.mContext, R.drawable.ic_bill_uncheck, mIvBillsSelected);
                }
            } else {
                mIvBillsSelected.setVisibility(View.GONE);
            }
            /**
             * 客户名称可能未不存或者空字符串，如果没有、为空都设置：No Client
             */
            if (item.getBillToName() != null) {
                if ("".equals(item.getBillToName())) {
                    String no_client = "No Client";
                    mTvBillsClientName.setText(no_client);
                } else {
                    mTvBillsClientName.setText(item.getBillToName());
                }
            } else {
                String no_client = "No Client";
                mTvBillsClientName.setText(no_client);
            }

            // A non-null but empty number still leaves the view visible, showing empty text.
            if (item.getInvEstNo() != null) {
                mTvBillsInvestNum.setVisibility(View.VISIBLE);
                mTvBillsInvestNum.setText(item.getInvEstNo());
            } else {
                mTvBillsInvestNum.setVisibility(View.GONE);
            }

            /**
             * 是否已发送
             */
            if (item.getIsSend() == 0) {
                // Only 0 counts as not sent; any other value, such as 1 or 2, reads Sent.
                String not_send = "Not Send";
                mTvBillsIsSend.setText(not_send);
            } else {
                String send = "Sent";
                mTvBillsIsSend.setText(send);
            }

            /**
             * 设置账单总金额
             */
            if (item.getTotal() != null) {
                // The stored total is appended with no reformatting: if getCurrency() returned "$"
                // and the total were "12.5", the text would be "$12.5". A null total shows 0.00.
                String t = InvoiceUtil.getCurrency() + item.getTotal();
                mTvBillsTotal.setText(t);
            } else {
                String t = InvoiceUtil.getCurrency() + "0.00";
                mTvBillsTotal.setText(t);
            }
            /**
             * 设置日期
             * INVOICE 显示到期日期，其他显示开账日期
             */
            if (item.getPageType().equals("INVOICE")) {
                // The page-type test just above runs before the null check further down, so a null
                // page type throws there and the bind ends in the catch block. An empty or missing
                // date uses INVISIBLE, so the row keeps its layout space.
                if (item.getDueOn() != null) {
                    if (!item.getDueOn().equals("")) {
                        mTvBillsDueDate.setVisibility(View.VISIBLE);
                        String s = "Due Date " + DateUtil.dateTrans(item.getDueOn());

                        mTvBillsDueDate.setText(s);
                    } else {
                        mTvBillsDueDate.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mTvBillsDueDate.setVisibility(View.INVISIBLE);
                }
            } else {
                if (item.getCreateDate() != null) {
                    if (!item.getCreateDate().equals("")) {
                        mTvBillsDueDate.setVisibility(View.VISIBLE);
                        String s = "Date " + DateUtil.dateTrans(item.getCreateDate());

                        mTvBillsDueDate.setText(s);
                    } else {
                        mTvBillsDueDate.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mTvBillsDueDate.setVisibility(View.INVISIBLE);
                }
            }
            /**
             * 对于不同账单
             */
            if (item.getPageType() != null) {
                /**
                 * 如果账单为invoice则设置 shi否支付 等信息
                 */
                if (item.getPageType().equals("INVOICE")) {
                    /**
                     * 对于其他账单几个状态全部隐藏
                     */
                    mTvEstimatesStatus.setVisibility(View.GONE);
                    // This is set only when the Paid badge is chosen. It later decides whether the
                    // date line is replaced by the payment date and whether the due-days badge is
                    // hidden.
                    boolean hasPayed = false;
                    /**
                     * 如果支付信息不为空，则显示是否支付
                     */
                    if (item.getTotal() != null && item.getPaid() != null) {
                        /**
                         * 设置是否支付状态
                         */
                        mTvInvoiceIsPaid.setVisibility(View.VISIBLE);
                        // Both strings must parse as numbers; a non-numeric value throws
                        // NumberFormatException, which the catch at the end absorbs, leaving the
                        // remaining badges unset. Example: total "100" with paid "100" gives Paid,
                        // and paid "40" gives Unpaid.
                        double total = Double.parseDouble(item.getTotal());
                        double pay = Double.parseDouble(item.getPaid());
                        // Because the test is >=, an overpayment such as paid 120 on a total of
                        // 100 also counts as Paid.
                        if (pay >= total) {
                            hasPayed = true;
                            mTvInvoiceIsPaid.setBackgroundResource(R.drawable.bg_rectangle_corners_14_green_eafce5);
                            mTvInvoiceIsPaid.setTextColor(getContext().getResources().getColor(R.color.color_green_47B52D));
                            mTvInvoiceIsPaid.setText("Paid");
                        } else {
                            mTvInvoiceIsPaid.setBackgroundResource(R.drawable.bg_rectangle_corners_14_purple_f6f1ff);
                            mTvInvoiceIsPaid.setTextColor(getContext().getResources().getColor(R.color.color_purple_8542D6));
                            mTvInvoiceIsPaid.setText("Unpaid");
                        }
                    } else {
                        mTvInvoiceIsPaid.setVisibility(View.INVISIBLE);
                    }


                    if (hasPayed) {
                        /**
                         * 如果支付之后，只需要显示 支付日期既可
                         */
                        mTvInvoiceDueDays.setVisibility(View.GONE);
                        // This runs after the date block above, so for a paid invoice it
                        // overwrites the due-date text with the payment date. If the due date was
                        // empty, that view stays INVISIBLE even though its text changes.
                        String paid_date = DateUtil.dateTrans4(item.getPaymentDate());
                        String payt = "Payment Date " + paid_date;
                        mTvBillsDueDate.setText(payt);

                    } else {
                        /**
                         * 如果开账日期 或者到期日期为空则不显示
                         */
                        if (item.getCreateDate() != null && item.getDueOn() != null) {
                            // Both dates must be set for the badge to show; both branches count
                            // between today and the due date.
                            if (!item.getCreateDate().equals("") && !item.getDueOn().equals("")) {
                                mTvInvoiceDueDays.setVisibility(View.VISIBLE);
                                /**
                                 * 如果过期设置为红色
                                 * 没有过期设置为橘色
                                 */
                                String today_date = DateUtil.getCurrentDate();
                                /**
                                 * 当前日期
                                 */
                                Long day = DateUtil.stringToLong(today_date);
                                /**
                                 * 到期付款日期
                                 */
                                String due_date = item.getDueOn();
                                Long dated = DateUtil.stringToLong(due_date);
                                // If either conversion returns null, neither branch runs and no
                                // text or colour is set on the badge made visible above. The test
                                // is strictly greater, so a due date equal to today goes to the
                                // due-in branch, where a count of zero prints Due in Today.
                                if (day != null && dated != null) {
                                    /**
                                     * 发生在dated 之后
                                     * 过期了
                                     */
                                    if (day > dated) {
                                        /**
                                         * 过期
                                         * Overdue
                                         */
                                        String d1 = item.getDueOn();
                                        String d2 = DateUtil.getCurrentDate();
                                        // Here the due date is passed first and today second, the
                                        // reverse of the order in the due-in branch below.
                                        int dd = DateUtil.calculateTheNumberOfDaysBetweenTwoDates(d1, d2);
                                        mTvInvoiceDueDays.setBackgroundResource(R.drawable.bg_rectangle_corners_14_red_fff1f1);
                                        mTvInvoiceDueDays.setTextColor(getContext().getResources().getColor(R.color.color_red_F05F5F));
                                        String dds = "Overdue " + dd
                                                + " days";
                                        mTvInvoiceDueDays.setText(dds);

                                    } else {
                                        mTvInvoiceDueDays.setBackgroundResource(R.drawable.bg_rectangle_corners_14_orange_fff1e3);
                                        mTvInvoiceDueDays.setTextColor(getContext().getResources().getColor(R.color.color_orange_FF8816));
                                        /**
                                         * Due in xdays
                                         */
                                        String d1 = DateUtil.getCurrentDate();
                                        String d2 = item.getDueOn();
                                        // The due-in count runs from today to the due date, so it
                                        // falls by one each day until the invoice becomes overdue.
                                        int dd = DateUtil.calculateTheNumberOfDaysBetweenTwoDates(d1, d2);
                                        // A count of zero reads Due in Today; a count of 3, for
                                        // example, reads Due in 3 days.
                                        if (dd == 0) {
                                            mTvInvoiceDueDays.setText("Due in Today");
                                        } else {
                                            String dds = "Due in " + dd + " days";
                                            mTvInvoiceDueDays.setText(dds);
                                        }

                                    }
                                }


                            } else {
                                // If either date is empty, the due-days badge is removed from
                                // layout with GONE, as it is when either date is null below.
                                mTvInvoiceDueDays.setVisibility(View.GONE);
                            }
                        } else {
                            mTvInvoiceDueDays.setVisibility(View.GONE);
                        }
                    }

                } else {
                    /**
                     * 隐藏invoice 独有的东西
                     */
                    mTvInvoiceIsPaid.setVisibility(View.INVISIBLE);
                    // Non-invoice rows hide both invoice badges. The paid badge uses INVISIBLE and
                    // keeps its space, while the due-days badge uses GONE.
                    mTvInvoiceDueDays.setVisibility(View.GONE);

                    mTvEstimatesStatus.setVisibility(View.VISIBLE);
                    /**
                     * 设置状态
                     */
                    if (item.getStatusStatus() != null) {
                        // The raw status text is shown as it is; only the colours depend on
                        // matching it.
                        mTvEstimatesStatus.setText(item.getStatusStatus());
                        /**
                         * 根据当前状态设置字体颜色
                         * Pending
                         * Rejected
                         * Accepted
                         * Closed
                         */
                        String status = item.getStatusStatus();
                        // -1 means no match. A status other than the four listed, including one
                        // with different capitalisation such as "pending", keeps its text but
                        // matches no colour case below, so no background or text colour is set for
                        // it.
                        int sta = -1;
                        // The null check above is needed here, because switching on a null String
                        // throws NullPointerException.
                        switch (status) {
                            /**
                             * 等待
                             */
                            case "Pending":
                                sta = 0;
                                break;
                            /**
                             * 拒绝
                             */
                            case "Rejected":
                                sta = 1;
                                break;

                            /**
                             * 接受
                             */
                            case "Accepted":
                                sta = 2;
                                break;
                            /**
                             * 关闭
                             */
                            case "Closed":
                                sta = 3;
                                break;

                        }
                        // Each status reuses a drawable and colour pair from the invoice badges,
                        // so Accepted looks like Paid, Rejected like Overdue, Pending like Due in,
                        // and Closed like Unpaid.
                        switch (sta) {
                            case 0:
                                /**
                                 * 设置背景为橘色
                                 */
                                mTvEstimatesStatus.setBackgroundResource(R.drawable.bg_rectangle_corners_14_orange_fff1e3);
                                mTvEstimatesStatus.setTextColor(getContext().getResources().getColor(R.color.color_orange_FF8816));
                                break;
                            case 1:
                                /**
                                 * 设置为红色
                                 */
                                mTvEstimatesStatus.setBackgroundResource(R.drawable.bg_rectangle_corners_14_red_fff1f1);
                                mTvEstimatesStatus.setTextColor(getContext().getResources().getColor(R.color.color_red_F05F5F));
                                break;
                            case 2:
                                /**
                                 * 设置为绿色
                                 */
                                mTvEstimatesStatus.setBackgroundResource(R.drawable.bg_rectangle_corners_14_green_eafce5);
                                mTvEstimatesStatus.setTextColor(getContext().getResources().getColor(R.color.color_green_47B52D));
                                break;
                            case 3:
                                /**
                                 * 设置为紫色
                                 */
                                mTvEstimatesStatus.setBackgroundResource(R.drawable.bg_rectangle_corners_14_purple_f6f1ff);
                                mTvEstimatesStatus.setTextColor(getContext().getResources().getColor(R.color.color_purple_8542D6));
                                break;
                        }


                    } else {
                        // A null status removes the badge from layout with GONE.
                        mTvEstimatesStatus.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {

            // A failure anywhere above, such as a null page type or an amount that cannot be
            // parsed, ends the bind here with only a stack trace; views already set keep their
            // values.
            e.printStackTrace();
        }

    }

    /**
     * Looks up every view the bind writes to from the holder and stores it in the adapter's
     * fields. It runs on every bind, not once, because one adapter serves many holders.
     */
    private void initView(BaseViewHolder helper) {
        mIvBillsSelected = helper.getView(R.id.iv_bills_selected);
        mTvBillsClientName = helper.getView(R.id.tv_bills_client_name);
        mTvBillsInvestNum = helper.getView(R.id.tv_bills_invest_num);
        mTvBillsIsSend = helper.getView(R.id.tv_bills_is_send);
        mTvBillsTotal = helper.getView(R.id.tv_bills_total);
        mTvBillsDueDate = helper.getView(R.id.tv_bills_due_date);
        mTvInvoiceIsPaid = helper.getView(R.id.tv_invoice_is_paid);
        mTvInvoiceDueDays = helper.getView(R.id.tv_invoice_due_days);
        /**
         * 当前账单状态
         */
        mTvEstimatesStatus = helper.getView(R.id.tv_estimates_status);
    }


}
