// Stand-in for MPAndroidChart's MPPointF (the library is not served by the registries): a plain
// x/y pair, as the app's marker view returns it, written for this project.
package com.github.mikephil.charting.utils;

/**
 * A point or an offset, in pixels.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
