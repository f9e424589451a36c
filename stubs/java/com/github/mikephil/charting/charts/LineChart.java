// Stand-in for MPAndroidChart's LineChart (the library is not served by the registries): a plain
// line chart view with the members the app's report charts call, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Draws its lines over the plot area: the fill below each line, the line, a circle on each point,
 * dashed or solid grid lines at the label values, the axis lines, and the labels the axes'
 * formatters give. The lines are drawn against the left axis. The x axis's labels sit above or
 * below the plot, the left axis's labels on its left and the right axis's on its right; a
 * disabled axis draws nothing.
 * <p>
 * With touch enabled, a tap picks the nearest point: the marker view is refreshed with it and
 * drawn over it. A second tap on the same point hides the marker. There is no animation, drag or
 * zoom; the description and the legend are not drawn.
 */
public class LineChart extends View implements LineDataProvider {

    private static final float LABEL_GAP_DP = 4f;
    private static final float VALUE_TEXT_SIZE_DP = 9f;
    /** Opacity of a fill colour (0-255); a fill drawable is drawn as it is. */
    private static final int FILL_ALPHA = 85;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** The plot area, as laid out by the last draw. */
    private final RectF content = new RectF();
    private final float density;
    private final int touchSlop;

    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private boolean touchEnabled = true;
    /** Kept as set; this chart never drags. */
    private boolean dragEnabled = true;
    /** Kept as set; this chart never zooms. */
    private boolean scaleEnabled = true;

