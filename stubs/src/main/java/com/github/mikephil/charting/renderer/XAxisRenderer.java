// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// draws the x axis' labels (through drawLabel) and its vertical grid lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;
    private float mMin;
    private float mMax;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
    }

    /** The x range now visible, where labels and grid lines go. */
    public void computeAxis(float min, float max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        applyStyle();
        // Every position but TOP is drawn as BOTTOM here; MPAndroidChart also places the inside
        // and both-sided positions.
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float y = top ? mViewPortHandler.contentTop() - Utils.convertDpToPixel(mXAxis.getYOffset())
                : mViewPortHandler.contentBottom() + Utils.convertDpToPixel(mXAxis.getYOffset());
        MPPointF anchor = top ? MPPointF.getInstance(0.5f, 1f) : MPPointF.getInstance(0.5f, 0f);
        float[] pt = new float[2];
        for (float value : computeAxisValues(mMin, mMax)) {
            pt[0] = value;
            pt[1] = 0;
            mTrans.pointValuesToPixel(pt);
            String label = mXAxis.getValueFormatter().getAxisLabel(value, mXAxis);
            // The angle is fixed at 0 here, where MPAndroidChart passes the axis' label rotation
            // angle.
            drawLabel(c, label, pt[0], y, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        applyStyle();
        float[] pt = new float[2];
        for (float value : computeAxisValues(mMin, mMax)) {
            pt[0] = value;
            pt[1] = 0;
            mTrans.pointValuesToPixel(pt);
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mGridPaint);
        }
    }
}
