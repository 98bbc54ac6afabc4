// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// what the line renderer reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getCircleColor(int index);

    boolean isDrawFilledEnabled();

    IFillFormatter getFillFormatter();

    Drawable getFillDrawable();

    int getFillColor();

    int getFillAlpha();
}