    private float downX;
    private float downY;
    private boolean moved;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density);
        axisLinePaint.setColor(Color.GRAY);
        axisLinePaint.setStrokeWidth(density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.DKGRAY);
        valuePaint.setTextSize(VALUE_TEXT_SIZE_DP * density);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Whether a tap shows the marker.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * The view drawn over a tapped point.
     */
    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    /**
     * Shows these lines (replacing any before), with no point tapped.
     */
    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, or with only empty sets, this stub draws nothing, unlike MPAndroidChart,
        // which draws its no-data text when no data is set.
        if (!hasEntries()) {
            return;
        }
        calculateRanges();

        // The formatters run first: they may change the axes' text style.
        float[] xValues = xAxis.getLabelValues();
        String[] xLabels = xAxis.isEnabled() ? labels(xAxis, xValues) : new String[0];
        float[] leftValues = axisLeft.getLabelValues();
        String[] leftLabels = axisLeft.isEnabled() ? labels(axisLeft, leftValues) : new String[0];
        float[] rightValues = axisRight.getLabelValues();
        String[] rightLabels = axisRight.isEnabled() ? labels(axisRight, rightValues) : new String[0];

        layoutContent(xLabels, leftLabels, rightLabels);

        drawGrid(canvas, xValues, leftValues);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.isDrawFilledEnabled()) {
                drawFill(canvas, set);
            }
            drawLine(canvas, set);
        }
        drawAxisLines(canvas);
        drawXLabels(canvas, xValues, xLabels);
        drawYLabels(canvas, axisLeft, leftValues, leftLabels, true);
        drawYLabels(canvas, axisRight, rightValues, rightLabels, false);

        // Only the marker shows a tapped point here; MPAndroidChart's line data sets also draw
        // highlight indicator lines through it by default.
        if (highlighted != null && marker != null) {
            marker.draw(canvas, pixelX(highlighted.getX()), pixelY(highlighted.getY()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    Entry tapped = nearestEntry(event.getX(), event.getY());
                    highlight(tapped == highlighted ? null : tapped);
                }
                return true;
            default:
                return true;
        }
    }

    private void highlight(Entry entry) {
        highlighted = entry;
        if (entry != null && marker != null) {
            marker.refreshContent(entry, new Highlight(entry.getX(), entry.getY()));
        }
        invalidate();
    }

    /**
     * The point closest to (x, y) in x, and of those the closest in y.
     */
    private Entry nearestEntry(float x, float y) {
        Entry best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                float dx = Math.abs(pixelX(e.getX()) - x);
                float dy = Math.abs(pixelY(e.getY()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void calculateRanges() {
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        xAxis.calculate(xMin, xMax);
        // Both y axes take the bare data range here. MPAndroidChart's YAxis by default widens each
        // end by 10% of the range, and it computes each axis only from the sets that depend on it.
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    private static String[] labels(AxisBase axis, float[] values) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = axis.getValueFormatter().getAxisLabel(values[i], axis);
        }
        return labels;
    }

    /**
     * Sets the plot area: the view less its padding, the room of the labels, and half a label at
     * the ends so the outer labels fit.
     */
    private void layoutContent(String[] xLabels, String[] leftLabels, String[] rightLabels) {
        float gap = LABEL_GAP_DP * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();

        float yTextHeight = 0;
        if (leftLabels.length > 0) {
            applyStyle(axisLeft);
            left += widest(leftLabels) + axisLeft.getXOffset() * density;
            yTextHeight = textHeight();
        }
        if (rightLabels.length > 0) {
            applyStyle(axisRight);
            right -= widest(rightLabels) + axisRight.getXOffset() * density;
            yTextHeight = Math.max(yTextHeight, textHeight());
        }
        float circleRoom = 0;
        for (ILineDataSet set : data.getDataSets()) {
            circleRoom = Math.max(circleRoom, set.getCircleRadius() * density);
        }
        float endRoom = Math.max(yTextHeight / 2f, circleRoom);
        float contentTop = top + endRoom;
        float contentBottom = bottom - endRoom;
        float contentLeft = left;
        float contentRight = right;
        if (xLabels.length > 0) {
            applyStyle(xAxis);
            float labelRoom = textHeight() + gap;
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                contentBottom = bottom - Math.max(labelRoom, circleRoom);
            } else {
                contentTop = top + Math.max(labelRoom, circleRoom);
            }
            contentLeft = Math.max(left, getPaddingLeft() + labelPaint.measureText(xLabels[0]) / 2f);
            contentRight = Math.min(right, getWidth() - getPaddingRight()
                    - labelPaint.measureText(xLabels[xLabels.length - 1]) / 2f);
        }
        contentLeft = Math.max(contentLeft, left + circleRoom);
        contentRight = Math.min(contentRight, right - circleRoom);
        content.set(contentLeft, contentTop, Math.max(contentLeft, contentRight), Math.max(contentTop, contentBottom));
    }

    private void drawGrid(Canvas canvas, float[] xValues, float[] leftValues) {
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            gridPaint.setPathEffect(xAxis.getGridDashPathEffect());
            for (float value : xValues) {
                float x = pixelX(value);
                path.reset();
                path.moveTo(x, content.top);
                path.lineTo(x, content.bottom);
                canvas.drawPath(path, gridPaint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            gridPaint.setPathEffect(axisLeft.getGridDashPathEffect());
            for (float value : leftValues) {
                float y = pixelY(value);
                path.reset();
                path.moveTo(content.left, y);
                path.lineTo(content.right, y);
                canvas.drawPath(path, gridPaint);
            }
        }
    }

    private void drawFill(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        float fillValue = set.getFillFormatter() != null
                ? set.getFillFormatter().getFillLinePosition(set, this)
                : axisLeft.getAxisMinimum();
        float fillY = pixelY(fillValue);
        path.reset();
        path.moveTo(pixelX(entries.get(0).getX()), fillY);
        for (Entry e : entries) {
            path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
        }
        path.lineTo(pixelX(entries.get(entries.size() - 1).getX()), fillY);
        path.close();

        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            int saved = canvas.save();
            canvas.clipPath(path);
            drawable.setBounds((int) content.left, (int) content.top, (int) Math.ceil(content.right), (int) Math.ceil(fillY));
            drawable.draw(canvas);
            canvas.restoreToCount(saved);
        } else {
            fillPaint.setColor(set.getFillColor());
            fillPaint.setAlpha(FILL_ALPHA);
            canvas.drawPath(path, fillPaint);
        }
    }

    private void drawLine(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
            } else {
                path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, linePaint);

        float radius = set.getCircleRadius() * density;
        float holeRadius = set.getCircleHoleRadius() * density;
        for (Entry e : entries) {
            float x = pixelX(e.getX());
            float y = pixelY(e.getY());
            if (radius > 0) {
                circlePaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, circlePaint);
                if (set.isDrawCircleHoleEnabled() && holeRadius > 0 && holeRadius < radius) {
                    circlePaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, holeRadius, circlePaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                // Values are always written with one decimal here, whereas MPAndroidChart formats
                // them with the data set's value formatter.
                canvas.drawText(Utils.formatNumber(e.getY(), 1, false), x,
                        y - radius - LABEL_GAP_DP * density, valuePaint);
            }
        }
    }

    private void drawAxisLines(Canvas canvas) {
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, axisLinePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, axisLinePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, axisLinePaint);
        }
    }

    private void drawXLabels(Canvas canvas, float[] values, String[] labels) {
        if (labels.length == 0) {
            return;
        }
        applyStyle(xAxis);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float gap = LABEL_GAP_DP * density;
        float baseline = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? content.bottom + gap - metrics.ascent
                : content.top - gap - metrics.descent;
        for (int i = 0; i < values.length; i++) {
            canvas.drawText(labels[i], pixelX(values[i]), baseline, labelPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] values, String[] labels, boolean leftSide) {
        if (labels.length == 0) {
            return;
        }
        applyStyle(axis);
        labelPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float centreShift = -(metrics.ascent + metrics.descent) / 2f;
        float offset = axis.getXOffset() * density;
        float x = leftSide ? content.left - offset : content.right + offset;
        for (int i = 0; i < values.length; i++) {
            canvas.drawText(labels[i], x, pixelY(axis, values[i]) + centreShift, labelPaint);
        }
    }

    private void applyStyle(AxisBase axis) {
        labelPaint.setTextSize(axis.getTextSize() * density);
        labelPaint.setColor(axis.getTextColor());
        labelPaint.setTypeface(axis.getTypeface());
    }

    private float widest(String[] labels) {
        float widest = 0;
        for (String label : labels) {
            widest = Math.max(widest, labelPaint.measureText(label));
        }
        return widest;
    }

    private float textHeight() {
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float pixelX(float x) {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        if (range == 0) {
            return content.centerX();
        }
        return content.left + (x - xAxis.getAxisMinimum()) / range * content.width();
    }

    /**
     * The pixel row of a data value; the lines are drawn against the left axis.
     */
    private float pixelY(float y) {
        // Every set is drawn against the left axis here, even one whose axis dependency is the
        // right axis, which MPAndroidChart would plot against the right axis.
        return pixelY(axisLeft, y);
    }

    private float pixelY(YAxis axis, float y) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        if (range == 0) {
            return content.centerY();
        }
        return content.bottom - (y - axis.getAxisMinimum()) / range * content.height();
    }
}
