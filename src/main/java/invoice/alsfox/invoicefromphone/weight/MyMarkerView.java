/*
 * Chart marker for MPAndroidChart that shows the highlighted entry's value as a whole number with
 * thousands separators. Its text color is picked from the line type given at construction. The
 * library calls refreshContent each time a point is highlighted and getOffset to place the marker
 * relative to that point.
 */
package invoice.alsfox.invoicefromphone.weight;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import invoice.alsfox.invoicefromphone.R;

public class MyMarkerView extends MarkerView {

    private final TextView mTvLineChartMarkViewValue;
    /**
     * Switched on in refreshContent, so it must not be null or the switch throws a
     * NullPointerException.
     */
    private final String lineType;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param layoutResource the layout resource to use for the MarkerView
     * @param lineType       the line type that selects the text color
     */
    public MyMarkerView(Context context, int layoutResource, String lineType) {
        super(context, layoutResource);
        mTvLineChartMarkViewValue = findViewById(R.id.tv_line_chart_mark_view_value);

        this.lineType = lineType;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // A line type that matches no case sets no color, so the text keeps whatever color it
        // already had.
        switch (lineType) {
            case "All":
                mTvLineChartMarkViewValue.setTextColor(getContext().getResources().getColor(R.color.color_blue_ff2d9bff));
                break;
            case "Paid":
            case "Accepted":
                mTvLineChartMarkViewValue.setTextColor(getContext().getResources().getColor(R.color.color_orange_e56124));
                break;
            case "Pending":
            case "Overdue":
                mTvLineChartMarkViewValue.setTextColor(getContext().getResources().getColor(R.color.color_green_36c373));
                break;
            case "Unpaid":
            case "Rejected":
                mTvLineChartMarkViewValue.setTextColor(getContext().getResources().getColor(R.color.color_yellow_e79303));
                break;
        }
        // Candle entries show their high value; any other entry shows its y value, rounded to 0
        // decimals with thousands grouping, e.g. 12345.6 becomes "12,346".
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            mTvLineChartMarkViewValue.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            mTvLineChartMarkViewValue.setText("" + Utils.formatNumber(e.getY(), 0, true));
        }
        // Called after setText so the base class measures and lays out the view with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Draws the marker 10 px left of and 60 px above the highlighted point, in pixels rather
        // than dp.
        return new MPPointF(-10, -60);
    }

}
