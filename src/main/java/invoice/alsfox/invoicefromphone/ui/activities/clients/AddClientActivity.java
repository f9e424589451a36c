/*
 * A form screen for a client's name, email, phone, address, mobile, fax and notes, working in one
 * of three modes chosen by the shared flags InApp.editBillClient and InApp.editClient. In
 * bill-client mode it fills the form from the bill-to fields of an InvEst, writes the edits back
 * to that object and notifies billClientCallback. In edit-client mode it loads a stored Client,
 * persists changes through update and notifies callback. With neither flag set it creates and
 * saves a new Client and returns it as the activity result. initView binds the views and then
 * calls initData, and onDestroy clears both flags so the next launch starts in create mode.
 */
package invoice.alsfox.invoicefromphone.ui.activities.clients;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.promeg.pinyinhelper.Pinyin;
import com.permissionx.guolindev.PermissionX;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.ClientUpdateCallback;
import invoice.alsfox.invoicefromphone.callback.ContractCallback;
import invoice.alsfox.invoicefromphone.callback.UpdateBillClientCallback;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SoftHideKeyBoardUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import java.util.regex.Pattern;

public class AddClientActivity extends BaseActivity {
    private static final String TAG = "AddClientActivity";
    /**
     * Static, so the opener can register it before starting the screen; saveClient calls it only
     * after a stored client is updated successfully, and it stays set across instances.
     */
    private static ClientUpdateCallback callback;
    /**
     * Static like callback; it is told after the bill-to fields of mInvEst have been changed in
     * place.
     */
    private static UpdateBillClientCallback billClientCallback;
    private ImageView mIvAddClientBack;
    private TextView mTvAddClientSave;
    EditText mEtAddClientName;
    private ImageView mIvAddClientContract;
    private EditText mEtAddClientEmail;
    EditText mEtAddClientPhone;
    private EditText mEtAddClientAddress;
    private EditText mEtAddClientMobile;
    private EditText mEtAddClientFax;
    private EditText mEtAddClientNodes;
    /**
     * Set only by initData in edit-client mode; saveClient shows "Edit failed" when that mode is
     * on but this is null.
     */
    private Client mClient;
    /**
     * Set only by initData in bill-client mode, with the same null check in saveClient.
     */
    private InvEst mInvEst;
    private ConstraintLayout mClAddClientTop;
    private RelativeLayout mRlAddClientTop;

    public static void setUpdateClientCallback(ClientUpdateCallback callback) {
        AddClientActivity.callback = callback;
    }

    public static void setUpdateBillClientCallback(UpdateBillClientCallback clientCallback) {
        AddClientActivity.billClientCallback = clientCallback;
    }

    @Override
    protected void initView() {
        mClAddClientTop = findViewById(R.id.cl_add_client_top);
        // Pads the root by the status bar and navigation bar heights so the form stays clear of
        // the system bars.
        mClAddClientTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        enableDarkBar(true, false);

        mRlAddClientTop = findViewById(R.id.rl_add_client_top);
        mIvAddClientBack = findViewById(R.id.iv_add_client_back);
        mTvAddClientSave = findViewById(R.id.tv_add_client_save);
        mEtAddClientName = findViewById(R.id.et_add_client_name);
        mIvAddClientContract = findViewById(R.id.iv_add_client_contract);
        mEtAddClientEmail = findViewById(R.id.et_add_client_email);
        mEtAddClientPhone = findViewById(R.id.et_add_client_phone);
        mEtAddClientAddress = findViewById(R.id.et_add_client_address);
        mEtAddClientMobile = findViewById(R.id.et_add_client_mobile);
        mEtAddClientFax = findViewById(R.id.et_add_client_fax);
        mEtAddClientNodes = findViewById(R.id.et_add_client_nodes);

        SoftHideKeyBoardUtil.assistActivity(this);
        // Must run after every findViewById above, because initData writes into those fields.
        initData();

    }

    private void initData() {
        // If both flags are set, the client values are written first and then overwritten by the
        // bill-to values. A missing client returns early and so also skips the bill-to block.
        if (InApp.editClient) {
            mClient = InvoiceUtil.getClient();
            if (mClient == null) {
                return;
            }
            mEtAddClientName.setText(mClient.getName());
            mEtAddClientEmail.setText(mClient.getEmail());
            mEtAddClientPhone.setText(mClient.getPhone());
            mEtAddClientAddress.setText(mClient.getAddress());
            mEtAddClientMobile.setText(mClient.getMobile());
            mEtAddClientFax.setText(mClient.getFax());
            mEtAddClientNodes.setText(mClient.getNotes());
        }

        if (InApp.editBillClient) {
            mInvEst = InvoiceUtil.getInvEst();
            if (mInvEst == null) {
                return;
            }
            mEtAddClientName.setText(mInvEst.getBillToName());
            mEtAddClientEmail.setText(mInvEst.getBillToEmail());
            mEtAddClientPhone.setText(mInvEst.getBillToPhone());
            mEtAddClientAddress.setText(mInvEst.getBillToAddress());
            mEtAddClientMobile.setText(mInvEst.getBillToMobile());
            mEtAddClientFax.setText(mInvEst.getBillToFax());
            mEtAddClientNodes.setText(mInvEst.getBillToNotes());
        }
    }

