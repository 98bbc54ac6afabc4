// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (the library is served by no
// registry): the point shapes a series can be drawn with.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
