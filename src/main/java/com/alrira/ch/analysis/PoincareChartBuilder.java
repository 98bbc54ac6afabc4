/*
 * Builds an achartengine View that plots each value against the next one as a scatter, with two
 * grey reference segments drawn over it. buildView fills the three series, createScatterRenderer
 * fixes axes and layout, and createSeriesRenderer styles each series. The three series, their
 * renderers and the chart type names are matched up by position.
 */
package com.alrira.ch.analysis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PoincareChartBuilder {

    private Context context;

    public PoincareChartBuilder(Context context){
        this.context = context;
    }

    /**
     * Both axes start at 0 and end at the given maxima, and zoom and pan are disabled, so points
     * outside that box cannot be brought into view.
     */
    private XYMultipleSeriesRenderer createScatterRenderer(String title, String xTitle, String yTitle, float yMax, float xMax, int xLabels){
        // 主要設定XYChart的屬性
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

        // 建立圖表標題及字體大小
        mRenderer.setChartTitle(title);
        mRenderer.setChartTitleTextSize(36);
        // 建立X,Y軸標籤文字
        mRenderer.setXTitle(xTitle);

        mRenderer.setAxisTitleTextSize(18);

        mRenderer.setYTitle(yTitle);

        // 是否顯示網格
        mRenderer.setShowGrid(false);
        mRenderer.setShowGridX(false);
        mRenderer.setShowGridY(false);

        // 設定Y軸實際最小及最大值
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(yMax);

        mRenderer.setXAxisMin(0);
        mRenderer.setXAxisMax(xMax);

        mRenderer.setAxesColor(Color.BLACK);
        mRenderer.setLabelsColor(Color.BLACK);

        // 設定座標軸對齊方式
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        // 設定Y軸數值的間隔距離
        mRenderer.setXLabels(xLabels);
        mRenderer.setYLabels(8);

        // 設定X軸數字的高度
        mRenderer.setLabelsTextSize(18);


        // 設定圓點大小
        mRenderer.setPointSize(1);

        // 設置legend是否顯示
        mRenderer.setShowLegend(false);
        // 設置legend text大小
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

    private XYSeriesRenderer createSeriesRenderer(int color, float lineWidth){
        // 主要設定這個XYChart中每個組成部分的屬性
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setPointStyle(org.achartengine.chart.PointStyle.CIRCLE);

        renderer.setFillPoints(true);

        renderer.setLineWidth(lineWidth);
        renderer.setDisplayChartValues(false);
        return renderer;
    }

    public View buildView(float[] data){
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();

        XYMultipleSeriesDataset mSeries;
        XYSeries xySeries;
        XYSeries crossSeries1;
        XYSeries crossSeries2;
        XYSeriesRenderer poincareRenderer;
        XYSeriesRenderer crossRenderer1;
        XYSeriesRenderer crossRenderer2;

        mSeries = new XYMultipleSeriesDataset();

        xySeries = new XYSeries("RRi");
        crossSeries1 = new XYSeries("Cross1");
        crossSeries2 = new XYSeries("Cross2");
        // n values give n - 1 points (data[i], data[i+1]). A null array, or one with fewer than
        // two values, leaves the scatter empty.
        if(data!=null){
            for(int i = 0, len = data.length; i < len-1; i += 1){
                xySeries.add(data[i], data[i+1]);
            }
        }

        // The first segment is the identity line from (0.6, 0.6) to (1.3, 1.3). The second runs
        // from (0.85, 1.3) to (1.05, 0.6) with slope -3.5, and the two cross at (0.95, 0.95).
        crossSeries1.add(0.6f,0.6f);
        crossSeries1.add(1.3f,1.3f);

        crossSeries2.add(0.85f,1.3f);
        crossSeries2.add(1.05f,0.6f);


        // Both axes run from 0 to 1.6, with 8 labels on the x axis.
        multipleRenderer = createScatterRenderer("Ponicare", "SDn (sec)", "SDn+1 (sec)", 1.6f, 1.6f, 8);

        poincareRenderer = createSeriesRenderer(Color.argb(255, 241, 90, 36), 1);
        crossRenderer1 = createSeriesRenderer(Color.argb(255, 128, 128, 128), 1);
        crossRenderer2 = createSeriesRenderer(Color.argb(255, 128, 128, 128), 1);

        // Renderers are added in the same order as the series below and the entries of types, so
        // index 0 is the scatter and indices 1 and 2 are lines. Reordering one list without the
        // others pairs the wrong style and chart type with a series.
        multipleRenderer.addSeriesRenderer(poincareRenderer);
        multipleRenderer.addSeriesRenderer(crossRenderer1);
        multipleRenderer.addSeriesRenderer(crossRenderer2);

        mSeries.addSeries(xySeries);
        mSeries.addSeries(crossSeries1);
        mSeries.addSeries(crossSeries2);

        // getCombinedXYChartView draws each series with the chart type at the same index.
        String[] types = {"Scatter", "Line", "Line"};
        return ChartFactory.getCombinedXYChartView(context, mSeries, multipleRenderer, types);
    }
}
