/*
 * Offers a choice between starting a new invoice, starting a new estimate, or cancelling. Both
 * create rows use the same gate. Once the stored created-bill count reaches 2, both a non-empty
 * purchase token and BillingUtil.isMember() are required; otherwise the user is sent to the
 * subscription screen and this dialog stays open. When the gate passes, a jump helper sets
 * InApp.CREATE_TYPE, asks InvoiceUtil for a fresh record and starts CreateInvoiceEstimateActivity,
 * and then the dialog is dismissed.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.ui.activities.Create.CreateInvoiceEstimateActivity;
import invoice.alsfox.invoicefromphone.ui.activities.subscribe.NormalSubscribeActivity;
import invoice.alsfox.invoicefromphone.utils.BillingUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

public class MainAddItemDialog extends BaseDialog {

    private LinearLayout mLlMainDialogInvoice;
    private LinearLayout mLlMainDialogEstimate;
    private LinearLayout mLlMainDialogCancel;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_main_add_item;
    }

    public MainAddItemDialog(Context context) {
        super(context);
    }

    @Override
    protected int setDialogHeight() {
        // Reports the measured height of the root layout; getHeight() returns 0 until the view has
        // been laid out.
        LinearLayout ll_main_dialog_add_item = findViewById(R.id.ll_main_dialog_add_item);
        return ll_main_dialog_add_item.getHeight();
    }

    @Override
    protected void initView(View view) {
        mLlMainDialogInvoice = findViewById(R.id.ll_main_dialog_invoice);
        mLlMainDialogEstimate = findViewById(R.id.ll_main_dialog_estimate);
        mLlMainDialogCancel = findViewById(R.id.ll_main_dialog_cancel);

        mLlMainDialogCancel.setOnClickListener(v -> {
            dismiss();
        });

        mLlMainDialogInvoice.setOnClickListener(v -> {
            // A count of 0 or 1 skips straight to creation. At 2 or more, for example a count of 3
            // with token "" goes to subscribe, and a count of 3 with a token but no membership
            // also goes to subscribe.
            if (2 <= ((int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0))) {
                String token = BillingUtil.getPurchasesToken();
                if ((token == null) || (token.isEmpty())) {
                    jumpToSub();
                    return;
                } else {
                    if (!BillingUtil.isMember()) {
                        jumpToSub();
                        return;
                    }
                }
            }
            // Reached when the count is under 2, or when a token and membership are both present.
            jumpToCreateInvoice();
            dismiss();
        });
        mLlMainDialogEstimate.setOnClickListener(v -> {
            // Same gate as the invoice row, written out again here, so a change to the limit of 2
            // has to be made in both places.
            if (2 <= ((int) SpUtil.get(InApp.mContext, SpUtil.CREATE_BILL_COUNT, 0))) {
                String token = BillingUtil.getPurchasesToken();
                if ((token == null) || (token.isEmpty())) {
                    jumpToSub();
                    return;
                } else {
                    if (!BillingUtil.isMember()) {
                        jumpToSub();
                        return;
                    }
                }
            }
            jumpToCreateEstimates();
            dismiss();
        });
    }

    private void jumpToCreateEstimates() {
        InApp.CREATE_TYPE = "ESTIMATE";
        InvoiceUtil.createNewEstimate();
        getContext().startActivity(new Intent(getContext(), CreateInvoiceEstimateActivity.class));
    }

    private void jumpToSub() {
        // Marks the subscription screen as opened from the create flow before starting it.
        InApp.beforeJumpToNormalSubscribeActivity = "Create";
        getContext().startActivity(new Intent(getContext(), NormalSubscribeActivity.class));
    }

    private void jumpToCreateInvoice() {
        InApp.CREATE_TYPE = "INVOICE";
        InvoiceUtil.createNewInvoice();
        getContext().startActivity(new Intent(getContext(), CreateInvoiceEstimateActivity.class));
    }
}
