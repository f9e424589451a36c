// Stand-in for MPAndroidChart's Legend (the library is not served by the registries): the chart
// part the app switches off, written for this project.
package com.github.mikephil.charting.components;

/**
 * The chart's legend. This chart does not draw a legend, so only the ComponentBase switch and
 * style exist.
 */
public class Legend extends ComponentBase {
}
