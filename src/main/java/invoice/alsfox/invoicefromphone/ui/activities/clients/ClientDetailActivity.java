/*
 * Shows one client, taken from InvoiceUtil's current-client slot, in two tabs: contact details,
 * and that client's bills for one year with their total. initView binds the views and then calls
 * initData, which fills both tabs through initDetails and initActivity. initDetails also sets the
 * canMessage, canCall and canEmail flags and phoneNumber, which the message, call and email
 * buttons check before they open an external app. Picking a year in ChoiceYearDialog filters the
 * cached bill list again and rebuilds the adapter. onStart reloads the bills when
 * InApp.clientBillIsAddOrEdit is set, and after an edit onStop calls the static callback.
 */
package invoice.alsfox.invoicefromphone.ui.activities.clients;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.permissionx.guolindev.PermissionX;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.adapter.ClientActivityAdapter;
import invoice.alsfox.invoicefromphone.base.BaseActivity;
import invoice.alsfox.invoicefromphone.callback.ClientUpdateCallback;
import invoice.alsfox.invoicefromphone.callback.SelectYearCallback;
import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.ui.dialogs.ChoiceYearDialog;
import invoice.alsfox.invoicefromphone.ui.dialogs.MainAddItemDialog;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.ImageLoader;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.utils.SpUtil;

import java.util.List;
import java.util.Locale;

public class ClientDetailActivity extends BaseActivity {

	private static final String TAG = "ClientDetailActivity";

	private ConstraintLayout mClClientDetailTop;

	private RelativeLayout mRlClientDetailTop;

	private LinearLayout mLlClientDetailBack;
	private TextView mTvClientDetailEdit;
	private LinearLayout mLlClientDetailFunctionCard;
	private TextView mTvClientDetailClientName;
	private ImageView mIvClientDetailMessage;
	private ImageView mIvClientDetailCall;
	private ImageView mIvClientDetailEmail;
	private ImageView mIvClientDetailCreate;

	//detail and activity choice
	private LinearLayout mLlClientDetailDetailsActivity;
	private TextView mTvClientDetailDetails;
	private TextView mTvClientDetailActivity;

	//details
	private LinearLayout mLlClientDetailDetails;
	private RelativeLayout mRlClientDetailDetailsEmail;
	private TextView mTvClientDetailDetailsEmail;
	private RelativeLayout mRlClientDetailDetailsPhone;
	private TextView mTvClientDetailDetailsPhone;
	private RelativeLayout mRlClientDetailDetailsMobile;
	private TextView mTvClientDetailDetailsMobile;
	private RelativeLayout mRlClientDetailDetailsFax;
	private TextView mTvClientDetailDetailsFax;

	//activity
	private LinearLayout mLlClientDetailActivity;
	private ImageView mIvClientActivityDate;
	TextView mTvClientActivityDate;
	private TextView mTvClientActivityYearTotal;
	private RecyclerView mRvClientActivityBill;
	private ClientActivityAdapter clientActivityAdapter;

	/**
	 * The client being shown. It is read from InvoiceUtil.getClient() in initData and onStart, and
	 * handed back through InvoiceUtil.setClient before the edit and create screens are opened.
	 */
	private Client mClient;

	/**
	 * Set only by initDetails; the message, call and email click handlers return at once while
	 * their flag is false.
	 */
	private boolean canMessage = false;
	private boolean canCall = false;
	private boolean canEmail = false;

	private boolean isEdit = false;

	/**
	 * Number used for both SMS and dialing. initDetails checks fax, then phone, then mobile, and
	 * each non-empty one overwrites it, so the last present wins: phone "123" and mobile "456"
	 * give "456".
	 */
	private String phoneNumber = "";

	/**
	 * All of this client's bills. Each year change filters this list instead of loading it again;
	 * mClientYearBillList holds the subset for the year on screen.
	 */
	List<InvEst> mClientAllBills;
	List<InvEst> mClientYearBillList;