    @Override
    protected void initClick() {
        mIvAddClientBack.setOnClickListener(v -> finish());
        // READ_CONTACTS is requested at runtime. Only if it is granted does the picker open, with
        // a callback that copies the chosen contact's name and phone into the form; a denial does
        // nothing.
        mIvAddClientContract.setOnClickListener(v ->
                PermissionX.init(AddClientActivity.this)
                        .permissions("android.permission.READ_CONTACTS")
                        .request((allGranted, grantedList, deniedList) -> {
                            if (allGranted) {
                                openContract();
                                transContractCallback(new ContractCallback() {
                                    @Override
                                    public void pickerContract(String name, String phoneNumber) {
                                        mEtAddClientName.setText(name);
                                        mEtAddClientPhone.setText(phoneNumber);
                                    }
                                });
                            }
                        }));
        mTvAddClientSave.setOnClickListener(v -> saveClient());
    }

    private void saveClient() {

        String name = mEtAddClientName.getText().toString();
        // Only the email is trimmed, so a name made only of spaces is not empty and passes the
        // name check.
        String email = mEtAddClientEmail.getText().toString().trim();
        String phone = mEtAddClientPhone.getText().toString();
        String address = mEtAddClientAddress.getText().toString();
        String mobile = mEtAddClientMobile.getText().toString();
        String fax = mEtAddClientFax.getText().toString();
        String notes = mEtAddClientNodes.getText().toString();
        // The checks run in order: all fields blank, then name blank, then the email pattern if an
        // email was typed. Any failure shows a toast and keeps the screen open.
        if (name.isEmpty() && email.isEmpty() && phone.isEmpty() && address.isEmpty() && mobile.isEmpty() && fax.isEmpty() && notes.isEmpty()) {
            InApp.showToast("Nothing to save");
        } else if (name.isEmpty()) {
            InApp.showToast("Name is required");
        } else {
            if (!TextUtils.isEmpty(email)) {
                Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+[a-zA-Z0-9_-]+$");
                if (!emailPattern.matcher(email).matches()) {
                    InApp.showToast("You have entered an invalid e-mail address. Please try again.");
                    return;
                }
            }
            // Bill-client mode is checked before edit-client mode. Here nothing is written to the
            // database; the object is only changed in place.
            if (InApp.editBillClient) {
                if (mInvEst != null) {
                    mInvEst.setBillToName(name);
                    mInvEst.setBillToPhone(phone);
                    mInvEst.setBillToEmail(email);
                    mInvEst.setBillToAddress(address);
                    mInvEst.setBillToMobile(mobile);
                    mInvEst.setBillToFax(fax);
                    mInvEst.setBillToNotes(notes);
                    billClientCallback.updateBillClient();
                } else {
                    InApp.showToast("Edit failed");
                }
            } else if (InApp.editClient) {
                if (mClient != null) {
                    // Only a return value of exactly 1 from update counts as success.
                    int i = updateClient(name, email, phone, address, mobile, fax, notes);
                    if (i == 1) {
                        callback.updateClient();
                    } else {
                        InApp.showToast("Edit failed");
                    }
                } else {
                    InApp.showToast("Edit failed");
                }
            } else {
                // A new client gets its upper-case pinyin sort key and a unique identifier before
                // it is inserted.
                Client client = new Client(name, ToPinYin(name), email, phone, address, mobile, fax, notes);
                client.setUnicode(InvoiceUtil.obtainClientUniqueIdentifier());
                boolean save = client.save();
                if (save) {
                    // The saved Client goes back to the caller under the extra key "client".
                    setResult(Activity.RESULT_OK, new Intent().putExtra("client", client));
                    // The count of created clients is read with a default of 0, so the first
                    // successful save stores 1.
                    int count = (int) SpUtil.get(InApp.mContext, SpUtil.CREATE_CLIENT_COUNT, 0);
                    SpUtil.put(InApp.mContext, SpUtil.CREATE_CLIENT_COUNT, ++count);
                } else {
                    InApp.showToast("Save failed");
                    return;
                }
            }
            // Reached on every path past validation but a failed insert, which keeps the typed
            // client on screen. A failed edit closes the screen too.
            finish();
        }
    }


    /**
     * The sort key is rebuilt from the new name, so a renamed client sorts under its new name. The
     * row is matched by getBaseObjId and the method returns update's result.
     */
    private int updateClient(String name, String email, String phone, String address, String mobile, String fax, String notes) {
        mClient.setName(name);
        mClient.setSortName(ToPinYin(name));
        mClient.setEmail(email);
        mClient.setPhone(phone);
        mClient.setAddress(address);
        mClient.setMobile(mobile);
        mClient.setFax(fax);
        mClient.setNotes(notes);
        return mClient.update(mClient.getBaseObjId());
    }

    // Builds the upper-case pinyin form of the name, used as the sort key
    private String ToPinYin(String str) {
        String pinyin = "";
        char[] chars = str.toCharArray();
        // Characters are converted one at a time and joined without separators. Latin letters are
        // passed through and then upper-cased, so "Ann" becomes "ANN".
        for (char aChar : chars) {
            pinyin += Pinyin.toPinyin(aChar);
        }
        return pinyin.toUpperCase();
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_add_client;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These flags are shared static state set by whoever opens the screen; resetting them here
        // keeps a later launch from opening in an edit mode.
        InApp.editClient = false;
        InApp.editBillClient = false;
    }
}
