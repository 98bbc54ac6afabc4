// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (served by no
// registry): colour, line width and point style of one series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color = 0xff0000ff;
    public float lineWidth = 1f;
    public boolean fillPoints;
    public PointStyle pointStyle = PointStyle.CIRCLE;

    public void setColor(int color) { this.color = color; }
    public void setLineWidth(float width) { this.lineWidth = width; }
    public void setFillPoints(boolean fill) { this.fillPoints = fill; }
    public void setPointStyle(PointStyle style) { this.pointStyle = style; }
    /** Values are never written beside the points in this stand-in. */
    public void setDisplayChartValues(boolean display) { }
}