	/**
	 * Static, so the list screen can register it before this activity exists. onStop calls it once
	 * an edit has happened.
	 */
	private static ClientUpdateCallback callback;
	public static void setUpdateClientCallback(ClientUpdateCallback updateClient) {
		callback = updateClient;
	}


	@Override
	protected int getLayout() {
		return R.layout.activity_client_detail;
	}

	@Override
	protected void initView() {
		mClClientDetailTop = findViewById(R.id.cl_client_detail_top);
		mClClientDetailTop.setPadding(0, statusBarHeight, 0, navigationBarHeight);
		enableDarkBar(true, false);
		mRlClientDetailTop = findViewById(R.id.rl_client_detail_top);
		mLlClientDetailBack = findViewById(R.id.ll_client_detail_back);
		mTvClientDetailEdit = findViewById(R.id.tv_client_detail_edit);
		mLlClientDetailFunctionCard = findViewById(R.id.ll_client_detail_function_card);
		mTvClientDetailClientName = findViewById(R.id.tv_client_detail_client_name);
		mIvClientDetailMessage = findViewById(R.id.iv_client_detail_message);
		mIvClientDetailCall = findViewById(R.id.iv_client_detail_call);
		mIvClientDetailEmail = findViewById(R.id.iv_client_detail_email);
		mIvClientDetailCreate = findViewById(R.id.iv_client_detail_create);

		mLlClientDetailDetailsActivity = findViewById(R.id.ll_client_detail_details_activity);
		mTvClientDetailDetails = findViewById(R.id.tv_client_detail_details);

		mLlClientDetailDetails = findViewById(R.id.ll_client_detail_details);
		mRlClientDetailDetailsEmail = findViewById(R.id.rl_client_detail_details_email);
		mTvClientDetailDetailsEmail = findViewById(R.id.tv_client_detail_details_email);
		mRlClientDetailDetailsPhone = findViewById(R.id.rl_client_detail_details_phone);
		mTvClientDetailDetailsPhone = findViewById(R.id.tv_client_detail_details_phone);
		mRlClientDetailDetailsMobile = findViewById(R.id.rl_client_detail_details_mobile);
		mTvClientDetailDetailsMobile = findViewById(R.id.tv_client_detail_details_mobile);
		mRlClientDetailDetailsFax = findViewById(R.id.rl_client_detail_details_fax);
		mTvClientDetailDetailsFax = findViewById(R.id.tv_client_detail_details_fax);

		mTvClientDetailActivity = findViewById(R.id.tv_client_detail_activity);
		mLlClientDetailActivity = findViewById(R.id.ll_client_detail_activity);
		mIvClientActivityDate = findViewById(R.id.iv_client_activity_date);
		mTvClientActivityDate = findViewById(R.id.tv_client_activity_date);
		mTvClientActivityYearTotal = findViewById(R.id.tv_client_activity_year_total);
		mRvClientActivityBill = findViewById(R.id.rv_client_activity_bill);

		initData();
	}

	/**
	 * Stops before touching any view text when no current client is set, so the name, details and
	 * activity tab stay as the layout defines them.
	 */
	private void initData() {
		mClient = InvoiceUtil.getClient();
		if (mClient == null) {
			return;
		}
		mTvClientDetailClientName.setText(mClient.getName());

		initDetails(mClient);

		initActivity();
	}

	/**
	 * Starts on the current year. The year is read back from the TextView, so that text is the one
	 * source for which year is shown, here and in onStart.
	 */
	private void initActivity() {
		mTvClientActivityDate.setText(DateUtil.getCurrentYear());

		mClientAllBills = InvoiceUtil.obtainClientsBills(mClient.getUnicode());
		mClientYearBillList = InvoiceUtil.obtainClientsBillsByYear(mClientAllBills, mTvClientActivityDate.getText().toString());

		setActivityAdapter();
	}

