/*
 * Date picker with three wheels (month, day, year) that returns the chosen date as a dd/MM/yyyy
 * string through PickerTimeCallback. initView fills the wheels from DateUtil lists, with the day
 * list built for the current month and year. The constructor then moves each wheel to the position
 * matching the date passed in. Turning the year or month wheel rebuilds the day list for the new
 * pair. On OK the selection is assembled and, for type "due", rejected with a toast if it falls
 * before createDate.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseDialog;
import invoice.alsfox.invoicefromphone.callback.PickerTimeCallback;
import invoice.alsfox.invoicefromphone.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PickerTimeDialog extends BaseDialog {

    private static final String TAG = "PickerTimeDialog";
    private TextView mTvDialogPickerTimeCancel;
    private TextView mTvDialogPickerTimeOk;
    private LoopView mLvDialogPickerTimeMonth;
    private LoopView mLvDialogPickerTimeDay;
    private LoopView mLvDialogPickerTimeYear;

    private List<String> mMonthList;
    private List<String> mDayList;
    private List<String> mYearList;
    private PickerTimeCallback callback;
    /**
     * When this is "due", OK requires that the picked date is not earlier than createDate.
     */
    private final String type;
    /**
     * Creation date in dd/MM/yyyy; null turns off the due check.
     */
    private final String createDate;

    @Override
    protected int setLayoutId() {
        return R.layout.dialog_picker_time;
    }

    public void setPickerTimeCallback(PickerTimeCallback callback1) {
        callback = callback1;
    }


    public PickerTimeDialog(Context context, String date, String type, String createDate) {
        super(context);
        this.type = type;
        this.createDate = createDate;
        // date must have three '/'-separated parts, day first: "05/03/2024" gives day "05", month
        // "03" and year "2024". Fewer parts throw ArrayIndexOutOfBoundsException.
        String[] s = date.split("/"); // dd/MM/yyyy
        String year = s[2];
        String month = s[1];
        String day = s[0];
        setCurrentDate(DateUtil.getYearList(), year, DateUtil.getMonthList(), month, DateUtil.getDayList(year, DateUtil.monthMathTransferToEnglish(month)), day);
    }


    /**
     * Each wheel is moved to the first list entry equal to its target, and a value that is not
     * found leaves that wheel where it was. The LoopView fields must already be bound by initView,
     * because the constructor calls this right after super(context).
     */
    private void setCurrentDate(List<String> yearList, String year, List<String> monthList, String month, List<String> dayList, String day) {
        for (int i = 0; i < yearList.size(); i++) {
            String sYear = yearList.get(i);
            if (sYear.equals(year)) {
                mLvDialogPickerTimeYear.setCurrentPosition(i);
                break;
            }
        }
        // The month list is matched in the form returned by monthMathTransferToEnglish, so the
        // numeric month is converted before comparing.
        String englishMonth = DateUtil.monthMathTransferToEnglish(month);
        for (int i = 0; i < monthList.size(); i++) {
            String sMonth = monthList.get(i);
            if (sMonth.equals(englishMonth)) {
                mLvDialogPickerTimeMonth.setCurrentPosition(i);
                break;
            }
        }
        for (int i = 0; i < dayList.size(); i++) {
            String sDay = dayList.get(i);
            if (sDay.equals(day)) {
                mLvDialogPickerTimeDay.setCurrentPosition(i);
                break;
            }
        }
    }

    @Override
    protected void initView(View view) {
        mTvDialogPickerTimeCancel = findViewById(R.id.tv_dialog_picker_time_cancel);
        mTvDialogPickerTimeOk = findViewById(R.id.tv_dialog_picker_time_ok);
        mLvDialogPickerTimeMonth = findViewById(R.id.lv_dialog_picker_time_month);
        mLvDialogPickerTimeDay = findViewById(R.id.lv_dialog_picker_time_day);
        mLvDialogPickerTimeYear = findViewById(R.id.lv_dialog_picker_time_year);
        initData();

        mTvDialogPickerTimeCancel.setOnClickListener(v -> {
            dismiss();
        });

        // OK builds day/month/year from the selected wheel indexes and converts the month back
        // with monthEnglishTransferToMath, so the result is in dd/MM/yyyy like the input.
        mTvDialogPickerTimeOk.setOnClickListener(v -> {
            try {
                String selectYear = mYearList.get(mLvDialogPickerTimeYear.getSelectedItem());
                String selectMonth = mMonthList.get(mLvDialogPickerTimeMonth.getSelectedItem());
                String selectMonthFinal = DateUtil.monthEnglishTransferToMath(selectMonth);
                String selectDay = mDayList.get(mLvDialogPickerTimeDay.getSelectedItem());
                String finalTime = selectDay + "/" + selectMonthFinal + "/" + selectYear;
                if (type.equals("due")) {
                    if ((createDate != null)) {
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        Date createDate1 = format.parse(createDate);
                        Date dueDate = format.parse(finalTime);
                        // Only a strictly earlier due date is rejected, so a due date equal to
                        // createDate passes. On rejection the dialog stays open and the callback
                        // is not called.
                        if (dueDate.getTime() < createDate1.getTime()) {
                            InApp.showToast("Expiration time cannot be earlier than creation time !");
                            return;
                        }
                    }
                }

                callback.setPickerTime(finalTime);
                dismiss();
            } catch (Exception e) {
                // Any failure, such as a ParseException from createDate, is logged and the dialog
                // stays open.
                Log.i(TAG, "initView: ------------------------" + e.getMessage());
                e.printStackTrace();
            }

        });

        mLvDialogPickerTimeYear.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A new year keeps the selected month and swaps in the day list for that year and
                // month, so the day wheel is rebuilt for the new year.
                mDayList = DateUtil.getDayList(mYearList.get(index), mMonthList.get(mLvDialogPickerTimeMonth.getSelectedItem()));
                mLvDialogPickerTimeDay.setItems(mDayList);
            }
        });
        mLvDialogPickerTimeMonth.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Same rebuild when the month changes, paired with the currently selected year.
                mDayList = DateUtil.getDayList(mYearList.get(mLvDialogPickerTimeYear.getSelectedItem()), mMonthList.get(index));
                mLvDialogPickerTimeDay.setItems(mDayList);
            }
        });

    }

    /**
     * Formats the current time as dd/MM/yyyy and splits it to get today's year and month for the
     * first day list; the constructor later repositions the wheels to the given date.
     */
    private void initData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String format = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        String[] split = format.split("/");
        String year = split[2];
        String month = split[1];
        mYearList = DateUtil.getYearList();
        mLvDialogPickerTimeYear.setItems(mYearList);
        mLvDialogPickerTimeYear.setTextSize(14);
        mLvDialogPickerTimeYear.setCenterTextColor(getContext().getResources().getColor(R.color.black));
        mLvDialogPickerTimeYear.setOuterTextColor(getContext().getResources().getColor(R.color.color_gray_999999));
        mMonthList = DateUtil.getMonthList();
        mLvDialogPickerTimeMonth.setItems(mMonthList);
        mLvDialogPickerTimeMonth.setTextSize(14);
        mLvDialogPickerTimeMonth.setCenterTextColor(getContext().getResources().getColor(R.color.black));
        mLvDialogPickerTimeMonth.setOuterTextColor(getContext().getResources().getColor(R.color.color_gray_999999));
        mDayList = DateUtil.getDayList(year, DateUtil.monthMathTransferToEnglish(month));
        mLvDialogPickerTimeDay.setItems(mDayList);
        mLvDialogPickerTimeDay.setTextSize(14);
        mLvDialogPickerTimeDay.setCenterTextColor(getContext().getResources().getColor(R.color.black));
        mLvDialogPickerTimeDay.setOuterTextColor(getContext().getResources().getColor(R.color.color_gray_999999));
    }


    @Override
    protected int setDialogHeight() {
        // Measured height of the root layout, which is 0 before layout.
        LinearLayout ll_dialog_picker_time = findViewById(R.id.ll_dialog_picker_time);
        return ll_dialog_picker_time.getHeight();
    }
}
