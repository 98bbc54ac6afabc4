// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// the slice data sets of a pie chart.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
}