	/**
	 * Rebuilds the activity tab from mClientYearBillList. An empty list hides the RecyclerView and
	 * shows the currency followed by "0.00".
	 */
	final void setActivityAdapter() {
		String currency = InvoiceUtil.getCurrency();
		if (mClientYearBillList.size() == 0) {
			mTvClientActivityYearTotal.setText(currency + "0.00");
			mRvClientActivityBill.setVisibility(View.GONE);
		} else {
			mRvClientActivityBill.setVisibility(View.VISIBLE);
			// Sums the bill totals, which are stored as strings, and skips null ones. For example
			// "10.5" and "4.25" give 14.75, shown as the currency followed by "14.75".
			// Locale.ENGLISH keeps the decimal point a dot in every device locale.
			double s = 0;
			for (InvEst invEst : mClientYearBillList) {
				if (invEst.getTotal() == null) {
					continue;
				}
				s += Double.parseDouble(invEst.getTotal());
			}
			mTvClientActivityYearTotal.setText(currency + String.format(Locale.ENGLISH, "%.2f", s));
			// A new adapter is created each time rather than updating the old one, so the list
			// always matches the current filter.
			clientActivityAdapter = new ClientActivityAdapter(mClientYearBillList);
			mRvClientActivityBill.setAdapter(clientActivityAdapter);
		}
	}



	private void initDetails(Client client) {
		mTvClientDetailClientName.setText(client.getName());

		// When every contact field is empty, all three action icons are shown greyed and all
		// detail rows are cleared.
		if (client.getEmail().equals("") && client.getPhone().equals("")
				&& client.getFax().equals("") && client.getMobile().equals("")) {
			ImageLoader.loadImage(InApp.mContext, R.drawable.ic_email_not_clickable, mIvClientDetailEmail);
			canEmail = false;
			ImageLoader.loadImage(InApp.mContext, R.drawable.ic_call_not_clickable, mIvClientDetailCall);
			canCall = false;
			ImageLoader.loadImage(InApp.mContext, R.drawable.ic_message_not_clickable, mIvClientDetailMessage);
			canMessage = false;
			mTvClientDetailDetailsEmail.setText("");
			mTvClientDetailDetailsFax.setText("");
			mTvClientDetailDetailsPhone.setText("");
			mTvClientDetailDetailsMobile.setText("");
		} else {

			if (client.getEmail().equals("")) {
				ImageLoader.loadImage(InApp.mContext, R.drawable.ic_email_not_clickable, mIvClientDetailEmail);
				mTvClientDetailDetailsEmail.setText("");
				canEmail = false;
			} else {
				ImageLoader.loadImage(InApp.mContext, R.drawable.ic_email_clickable, mIvClientDetailEmail);
				mTvClientDetailDetailsEmail.setText(client.getEmail());
				canEmail = true;
			}

			// Fax, phone and mobile each turn on both calling and messaging. Email alone leaves
			// those two off.
			if (client.getMobile().equals("") && client.getPhone().equals("")
					&& client.getFax().equals("")) {
				ImageLoader.loadImage(InApp.mContext, R.drawable.ic_call_not_clickable, mIvClientDetailCall);
				canCall = false;
				ImageLoader.loadImage(InApp.mContext, R.drawable.ic_message_not_clickable, mIvClientDetailMessage);
				canMessage = false;
				mTvClientDetailDetailsFax.setText("");
				mTvClientDetailDetailsPhone.setText("");
				mTvClientDetailDetailsMobile.setText("");
			} else {
				ImageLoader.loadImage(InApp.mContext, R.drawable.ic_call_clickable, mIvClientDetailCall);
				canCall = true;
				ImageLoader.loadImage(InApp.mContext, R.drawable.ic_message_clickable, mIvClientDetailMessage);
				canMessage = true;
				if (client.getFax().equals("")) {
					mTvClientDetailDetailsFax.setText("");
				} else {
					mTvClientDetailDetailsFax.setText(client.getFax());
					phoneNumber = client.getFax();
				}

				if (client.getPhone().equals("")) {
					mTvClientDetailDetailsPhone.setText("");
				} else {
					mTvClientDetailDetailsPhone.setText(client.getPhone());
					phoneNumber = client.getPhone();
				}

				if (client.getMobile().equals("")) {
					mTvClientDetailDetailsMobile.setText("");
				} else {
					mTvClientDetailDetailsMobile.setText(client.getMobile());
					phoneNumber = client.getMobile();
				}
			}
		}
	}

