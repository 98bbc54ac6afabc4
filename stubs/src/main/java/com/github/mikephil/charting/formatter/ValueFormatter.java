// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// turns values into the text drawn for data labels and axis labels.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public abstract class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    /** Text for a value; the default prints one decimal. */
    public String getFormattedValue(float value) {
        // The library's base class returns String.valueOf(value) instead.
        return format.format(value);
    }

    /** Text for an axis label; the default is the value's text. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
