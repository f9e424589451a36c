// Stand-in for MPAndroidChart's ILineDataSet (the library is not served by the registries): what
// the chart reads from a line's data set to draw it, written for this project.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.List;

/**
 * One line of a chart: its points and how it is drawn. Sizes are in dp.
 */
public interface ILineDataSet {

    /** The points, in x order. */
    List<Entry> getEntries();

    int getColor();

    float getLineWidth();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    int getCircleHoleColor();

    float getCircleHoleRadius();

    boolean isDrawValuesEnabled();

    boolean isDrawFilledEnabled();

    /** Where the fill below the line ends, or null for the bottom of the left axis. */
    IFillFormatter getFillFormatter();

    /** The fill below the line, or null to fill with {@link #getFillColor()}. */
    Drawable getFillDrawable();

    int getFillColor();
}