	/**
	 * Another screen sets InApp.clientBillIsAddOrEdit after a bill for this client is added or
	 * edited. Clearing it here means the reload runs once per change. Setting InApp.refreshClients
	 * passes the change on to the client list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(InApp.clientBillIsAddOrEdit) {
			InApp.clientBillIsAddOrEdit = false;
			InApp.refreshClients = true;
			mClient = InvoiceUtil.getClient();
			if (mClient == null) {
				return;
			}
			mClientAllBills = InvoiceUtil.obtainClientsBills(mClient.getUnicode());
			// Filters by the year on screen, so a year the user picked before leaving is kept
			// after the reload.
			mClientYearBillList = InvoiceUtil.obtainClientsBillsByYear(mClientAllBills, mTvClientActivityDate.getText().toString());

			setActivityAdapter();
		}
	}

	@Override
	protected void initClick() {
		//返回
		mLlClientDetailBack.setOnClickListener(v -> finish());
		//编辑
		mTvClientDetailEdit.setOnClickListener(v -> {
			// InApp.editClient and the stored client tell AddClientActivity to edit this client
			// rather than create a new one. Its callback marks isEdit and redraws the details from
			// the same mClient reference.
			InApp.editClient = true;
			InvoiceUtil.setClient(mClient);
			startActivity(new Intent(this, AddClientActivity.class));
			AddClientActivity.setUpdateClientCallback(new ClientUpdateCallback() {
				@Override
				public void updateClient() {
					isEdit = true;
					initDetails(mClient);
				}
			});
		});
		///发短信
		mIvClientDetailMessage.setOnClickListener(v -> {
			if (!canMessage) {
				return;
			}
			sendMessage();
		});
		//拨打电话
		mIvClientDetailCall.setOnClickListener(v -> {
			if (!canCall) {
				return;
			}
			// The call goes ahead only when CALL_PHONE is granted. If it is denied, nothing
			// happens.
			PermissionX.init(this).permissions(Manifest.permission.CALL_PHONE).request((allGranted, grantedList, deniedList) -> {
				if(allGranted){
					callUp();
				}
			});
		});
		//电邮
		mIvClientDetailEmail.setOnClickListener(v -> {
			if (!canEmail) {
				return;
			}
			sendEmail();
		});
		///创建
		mIvClientDetailCreate.setOnClickListener(v -> {
			// The origin marker and the stored client are set before MainAddItemDialog opens, so
			// the create flow that follows starts with this client.
			InApp.beforeJumpToCreateInvEstActivity = "ClientsActivity";
			InvoiceUtil.setClient(mClient);
			new MainAddItemDialog(this).show();
		});
		//详细信息
		mTvClientDetailDetails.setOnClickListener(v -> {
			mLlClientDetailDetails.setVisibility(View.VISIBLE);
			mTvClientDetailDetails.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_3586ff);
			mTvClientDetailDetails.setTextColor(Color.WHITE);
			mLlClientDetailActivity.setVisibility(View.GONE);
			mTvClientDetailActivity.setBackgroundResource(R.drawable.bg_rectangle_corners_4_white_ffffff_stroke_1_blue_3586ff);
			mTvClientDetailActivity.setTextColor(Color.BLACK);
			// Switching back to details redraws them from mClient, so changes made to that object
			// while the tab was hidden appear.
			initDetails(mClient);
		});
		//活动
		mTvClientDetailActivity.setOnClickListener(v -> {
			mLlClientDetailActivity.setVisibility(View.VISIBLE);
			mTvClientDetailActivity.setBackgroundResource(R.drawable.bg_rectangle_corners_4_blue_3586ff);
			mTvClientDetailActivity.setTextColor(Color.WHITE);
			mLlClientDetailDetails.setVisibility(View.GONE);
			mTvClientDetailDetails.setBackgroundResource(R.drawable.bg_rectangle_corners_4_white_ffffff_stroke_1_blue_3586ff);
			mTvClientDetailDetails.setTextColor(Color.BLACK);
		});
		//选择日期
		mIvClientActivityDate.setOnClickListener(v -> {
			// The dialog opens on the year on screen. A choice updates the label and filters the
			// cached mClientAllBills without reading storage again.
			ChoiceYearDialog choiceYearDialog = new ChoiceYearDialog(this, mTvClientActivityDate.getText().toString());
			choiceYearDialog.show();
			choiceYearDialog.setSelectYearCallback(new SelectYearCallback() {
				@Override
				public void selectYear(String year) {
					mTvClientActivityDate.setText(year);
					mClientYearBillList = InvoiceUtil.obtainClientsBillsByYear(mClientAllBills, year);
					setActivityAdapter();
				}
			});
		});
		//选择日期
		mTvClientActivityDate.setOnClickListener(v -> {
			// Does the same as the calendar icon, so a tap on either the icon or the year text
			// opens the picker.
			ChoiceYearDialog choiceYearDialog = new ChoiceYearDialog(this, mTvClientActivityDate.getText().toString());
			choiceYearDialog.show();
			choiceYearDialog.setSelectYearCallback(new SelectYearCallback() {
				@Override
				public void selectYear(String year) {
					mTvClientActivityDate.setText(year);
					mClientYearBillList = InvoiceUtil.obtainClientsBillsByYear(mClientAllBills, year);
					setActivityAdapter();
				}
			});
		});
	}

	/**
	 * 发送短信
	 */
	private void sendMessage() {
		// Without a number no SMS screen is opened. The smsto: URI fills in the recipient, and
		// startActivity throws when no app can handle it, which the catch turns into a toast.
		if (phoneNumber.equals("")) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + phoneNumber));
			startActivity(intent);
		} catch (Exception e) {
			InApp.showToast("Unable to send SMS");
			e.printStackTrace();
		}
	}
	/**
	 * 拨打电话
	 */
	private void callUp() {
		if (phoneNumber.equals("")) {
			return;
		}
		try {
			// ACTION_DIAL opens the dialer with the number already entered, and the user still has
			// to place the call.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + phoneNumber));
			startActivity(dialIntent);
		} catch (Exception e) {
			InApp.showToast("Dial failed");
			e.printStackTrace();
		}
	}
	/**
	 * 发送邮件
	 */
	private void sendEmail(){
		try {
			// ACTION_SEND with a single recipient. The body is the saved email message from
			// SpUtil, or empty if none has been saved.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mClient.getEmail()});
			String emailMessage = (String) SpUtil.get(InApp.mContext, SpUtil.EMAIL_MESSAGE, "");
			intent.putExtra(Intent.EXTRA_TEXT, emailMessage);
			startActivity(intent);
		} catch (Exception e) {
			InApp.showToast("Can't open mail app");
			e.printStackTrace();
		}

	}


	@Override
	protected void onStop() {
		super.onStop();
		// isEdit is never reset, so after one edit every later stop calls the callback again. The
		// list screen that opened this one (clients or search) sets the callback.
		if (isEdit) {
			callback.updateClient();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the marker of the screen to return to, so no later navigation reads a stale
		// value.
		InApp.beforeJumpToClientsActivity = "";
	}
}
