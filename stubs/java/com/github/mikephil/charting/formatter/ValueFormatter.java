// Stand-in for MPAndroidChart's ValueFormatter (the library is not served by the registries): the
// axis label formatter the app's report charts subclass, written for this project.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Utils;

/**
 * Turns axis values into label text. Subclasses override {@link #getAxisLabel}.
 */
public abstract class ValueFormatter {

    /**
     * The label of an axis value. The chart calls this while it draws; the axis's text style
     * setters may be called from here. By default a whole number has no decimals and any other
     * value one.
     */
    public String getAxisLabel(float value, AxisBase axis) {
        return Utils.formatNumber(value, value == Math.rint(value) ? 0 : 1, false);
    }
}
