// Stand-in for MPAndroidChart's ILineDataSet (MPAndroidChart is not served): what LineData and LineChart read from a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean addEntry(Entry e);

    void clear();

    int getColor();

    float getLineWidth();

    YAxis.AxisDependency getAxisDependency();
}
