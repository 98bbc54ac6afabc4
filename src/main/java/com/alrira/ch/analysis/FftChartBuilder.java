/*
 * Builds an AChartEngine cubic line chart of a frequency spectrum. createFftChart fills one series
 * from the array, gets a fixed-style renderer from buildRenderer, attaches a series style from
 * buildSeriesRenderer and returns the chart view for the stored context. Axes, labels, colours,
 * zoom and pan are fixed in code, and only the x range depends on the input.
 */
package com.alrira.ch.analysis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FftChartBuilder {
  private Context context = null;
  
  public FftChartBuilder(Context context) {
    this.context = context;
  }
  
  private XYMultipleSeriesRenderer buildRenderer(String title, String xTitle, String yTitle, float yMax, float xMax, int xLabels) {
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    renderer.setChartTitle(title);
    renderer.setChartTitleTextSize(36.0F);
    renderer.setXTitle(xTitle);
    renderer.setAxisTitleTextSize(18.0F);
    renderer.setYTitle(yTitle);
    renderer.setShowGrid(false);
    renderer.setShowGridX(false);
    renderer.setShowGridY(false);
    renderer.setYAxisMin(0.0D);
    // The y range is passed in; createFftChart fixes it at 0 to 3, so larger values lie above the
    // visible axis.
    renderer.setYAxisMax(yMax);
    renderer.setXAxisMin(0.0D);
    renderer.setXAxisMax(xMax);
    renderer.setAxesColor(Color.BLACK);
    renderer.setLabelsColor(Color.BLACK);
    // createFftChart passes 1 as xLabels; the frequency labels come from addXTextLabel, shown
    // through setShowCustomTextGrid.
    renderer.setXLabels(xLabels);
    renderer.setYLabels(8);
    renderer.setLabelsTextSize(18.0F);
    renderer.setYLabelsAlign(Paint.Align.RIGHT);
    renderer.setPointSize(1.0F);
    renderer.setShowLegend(false);
    renderer.setLegendTextSize(20.0F);
    renderer.setShowCustomTextGrid(true);
    renderer.setZoomButtonsVisible(false);
    renderer.setZoomEnabled(false);
    double[] panLimits = { 0.0D, 500.0D, 0.0D, 200.0D };
    renderer.setPanEnabled(false, false);
    renderer.setPanLimits(panLimits);
    renderer.setMargins(new int[] { 50, 50, 50, 30 });
    renderer.setApplyBackgroundColor(true);
    renderer.setBackgroundColor(Color.WHITE);
    renderer.setMarginsColor(Color.WHITE);
    renderer.setXLabelsAngle(0.0F);
    renderer.setBarSpacing(2.0D);
    renderer.setPointSize(3.0F);
    return renderer;
  }
  
  private XYSeriesRenderer buildSeriesRenderer(int color, float lineWidth) {
    XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
    seriesRenderer.setColor(color);
    seriesRenderer.setPointStyle(PointStyle.CIRCLE);
    seriesRenderer.setFillPoints(true);
    seriesRenderer.setLineWidth(lineWidth);
    seriesRenderer.setDisplayChartValues(false);
    return seriesRenderer;
  }
  
  public View createFftChart(float[] spectrum) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
    XYSeries series = new XYSeries("RRi freq.");
    float step;
    int i;
    // A null spectrum leaves the series empty and the renderer unconfigured, giving a chart with
    // no points.
    if (spectrum != null) {
      // Bin 0 is skipped; each point's x is its bin index.
      i = 1;
      while (i < spectrum.length) {
        series.add(i, spectrum[i]);
        i = i + 1;
      }
      renderer = 
         buildRenderer("FFT", "Hz", "", 3.0F, spectrum.length + 1, 1);
      // Each bin is 1/length apart; with length 128 the step is 0.0078125, and bin 16 gives 0.125
      // → (int)12.5 = 12 → label 0.12.
      step = 1.0F / spectrum.length;
      i = 0;
      // label every 16th bin with its frequency, truncated to two decimals
      while (i < 65) {
        if (i % 16 == 0) {
          renderer.addXTextLabel(i, Float.toString((int)(step * i * 100.0F) / 100.0F));
        }
        i = i + 1;
      }
    }
    seriesRenderer = buildSeriesRenderer(Color.argb(255, 241, 90, 36), 5.0F);
    renderer.addSeriesRenderer(seriesRenderer);
    dataset.addSeries(series);
    // 0.5 is the smoothness of the cubic line.
    return ChartFactory.getCubeLineChartView(this.context, dataset, renderer, 0.5F);
  }
}
