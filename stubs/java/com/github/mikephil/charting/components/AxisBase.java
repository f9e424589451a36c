// Stand-in for MPAndroidChart's AxisBase (the library is not served by the registries): the axis
// range, labels and lines of the app's report charts, written for this project.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its range (set, or taken from the data), the values that get a label and a grid line,
 * the label formatter, and whether grid lines and the axis line are drawn.
 * <p>
 * Label values: with setLabelCount(n, true), exactly n values spread evenly from the minimum to
 * the maximum (n = 12 over 0..11 gives 0, 1, ..., 11). Otherwise, with a granularity g, every
 * multiple of g from the minimum up to the maximum; without one, 6 (or the set count) values spread
 * evenly.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private DashPathEffect gridDashPathEffect;
    private boolean customMinimum;
    private boolean customMaximum;
    private float axisMinimum;
    private float axisMaximum;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /**
     * Draws the grid lines dashed: lineLength pixels drawn, spaceLength left out, starting phase
     * pixels into the pattern.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /**
     * The dash pattern of the grid lines, or null for solid lines.
     */
    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    /**
     * The low end of the axis: the set minimum, or the lowest data value once the chart has data.
     */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /**
     * The high end of the axis: the set maximum, or the highest data value once the chart has data.
     */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * The step between label values when the label count is not forced; 0 for none.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Takes the ends that were not set from the data's range. A flat range is widened by 1 so the
     * axis keeps a length.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!customMinimum) {
            axisMinimum = dataMin;
        }
        if (!customMaximum) {
            axisMaximum = dataMax;
        }
        if (axisMaximum <= axisMinimum) {
            if (!customMaximum) {
                axisMaximum = axisMinimum + 1f;
            } else if (!customMinimum) {
                axisMinimum = axisMaximum - 1f;
            }
        }
    }

    /**
     * The values that get a label and a grid line, low to high (see the class comment).
     */
    public float[] getLabelValues() {
        float range = axisMaximum - axisMinimum;
        List<Float> values = new ArrayList<>();
        if (!forceLabels && granularity > 0 && range > 0) {
            float first = (float) Math.ceil(axisMinimum / granularity) * granularity;
            float last = axisMaximum + range * 1e-5f;
            for (int k = 0; first + k * granularity <= last; k++) {
                values.add(first + k * granularity);
            }
        } else if (labelCount <= 1 || range <= 0) {
            values.add(axisMinimum);
        } else {
            for (int i = 0; i < labelCount; i++) {
                values.add(axisMinimum + range * i / (labelCount - 1));
            }
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
