// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// base of the axis renderers: grid and label paints, and the axis' label positions.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Returns label values from computeAxisValues instead of storing them in the axis' entries, as
 * MPAndroidChart does.
 */
public abstract class AxisRenderer extends Renderer {
    protected AxisBase mAxis;
    protected Transformer mTrans;
    protected Paint mGridPaint;
    protected Paint mAxisLabelPaint;
    protected Paint mAxisLinePaint;

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        super(viewPortHandler);
        mTrans = trans;
        mAxis = axis;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    /** Takes the axis' current text size and colours into the paints. */
    protected void applyStyle() {
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(mAxis.getTextSize()));
        mAxisLabelPaint.setColor(mAxis.getTextColor());
        mGridPaint.setColor(mAxis.getGridColor());
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
    }

    /**
     * The values where labels go between min and max: exactly labelCount from min to max when
     * forced, else steps of the granularity (or of range / labelCount).
     */
    protected float[] computeAxisValues(float min, float max) {
        int labelCount = mAxis.getLabelCount();
        float range = Math.abs(max - min);
        if (labelCount == 0 || range <= 0 || Float.isInfinite(range)) {
            return new float[0];
        }
        if (mAxis.isForceLabelsEnabled()) {
            float[] values = new float[labelCount];
            float step = range / (labelCount - 1);
            for (int i = 0; i < labelCount; i++) {
                values[i] = min + step * i;
            }
            return values;
        }
        float step = range / labelCount;
        if (mAxis.isGranularityEnabled() && step < mAxis.getGranularity()) {
            step = mAxis.getGranularity();
        }
        float first = (float) Math.ceil(min / step) * step;
        int n = 0;
        for (float v = first; v <= max; v += step) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = first + step * i;
        }
        return values;
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);
}
