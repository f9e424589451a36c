// Stand-in for MPAndroidChart's MarkerView (the library is not served by the registries): the
// pop-up a chart shows over a tapped point, as the app's MyMarkerView extends it, written for this
// project.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view, built from a layout, that the chart draws over the tapped point. It is never added to
 * the view tree: the chart calls {@link #refreshContent} when a point is tapped and draws the
 * marker itself.
 */
public class MarkerView extends RelativeLayout {

    private LineChart chart;

    /**
     * Inflates layoutResource into this view, so its views can be found at once.
     */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * The chart the marker is drawn on; the marker is kept inside its bounds.
     */
    public void setChartView(LineChart chart) {
        this.chart = chart;
    }

    /**
     * Called with the tapped point. Subclasses update their views first, then call this, which
     * measures and lays the marker out at its new size.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Where the marker's top left corner goes, relative to the point, in pixels.
     */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    /**
     * Draws the marker at the point (posX, posY) moved by {@link #getOffset()}, then moved back
     * inside the chart if it would stick out.
     */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        float left = posX + offset.x;
        float top = posY + offset.y;
        if (chart != null) {
            left = Math.max(0, Math.min(left, chart.getWidth() - getWidth()));
            top = Math.max(0, Math.min(top, chart.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
