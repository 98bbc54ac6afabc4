// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// a chart of line data sets, drawn by its LineChartRenderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/**
 * Draws its line data through a LineChartRenderer, which gets the chart's visible x window before
 * each data and value pass.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    protected LineChartRenderer mRenderer;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setRenderer(LineChartRenderer renderer) {
        mRenderer = renderer;
    }

    public LineChartRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas, float lowestVisibleX, float highestVisibleX) {
        mRenderer.setVisibleRange(lowestVisibleX, highestVisibleX);
        mRenderer.drawData(canvas);
        mRenderer.drawValues(canvas);
    }
}
