// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// fills to y = 0 when the data crosses zero, else to the nearer axis bound.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class DefaultFillFormatter implements IFillFormatter {
    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        if (dataSet.getYMax() > 0 && dataSet.getYMin() < 0) {
            return 0f;
        }
        // Reads only the left axis and this set here; the library also weighs the whole chart's
        // data.
        YAxis axis = dataProvider.getAxis(YAxis.AxisDependency.LEFT);
        return dataSet.getYMin() >= 0 ? axis.getAxisMinimum() : axis.getAxisMaximum();
    }
}
