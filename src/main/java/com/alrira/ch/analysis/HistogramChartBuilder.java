/*
 * Builds an achartengine bar-chart View showing how many input values fall into each of 32 bins.
 * buildView counts the values, then styles the chart with createBarRenderer for axes and layout
 * and createSeriesRenderer for the bar colour. The Context given to the constructor is used only
 * to create the final view.
 */
package com.alrira.ch.analysis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HistogramChartBuilder {

    private Context context;

    public HistogramChartBuilder(Context context){
        this.context = context;
    }

    /**
     * Axis ranges come from the arguments rather than from the data, and zoom and pan are turned
     * off, so the chart always spans 0 to xMax by 0 to yMax.
     */
    private XYMultipleSeriesRenderer createBarRenderer(String title, String xTitle, String yTitle, float yMax, float xMax, int xLabels){
        // 主要设定XYChart的属性
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

        // 建立图表标题及字体大小
        mRenderer.setChartTitle(title);
        mRenderer.setChartTitleTextSize(36);
        // 建立X,Y轴标签文字
        mRenderer.setXTitle(xTitle);

        mRenderer.setAxisTitleTextSize(18);

        mRenderer.setYTitle(yTitle);

        // 是否显示网格
        mRenderer.setShowGrid(false);
        mRenderer.setShowGridX(false);
        mRenderer.setShowGridY(false);

        // 设定Y轴实际最小及最大值
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(yMax);

        mRenderer.setXAxisMin(0);
        mRenderer.setXAxisMax(xMax);

        mRenderer.setAxesColor(Color.BLACK);
        mRenderer.setLabelsColor(Color.BLACK);

        // 设定坐标轴对齐方式
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        // 设定Y轴数值的间隔距离
        mRenderer.setXLabels(xLabels);
        mRenderer.setYLabels(8);

        // 设定X轴数字的高度
        mRenderer.setLabelsTextSize(18);


        // 设定圆点大小
        mRenderer.setPointSize(1);

        // 设置legend是否显示
        mRenderer.setShowLegend(false);
        // 设置legend text大小
        mRenderer.setLegendTextSize(20);

        mRenderer.setShowCustomTextGrid(true);

        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setZoomEnabled(false);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setPanLimits(new double[]{0, 500, 0, 200});



        mRenderer.setMargins(new int[]{50, 50, 50, 30});

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(Color.WHITE);

        mRenderer.setXLabelsAngle(0);

        mRenderer.setBarSpacing(2);
        mRenderer.setPointSize(3);

        return mRenderer;
    }

    /**
     * Each series needs its own renderer, added to the multi-renderer in the same order as its
     * series is added to the dataset.
     */
    private XYSeriesRenderer createSeriesRenderer(int color, float lineWidth){
        // 主要设定这个XYChart中每个组成部分的属性
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        // 设定长条图的颜色
        renderer.setColor(color);
        renderer.setPointStyle(org.achartengine.chart.PointStyle.CIRCLE);

        renderer.setFillPoints(true);

        renderer.setLineWidth(lineWidth);
        renderer.setDisplayChartValues(false);
        return renderer;
    }

    public View buildView(float[] data){
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        XYSeries series;

        series = new XYSeries("Histogram");
        float step = 0.5f;
        // Bin i covers values from i * 0.05 up to (i + 1) * 0.05, so the 32 bins span 0 to 1.6.
        float sum[] = new float[32];
        if(data!=null){
            for(int i = 0; i < data.length; i++){
                // Each value is scaled by 10 and divided by the 0.5 step, so bin = value * 20; for
                // example 0.83 goes to bin 16. Values whose index falls outside 0..31 are not
                // counted.
                int index = (int)((data[i] * 10) / step);
                // The (int) cast truncates toward zero, so a small negative value such as -0.02
                // (index -0.4) still lands in bin 0.
                if(index < 0 || index >= sum.length){
                    continue;
                }
                sum[index] += 1;
            }
        }
        // Every bin is added, empty ones included, so the x axis always shows 32 bars at x = 0 to
        // 31.
        for(int i = 0; i < 32; i++){
            series.add(i, sum[i]);
        }
        // The y axis is fixed at 0 to 100 whatever the counts are.
        renderer = createBarRenderer("Histogram", "(Rs)", "Hz", 100, 32, 32);
        seriesRenderer = createSeriesRenderer(Color.argb(255, 67, 120, 182), 1);
        renderer.addSeriesRenderer(seriesRenderer);
        dataset.addSeries(series);

        return ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }
}
