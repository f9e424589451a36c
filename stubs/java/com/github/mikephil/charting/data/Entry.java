// Stand-in for MPAndroidChart's Entry (the library is not served by the registries): one data
// point, as the app's report charts build it, written for this project.
package com.github.mikephil.charting.data;

/**
 * One point of a line: x and y in data units.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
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
