// Stand-in for MPAndroidChart's IFillFormatter (the library is not served by the registries): the
// callback the app's report charts implement, written for this project.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Says down to which y value (in data units) the area below a line is filled.
 */
public interface IFillFormatter {

    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
