// Stand-in for MPAndroidChart's Description (the library is not served by the registries): the
// chart part the app switches off, written for this project.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. This chart has no description text to show, so only the
 * ComponentBase switch and style exist.
 */
public class Description extends ComponentBase {
}
