// Stand-in for AChartEngine's org.achartengine.ChartFactory (served by no registry): builds a
// GraphicalView that draws the dataset as lines, bars or points.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Arrays;

public class ChartFactory {

    /** A line chart; this stand-in joins the points with straight segments, not cubic curves. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                     XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer, null);
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        String[] types = new String[dataset.getSeries().size()];
        Arrays.fill(types, GraphicalView.BAR);
        return new GraphicalView(context, dataset, renderer, types);
    }

    /** types[i] ("Line", "Scatter" or "Bar") is the chart type of series i. */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }
}
