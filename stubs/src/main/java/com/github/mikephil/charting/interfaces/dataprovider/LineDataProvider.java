// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// the chart as the line renderer sees it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

public interface LineDataProvider {
    LineData getLineData();

    Transformer getTransformer(YAxis.AxisDependency axis);

    YAxis getAxis(YAxis.AxisDependency axis);
}
