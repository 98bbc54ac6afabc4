// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// a chart with x and y axes, a visible x window (range limits, moving, fitting) and its renderers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Keeps a left and a right y axis, each with a transformer, and a visible x window that
 * getLowestVisibleX and getVisibleXRange clamp to the axis on each read; onDraw recomputes offsets
 * and matrices before it draws grids, data, labels and legend.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected Paint mGridBackgroundPaint;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mVisibleXRangeMinimum = 0f;
    private float mLowestVisibleX = Float.NaN;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    /**
     * These zoom flags are only stored; this stub handles no gestures, unlike MPAndroidChart,
     * which zooms and drags through its touch listener.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** At most this x range is shown at once (the chart can't be zoomed out further). */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // Only stored and applied when the range is read; the library instead sets a minimum scale
        // on the view port.
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** At least this x range is shown at once (the chart can't be zoomed in further). */
    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
        invalidate();
    }

    /** The x range shown: the axis range within the visible range limits. */
    public float getVisibleXRange() {
        float range = mXAxis.mAxisRange;
        if (range > mVisibleXRangeMaximum) {
            range = mVisibleXRangeMaximum;
        }
        if (range < mVisibleXRangeMinimum) {
            range = mVisibleXRangeMinimum;
        }
        return range;
    }

    /** Scrolls so that the window starts at x, kept inside the axis. */
    public void moveViewToX(float xValue) {
        mLowestVisibleX = xValue;
        invalidate();
    }

    /** Back to no zoom and no scrolling: the window starts at the axis minimum. */
    public void fitScreen() {
        mLowestVisibleX = Float.NaN;
        invalidate();
    }

    public float getLowestVisibleX() {
        float range = getVisibleXRange();
        float min = mXAxis.mAxisMinimum;
        if (Float.isNaN(mLowestVisibleX)) {
            return min;
        }
        float maxStart = Math.max(min, mXAxis.mAxisMaximum - range);
        return Math.max(min, Math.min(mLowestVisibleX, maxStart));
    }

    public float getHighestVisibleX() {
        return getLowestVisibleX() + getVisibleXRange();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calcMinMax();
        calculateOffsets();
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both y axes get the overall y bounds here, while the library gives each axis the bounds
        // of its own data sets.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void calculateOffsets() {
        float labelSpace = Utils.convertDpToPixel(mAxisLeft.getTextSize()) * 3f;
        float left = mExtraLeftOffset + (mAxisLeft.isEnabled() ? labelSpace : 0f);
        float right = mExtraRightOffset + (mAxisRight.isEnabled() ? labelSpace : 0f);
        float bottom = mExtraBottomOffset + (mXAxis.isEnabled() ? Utils.convertDpToPixel(mXAxis.getTextSize()) * 2f : 0f);
        float top = mExtraTopOffset + Utils.convertDpToPixel(mLegend.getTextSize()) * 2f;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    /** Fits the visible window and the y axes to the content rectangle. */
    protected void prepareMatrix() {
        float lowX = getLowestVisibleX();
        float range = getVisibleXRange();
        mLeftAxisTransformer.prepareMatrixValuePx(lowX, range, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(lowX, range, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mXAxisRenderer.computeAxis(lowX, lowX + range);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mViewPortHandler.hasChartDimens()) {
            return;
        }
        calculateOffsets();
        prepareMatrix();
        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        mXAxisRenderer.renderGridLines(canvas);
        // Only the left axis draws grid lines in this stub; the library draws the right axis grid
        // too.
        mAxisRendererLeft.renderGridLines(canvas);
        drawData(canvas, getLowestVisibleX(), getHighestVisibleX());
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        drawLegend(canvas);
    }

    /** Draws the data sets between the lowest and the highest visible x. */
    protected abstract void drawData(Canvas canvas, float lowestVisibleX, float highestVisibleX);
}
