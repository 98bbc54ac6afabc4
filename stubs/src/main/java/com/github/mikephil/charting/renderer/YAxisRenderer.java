// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// draws a y axis' labels on its side and its horizontal grid lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        applyStyle();
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mViewPortHandler.contentLeft() - Utils.convertDpToPixel(mYAxis.getXOffset())
                : mViewPortHandler.contentRight() + Utils.convertDpToPixel(mYAxis.getXOffset());
        float[] pt = new float[2];
        for (float value : computeAxisValues(mYAxis.getAxisMinimum(), mYAxis.getAxisMaximum())) {
            pt[0] = 0;
            pt[1] = value;
            mTrans.pointValuesToPixel(pt);
            c.drawText(mYAxis.getValueFormatter().getAxisLabel(value, mYAxis), x, pt[1] + mAxisLabelPaint.getTextSize() / 3f, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        applyStyle();
        float[] pt = new float[2];
        for (float value : computeAxisValues(mYAxis.getAxisMinimum(), mYAxis.getAxisMaximum())) {
            pt[0] = 0;
            pt[1] = value;
            mTrans.pointValuesToPixel(pt);
            c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mGridPaint);
        }
        // Draws the axis line here, always on the left edge and only when grid lines are on;
        // MPAndroidChart draws it in renderAxisLine, on the side of the axis' dependency.
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mAxisLinePaint);
    }
}
