// Stand-in for MPAndroidChart's XAxis (the library is not served by the registries): the x axis
// of the app's report charts, written for this project.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis, with its labels above (TOP, the default) or below (BOTTOM) the chart.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
