/*
 * Draws a line chart of estimate counts for the year, client and status passed in as fragment
 * arguments. newInstance packs the three strings into a Bundle. findViewById first binds the views
 * and then calls initData, an order that is needed because initData writes to those views.
 * initData queries the matching estimates, sets the noData flag and the hint, and reduces the
 * bills to a list of counts and its maximum. initLineChart then styles the axes, plots each count
 * at its list index, and colors the line, fill, marker and status label by the status string.
 */
package invoice.alsfox.invoicefromphone.ui.fragments.reports;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import invoice.alsfox.invoicefromphone.R;
import invoice.alsfox.invoicefromphone.base.BaseFragment;
import invoice.alsfox.invoicefromphone.db.InvEst;
import invoice.alsfox.invoicefromphone.utils.DateUtil;
import invoice.alsfox.invoicefromphone.utils.InvoiceUtil;
import invoice.alsfox.invoicefromphone.weight.MyMarkerView;

import java.util.ArrayList;
import java.util.List;

public class EstimatesLineChartFragment extends BaseFragment {

    /**
     * 日志标识
     */
    private static final String TAG = "EstimatesLineChart";
    /**
     * 控件LineChart
     */
    private LineChart mLcEstimatesLineChart;
    /**
     * Hint made visible only when the query returns no estimates.
     */
    private TextView mTvEstimatesLineChartNoDate;
    /**
     * Shows the status string and is tinted to the same color as the line.
     */
    private TextView mTvEstimatesLineChartType;

    /**
     * Set by initData before initLineChart reads it; when true, the Y axis gets placeholder labels
     * instead of numbers.
     */
    private boolean noData;

    /**
     * 初始化
     *
     * @param year    年份
     * @param clients 用户
     * @param type    账目状态
     * @return estimatesLineChartFragment
     */
    public static EstimatesLineChartFragment newInstance(String year, String clients, String type) {
        // The three strings go into the argument Bundle, so the platform can hand them back if it
        // recreates the fragment.
        EstimatesLineChartFragment estimatesLineChartFragment = new EstimatesLineChartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("year", year);
        bundle.putString("clients", clients);
        bundle.putString("type", type);
        estimatesLineChartFragment.setArguments(bundle);
        return estimatesLineChartFragment;
    }

    @Override
    public void findViewById(View view) {
        initView(view);
        // Must follow initView, because initData sets text and visibility on the views bound
        // there.
        initData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments nothing is queried, and the chart is left unconfigured.
        if (bundle == null) {
            return;
        }
        String year = bundle.getString("year");
        String clients = bundle.getString("clients");
        String type = bundle.getString("type");
        //查询账单信息
        List<InvEst> estimatesByType = InvoiceUtil.obtainBillsByType(year, clients, type, "ESTIMATE");
        // noData follows this load. initLineChart later reads it to replace the Y labels.
        if (estimatesByType.size() == 0) {
            //没有数据
            //设置提示信息显示
            noData = true;
            mTvEstimatesLineChartNoDate.setVisibility(View.VISIBLE);
        } else {
            //设置隐藏
            noData = false;
            mTvEstimatesLineChartNoDate.setVisibility(View.GONE);
        }
        mTvEstimatesLineChartType.setText(type + "");
        // Each count's list index becomes its X value and its month label index, and the largest
        // count fixes the top of the Y axis.
        List<Integer> monthCountList = InvoiceUtil.getMonthCount(estimatesByType);
        // Used as the Y axis maximum and, halved with integer division, as the tick interval.
        Integer maxCount = InvoiceUtil.getMaxCount(monthCountList);
        initLineChart(monthCountList, maxCount, type);
    }


    private void initLineChart(List<Integer> monthCountList, Integer maxCount, String type) {
        //设置背景白色
        mLcEstimatesLineChart.setBackgroundColor(Color.WHITE);
        //不显示Description
        mLcEstimatesLineChart.getDescription().setEnabled(false);
        //允许触摸
        mLcEstimatesLineChart.setTouchEnabled(true);
        //不支持拖拽
        mLcEstimatesLineChart.setDragEnabled(false);
        //不可以缩放
        mLcEstimatesLineChart.setScaleEnabled(false);
        //隐藏图例
        Legend legend = mLcEstimatesLineChart.getLegend();
        legend.setEnabled(false);
        //获取xAxis
        XAxis xAxis = mLcEstimatesLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                axis.setTextColor(Color.BLACK);
                axis.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                axis.setTextSize(12);
                // The X value is a list index used directly into the month short-name array, so
                // the count list must not be longer than that array.
                return DateUtil.getMonthShortName()[(int) value];
            }
        });
        // Forcing the label count to the list size places one label on each point; with 12 counts
        // the labels fall on 0 through 11.
        xAxis.setLabelCount(monthCountList.size(), true);
        //获取yAxis
        YAxis yAxisLeft = mLcEstimatesLineChart.getAxisLeft();
        YAxis yAxisRight = mLcEstimatesLineChart.getAxisRight();
        //隐藏右侧Y轴
        yAxisRight.setEnabled(false);

        yAxisLeft.enableGridDashedLine(10f, 10f, 0f);
        yAxisLeft.setDrawAxisLine(false);
        //设置Y轴数据最大值 和 最小值
        yAxisLeft.setAxisMaximum(maxCount);
        yAxisLeft.setAxisMinimum(0f);
        // The halving happens in integers before conversion to float: a maximum of 7 gives an
        // interval of 3, and a maximum of 4 gives 2.
        yAxisLeft.setGranularity(maxCount / 2);//设置刻度间隔

        // Only the empty case swaps the label formatter; with data, the axis keeps its default
        // numeric labels.
        if (noData) {
            yAxisLeft.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // With maxCount 4, the label at 0 reads "0", the labels at 2 and 4 read
                    // "----", and any other value is left blank.
                    if (value == 0f) {
                        return "0";
                    }
                    if (value == maxCount / 2) {
                        return "----";
                    }
                    if (value == maxCount) {
                        return "----";
                    }
                    return "";
                }
            });
        }
