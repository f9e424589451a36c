/*
 * Shows a chart of how many invoices fall in each month for a year, client filter and status type
 * passed in as arguments. newInstance stores the three strings in the argument bundle. When the
 * base fragment hands over the inflated view, initView binds the chart and two labels. initData
 * then reads the arguments back, loads the matching bills and counts them per month. initData sets
 * the noData flag and the empty-state label before calling initLineChart, which reads that flag,
 * so the two must run in that order.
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

public class InvoiceLineChartFragment extends BaseFragment {

    private static final String TAG = "InvoiceLineChart";

    /**
     * Set by initData from whether any bill matched, and read by initLineChart to decide whether
     * the placeholder Y-axis formatter is installed.
     */
    private boolean noData;
    private LineChart mLcInvoiceLineChart;
    private TextView mTvInvoiceLineChartNoDate;
    private TextView mTvInvoiceLineChartType;

    /**
     * The keys "year", "clients" and "type" must match the ones initData reads; the type string
     * also chooses the chart colors and becomes the label text.
     */
    public static InvoiceLineChartFragment newInstance(String year, String clients, String type) {
        InvoiceLineChartFragment f = new InvoiceLineChartFragment();
        Bundle args = new Bundle();
        args.putString("year", year);
        args.putString("clients", clients);
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_invoice_line_chart;
    }

    @Override
    public void setClickEvent(View v) {

    }

    /**
     * Binding has to come first because initData writes straight to the empty-state and type
     * labels.
     */
    @Override
    public void findViewById(View view) {
        //初始化View
        initView(view);
        //设置数据
        initData();
    }


    private void initData() {
        ///获取参数
        Bundle arguments = getArguments();
        // Without arguments nothing is loaded, the flag keeps its previous value and the chart
        // stays unconfigured.
        if (arguments == null) return;
        String year = arguments.getString("year");
        String clients = arguments.getString("clients");
        String type = arguments.getString("type");

        ////获取当前票据对象
        List<InvEst> billsList = InvoiceUtil.obtainBillsByType(year, clients, type,"INVOICE");
        if (billsList.size() == 0) {
            noData = true;
            mTvInvoiceLineChartNoDate.setVisibility(View.VISIBLE);
        } else {
            noData = false;
            mTvInvoiceLineChartNoDate.setVisibility(View.GONE);
        }

        // Concatenating with an empty string turns a null type into the text "null" instead of
        // passing null to setText.
        mTvInvoiceLineChartType.setText("" + type);

        //获取当前月份List
        List<Integer> monthCountList = InvoiceUtil.getMonthCount(billsList);
        //获取最高值
        Integer maxCount = InvoiceUtil.getMaxCount(monthCountList);
        ///初始化折线统计图
        initLineChart(monthCountList, maxCount, type);

    }


    /**
     * monthCountList supplies one Y value per X index starting at 0, and maxCount sets the top of
     * the Y axis; both are computed by initData from the same bill list.
     */
    private void initLineChart(List<Integer> monthCountList, Integer maxCount, String type) {

        /////背景颜色
        mLcInvoiceLineChart.setBackgroundColor(Color.WHITE);
        //是否有描述
        mLcInvoiceLineChart.getDescription().setEnabled(false);
        //能否触摸
        mLcInvoiceLineChart.setTouchEnabled(true);
        //是否允许侧滑
        mLcInvoiceLineChart.setDragEnabled(false);
        //是否允许缩放
        mLcInvoiceLineChart.setScaleEnabled(false);
        //是否隐藏图底部描述
        mLcInvoiceLineChart.getLegend().setEnabled(false);

        ///获取X轴
        XAxis xAxis = mLcInvoiceLineChart.getXAxis();
        //设置折线图X轴在底部,默认的是在顶部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //去掉Defalt 自带的背景网格
        xAxis.setDrawGridLines(false);
        // Each label is the short month name at the integer part of the X value, so an X value of
        // 2.0 reads the third name. The formatter also resets the axis color, bold typeface and
        // 12sp size every time a label is requested.
        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                axis.setTextColor(Color.BLACK);
                //加粗文字样式
                Typeface textType = Typeface.defaultFromStyle(Typeface.BOLD);
                axis.setTypeface(textType);
                //设置文字大小
                axis.setTextSize(12f);
                // The index comes from the point positions, so the month list must not be longer
                // than the month-name array.
                return DateUtil.getMonthShortName()[(int) value];
            }
        });

        //设置X轴标签数量
        xAxis.setLabelCount(monthCountList.size(), true);

        ///获取Y轴
        YAxis leftYAxis = mLcInvoiceLineChart.getAxisLeft();
        //设置右边Y轴不可见
        YAxis rightYAxis = mLcInvoiceLineChart.getAxisRight();
        // Only the left axis carries values; the right one is switched off entirely rather than
        // just hidden.
        rightYAxis.setEnabled(false);

        //设置虚线网格线
        leftYAxis.enableGridDashedLine(10f, 10f, 0f);
        //不要左边Y轴的轴线
        leftYAxis.setDrawAxisLine(false);
        //Y轴刻度最大值
        leftYAxis.setAxisMaximum(maxCount);
        //Y轴起始值
        leftYAxis.setAxisMinimum(0);
        //Y轴需等分
        leftYAxis.setGranularity(maxCount / 2);
        // noData follows the last load. With no bills the Y labels read "0" at the bottom, "----"
        // at half and at the top, and are blank elsewhere.
        if (noData) {
            //自定义Y轴上数据的显示方式
            leftYAxis.setValueFormatter(new ValueFormatter() {
                // maxCount / 2 is integer division, the same step used for the granularity, so
                // with maxCount 5 the dash label is matched at 2 and again at 5.
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    if (value == 0) {
                        return "0";
                    } else if (value == maxCount / 2) {
                        return "----";
                    } else if (value == maxCount) {
                        return "----";
                    }
                    // Every other tick gets an empty label, so only the bottom, middle and top
                    // carry text.
                    return "";
                }
            });
        }
        //Y轴文字距左边的距离
        leftYAxis.setXOffset(10f);
        //文字大小
        leftYAxis.setTextSize(12);

        // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ 每一个点在折线上的实例化对象Entry ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        ArrayList<Entry> entries = new ArrayList<Entry>();
        // Point i takes X value i and that month's count as Y, so the first month sits at X 0 and
        // the X labels can index the month names directly.
        for (int i = 0; i < monthCountList.size(); i++) {
            Entry entry = new Entry(i, monthCountList.get(i));
            entries.add(entry);
        }

        // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ (数据集合)表示每一条线的颜色，具体属性，
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        //显示和修改折线下部背景颜色
        lineDataSet.setDrawFilled(true);
        // The fill runs from the line down to the left axis minimum, which was set to 0 above, so
        // the shaded area always reaches the bottom of the plot.
        lineDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return mLcInvoiceLineChart.getAxisLeft().getAxisMinimum();
            }
        });

        //显示圆点中间是否有洞洞
        lineDataSet.setDrawCircleHole(true);

        //圆点中间洞洞的颜色
        lineDataSet.setCircleHoleColor(Color.WHITE);
        //折线宽度
        lineDataSet.setLineWidth(2f);
        //圆点的大小
        lineDataSet.setCircleRadius(4f);
        //圆点中间洞洞的大小
        lineDataSet.setCircleHoleRadius(2f);
        //折现上X,Y坐标值是否显示
        lineDataSet.setDrawValues(false);

        // The type chooses one of four colors shared by the type label, line, circles and fill;
        // the comparison is case-sensitive.
        if (type.equals("Paid")) {
            mTvInvoiceLineChartType.setTextColor(getResources().getColor(R.color.color_orange_e56124));
            //折线的颜色
            lineDataSet.setColor(getResources().getColor(R.color.color_orange_e56124));
            //圆点的颜色
            lineDataSet.setCircleColor(getResources().getColor(R.color.color_orange_e56124));
            //当android版本大于等于4.3的时候
            if (Utils.getSDKInt() >= 18) {
                // From API 18 the area under the line uses a gradient drawable; older versions
                // fall back to a solid fill in the line color.
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_orange_start_ff9462_end_ffffff);
                //设置折线下部的背景色
                lineDataSet.setFillDrawable(drawable);
            } else {
                //否则
                //折线下方填充色
                lineDataSet.setFillColor(getResources().getColor(R.color.color_orange_e56124));
            }

        } else if (type.equals("Unpaid")) {
            mTvInvoiceLineChartType.setTextColor(getResources().getColor(R.color.color_yellow_e79303));
            lineDataSet.setColor(getResources().getColor(R.color.color_yellow_e79303));
            lineDataSet.setCircleColor(getResources().getColor(R.color.color_yellow_e79303));
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_yellow_start_ffcf7d_end_ffffff);
                lineDataSet.setFillDrawable(drawable);//设置背景色
            } else {
                lineDataSet.setFillColor(getResources().getColor(R.color.color_yellow_e79303));
            }
        } else if (type.equals("Overdue")) {
            mTvInvoiceLineChartType.setTextColor(getResources().getColor(R.color.color_green_36c373));
            lineDataSet.setColor(getResources().getColor(R.color.color_green_36c373));
            lineDataSet.setCircleColor(getResources().getColor(R.color.color_green_36c373));
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_green_start_93ffc2_end_ffffff);
                lineDataSet.setFillDrawable(drawable);//设置背景色
            } else {
                lineDataSet.setFillColor(getResources().getColor(R.color.color_green_36c373));
            }

        } else {
            // Default branch, taken for any type other than the three exact strings above,
            // including an empty string.
            mTvInvoiceLineChartType.setTextColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            lineDataSet.setColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            lineDataSet.setCircleColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_rectangle_gradient_blue_start_9bcfff_end_ffffff);
                lineDataSet.setFillDrawable(drawable);//设置背景色
            } else {
                lineDataSet.setFillColor(getResources().getColor(R.color.color_blue_ff2d9bff));
            }
        }

        //创建MarkerView
        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.line_chart_show_value, type);
        //设置ChartView
        mv.setChartView(mLcInvoiceLineChart);
        //设置MarkerView
        mLcInvoiceLineChart.setMarker(mv);

        // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊  最后显示出来的折线 Data ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        LineData lineData = new LineData(lineDataSet);
        // Data is assigned last, so every axis, dataset and marker setting above is already in
        // place when the chart takes it.
        mLcInvoiceLineChart.setData(lineData);
    }

    /**
     * Before binding the chart and the two labels by id, asks the base fragment to switch the
     * status bar style through enableDarkBar.
     */
    private void initView(View view) {
        //改变状态栏
        enableDarkBar(true, false);

        mLcInvoiceLineChart = view.findViewById(R.id.lc_invoice_line_chart);
        mTvInvoiceLineChartNoDate = view.findViewById(R.id.tv_invoice_line_chart_no_date);
        mTvInvoiceLineChartType = view.findViewById(R.id.tv_invoice_line_chart_type);
    }
}
