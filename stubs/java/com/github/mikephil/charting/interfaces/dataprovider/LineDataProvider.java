// Stand-in for MPAndroidChart's LineDataProvider (the library is not served by the registries):
// the chart as a fill formatter sees it, written for this project.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;

/**
 * The chart that asks a fill formatter where a line's fill ends.
 */
public interface LineDataProvider {

    /**
     * The axis the lines are drawn against.
     */
    YAxis getAxisLeft();
}
