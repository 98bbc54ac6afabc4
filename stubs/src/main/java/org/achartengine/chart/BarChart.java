// Stand-in for AChartEngine's org.achartengine.chart.BarChart (served by no registry): holds
// the bar layout type that ChartFactory.getBarChartView takes.
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        DEFAULT
    }
}