//设置刻度值离坐标轴的距离
        yAxisLeft.setXOffset(10f);
        yAxisLeft.setTextSize(12f);

        ArrayList<Entry> listEntries = new ArrayList<>();
        for (int i = 0; i < monthCountList.size(); i++) {
            // Point i gets x equal to i and y equal to the count at i, so the X axis spans 0 to
            // size minus 1.
            listEntries.add(new Entry(i, monthCountList.get(i)));
        }
        // 创建一个数据集,并给它一个类型
        LineDataSet set1 = new LineDataSet(listEntries, "");
        //设置曲线填充
        set1.setDrawFilled(true);
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The fill reaches down to the Y axis minimum, pinned at 0 above, so the area
                // under the line is shaded to the bottom of the chart.
                return mLcEstimatesLineChart.getAxisLeft().getAxisMinimum();
            }
        });
        //设置空心
        set1.setDrawCircleHole(true);
        set1.setCircleHoleColor(Color.WHITE);
        //宽度
        set1.setLineWidth(2);
        //圆点大小
        set1.setCircleRadius(4);
        set1.setCircleHoleRadius(2);
        //隐藏值
        set1.setDrawValues(false);
        // The status string picks one color for the label, line and points; any value other than
        // Accepted, Rejected or Pending falls through to blue.
        if (type.equals("Accepted")) {
            mTvEstimatesLineChartType.setTextColor(getResources().getColor(R.color.color_orange_e56124));
            //线的颜色
            set1.setColor(getResources().getColor(R.color.color_orange_e56124));
            //点的颜色
            set1.setCircleColor(getResources().getColor(R.color.color_orange_e56124));
            // 创建一个渐变
            if (Utils.getSDKInt() >= 18) {
                // On API level 18 and above the area is filled with a gradient drawable; below
                // that it gets a flat fill from the same color resource as the line.
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_orange_start_ff9462_end_ffffff);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(getResources().getColor(R.color.color_orange_e56124));
            }
        } else if (type.equals("Rejected")) {
            mTvEstimatesLineChartType.setTextColor(getResources().getColor(R.color.color_yellow_e79303));
            set1.setColor(getResources().getColor(R.color.color_yellow_e79303));
            set1.setCircleColor(getResources().getColor(R.color.color_yellow_e79303));
            // 创建一个渐变
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_yellow_start_ffcf7d_end_ffffff);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(getResources().getColor(R.color.color_yellow_e79303));
            }
        } else if (type.equals("Pending")) {
            mTvEstimatesLineChartType.setTextColor(getResources().getColor(R.color.color_green_36c373));
            set1.setColor(getResources().getColor(R.color.color_green_36c373));
            set1.setCircleColor(getResources().getColor(R.color.color_green_36c373));
            // 创建一个渐变
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_green_start_93ffc2_end_ffffff);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(getResources().getColor(R.color.color_green_36c373));
            }
        } else {
            mTvEstimatesLineChartType.setTextColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            set1.setColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            set1.setCircleColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            // 创建一个渐变
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_blue_start_9bcfff_end_ffffff);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            }
        }
        // The marker receives the status string and is tied to this chart before it is installed.
        MyMarkerView myMarkerView = new MyMarkerView(getContext(), R.layout.line_chart_show_value, type);
        myMarkerView.setChartView(mLcEstimatesLineChart);
        mLcEstimatesLineChart.setMarker(myMarkerView);

        //创建此数据集的数据对象
        LineData lineData = new LineData(set1);
        // 将数据插入折线图
        mLcEstimatesLineChart.setData(lineData);
    }

    private void initView(View view) {
        enableDarkBar(true, false);
        mLcEstimatesLineChart = view.findViewById(R.id.lc_estimates_line_chart);
        mTvEstimatesLineChartNoDate = view.findViewById(R.id.tv_estimates_line_chart_no_date);
        mTvEstimatesLineChartType = view.findViewById(R.id.tv_estimates_line_chart_type);
    }

    @Override
    public void setClickEvent(View view) {

    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_estimates_line_chart;
    }
}
