// Stand-in for MPAndroidChart's CandleEntry (the library is not served by the registries): the
// entry type the app's marker view tests for, written for this project.
package com.github.mikephil.charting.data;

/**
 * A point with a high and a low value; its y is the middle of the two.
 */
public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float x, float high, float low) {
        super(x, (high + low) / 2f);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
