// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// what a chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    int getColor(int index);

    boolean isVisible();

    boolean isDrawValuesEnabled();

    int getValueTextColor(int index);

    float getValueTextSize();

    ValueFormatter getValueFormatter();

    void calcMinMax();
}
