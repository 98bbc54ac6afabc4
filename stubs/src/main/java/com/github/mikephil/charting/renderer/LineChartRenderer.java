// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// draws each line data set: straight segments, the fill, circles and value labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends LineRadarRenderer {
    protected LineDataProvider mChart;
    protected Path mGenerateFilledPathBuffer = new Path();
    private float mLowestVisibleX = -Float.MAX_VALUE;
    private float mHighestVisibleX = Float.MAX_VALUE;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** The x range the chart shows now; entries outside are not drawn. */
    public void setVisibleRange(float lowestVisibleX, float highestVisibleX) {
        mLowestVisibleX = lowestVisibleX;
        mHighestVisibleX = highestVisibleX;
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        // Always takes the left axis' transformer, unlike MPAndroidChart, which takes the
        // transformer of each data set's own axis dependency, so a data set on the right axis is
        // drawn on the left scale here.
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        mXBounds.set(mLowestVisibleX, mHighestVisibleX, dataSet);
        if (mXBounds.range < 0) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();
        if (dataSet.isDrawFilledEnabled()) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }
        // Always draws straight segments, whatever the data set's mode; MPAndroidChart also draws
        // stepped, cubic and horizontal Bézier lines for those modes.
        Path line = new Path();
        for (int i = mXBounds.min; i <= mXBounds.min + mXBounds.range; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            if (i == mXBounds.min) {
                line.moveTo(e.getX(), e.getY() * phaseY);
            } else {
                line.lineTo(e.getX(), e.getY() * phaseY);
            }
        }
        trans.pathValueToPixel(line);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getLineWidth()));
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(line, mRenderPaint);
        mRenderPaint.setStyle(Paint.Style.FILL);
        if (dataSet.isDrawCirclesEnabled()) {
            drawCircles(c, dataSet, trans);
        }
    }

    private void drawCircles(Canvas c, ILineDataSet dataSet, Transformer trans) {
        float radius = Utils.convertDpToPixel(dataSet.getCircleRadius());
        float hole = Utils.convertDpToPixel(dataSet.getCircleHoleRadius());
        float[] pt = new float[2];
        for (int i = mXBounds.min; i <= mXBounds.min + mXBounds.range; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            pt[0] = e.getX();
            pt[1] = e.getY() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(pt);
            mRenderPaint.setColor(dataSet.getCircleColor(i));
            c.drawCircle(pt[0], pt[1], radius, mRenderPaint);
            if (hole > 0 && hole < radius) {
                // The hole is always white here and needs only a radius between zero and the
                // circle's; MPAndroidChart paints it in the data set's circle hole colour, and
                // only when the hole is enabled.
                mRenderPaint.setColor(0xffffffff);
                c.drawCircle(pt[0], pt[1], hole, mRenderPaint);
            }
        }
    }

    /** Fills from the line down to the fill formatter's level. */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        float phaseY = mAnimator.getPhaseY();
        Path filled = mGenerateFilledPathBuffer;
        filled.reset();
        Entry first = dataSet.getEntryForIndex(bounds.min);
        filled.moveTo(first.getX(), fillMin);
        Entry current = first;
        for (int i = bounds.min; i <= bounds.min + bounds.range; i++) {
            current = dataSet.getEntryForIndex(i);
            filled.lineTo(current.getX(), current.getY() * phaseY);
        }
        filled.lineTo(current.getX(), fillMin);
        filled.close();
        trans.pathValueToPixel(filled);
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, filled, drawable);
        } else {
            drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    /** Closes a spline (already in values) down to the fill level and fills it. */
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, XBounds bounds) {
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();
        trans.pathValueToPixel(spline);
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, spline, drawable);
        } else {
            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        float[] pt = new float[2];
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            mXBounds.set(mLowestVisibleX, mHighestVisibleX, set);
            mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            // Lifts every label by the full 1.75 circle radii; MPAndroidChart halves that lift
            // when the data set draws no circles.
            float lift = Utils.convertDpToPixel(set.getCircleRadius()) * 1.75f;
            for (int i = mXBounds.min; i <= mXBounds.min + mXBounds.range; i++) {
                Entry e = set.getEntryForIndex(i);
                pt[0] = e.getX();
                pt[1] = e.getY() * mAnimator.getPhaseY();
                trans.pointValuesToPixel(pt);
                mValuePaint.setColor(set.getValueTextColor(i));
                c.drawText(set.getValueFormatter().getFormattedValue(e.getY()), pt[0], pt[1] - lift, mValuePaint);
            }
        }
    }
}
