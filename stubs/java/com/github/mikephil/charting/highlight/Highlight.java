// Stand-in for MPAndroidChart's Highlight (the library is not served by the registries): the
// tapped value the chart hands to its marker view, written for this project.
package com.github.mikephil.charting.highlight;

/**
 * The value the user tapped, in data units.
 */
public class Highlight {

    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
