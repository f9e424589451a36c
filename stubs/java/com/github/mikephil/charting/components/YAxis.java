// Stand-in for MPAndroidChart's YAxis (the library is not served by the registries): the value
// axes of the app's report charts, written for this project.
package com.github.mikephil.charting.components;

/**
 * A value axis, drawn on the left or the right of the chart. Everything it has is AxisBase's.
 */
public class YAxis extends AxisBase {
}
