// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (served by no
// registry): the chart-wide settings that GraphicalView draws with. The drawn chart is static:
// the zoom, pan, grid and legend switches are accepted and have nothing to act on.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    public final Map<Double, String> xTextLabels = new TreeMap<>();
    /**
     * xTitle, yTitle and axisTitleTextSize are stored, but GraphicalView here never draws axis
     * titles, which AChartEngine does.
     */
    public String chartTitle = "", xTitle = "", yTitle = "";
    public float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10, pointSize = 3;
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public double barSpacing;
    public int axesColor = 0xff888888, labelsColor = 0xff888888, backgroundColor, marginsColor;
    public boolean applyBackgroundColor;
    public int[] margins = {20, 30, 10, 20};
    /**
     * The label counts and yLabelsAlign are kept, but no numeric labels are drawn from them here,
     * unlike AChartEngine.
     */
    public int xLabels = 5, yLabels = 5;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public void setChartTitle(String t) { chartTitle = t; }
    public void setChartTitleTextSize(float s) { chartTitleTextSize = s; }
    public void setXTitle(String t) { xTitle = t; }
    public void setYTitle(String t) { yTitle = t; }
    public void setAxisTitleTextSize(float s) { axisTitleTextSize = s; }
    public void setLabelsTextSize(float s) { labelsTextSize = s; }
    public void setPointSize(float s) { pointSize = s; }
    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public void setAxesColor(int c) { axesColor = c; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] m) { margins = m; }
    public void setXLabels(int n) { xLabels = n; }
    public void setYLabels(int n) { yLabels = n; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    /**
     * The angle is ignored here; AChartEngine rotates the x labels by it.
     */
    public void setXLabelsAngle(float angle) { }
    public void setShowGrid(boolean show) { }
    public void setShowGridX(boolean show) { }
    public void setShowGridY(boolean show) { }
    public void setShowCustomTextGrid(boolean show) { }
    public void setShowLegend(boolean show) { }
    public void setLegendTextSize(float s) { }
    public void setZoomButtonsVisible(boolean visible) { }
    public void setZoomEnabled(boolean enabled) { }
    public void setPanEnabled(boolean x, boolean y) { }
    public void setPanLimits(double[] limits) { }
}
