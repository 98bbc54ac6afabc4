// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// a pie (or donut) chart: one slice per entry of its data set, sized by the entry's share.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;

/**
 * Draws one slice per entry of its first data set, clockwise from 270 degrees, then an optional
 * hole, the value and entry labels, and the legend.
 */
public class PieChart extends Chart<PieData> {
    private boolean mDrawEntryLabels = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return mDrawEntryLabels;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        calculateOffsets();
    }

    @Override
    protected void calculateOffsets() {
        float legend = mLegend.isEnabled() ? Utils.convertDpToPixel(mLegend.getTextSize()) * 2f : 0f;
        mViewPortHandler.restrainViewPort(mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset + legend);
    }

    /** The angle (degrees) each entry of the data set gets; all zero when the values add up to zero. */
    public float[] getDrawAngles() {
        if (mData == null || mData.getDataSetCount() == 0) {
            return new float[0];
        }
        PieDataSet set = mData.getDataSetByIndex(0);
        float sum = set.getYValueSum();
        float[] angles = new float[set.getEntryCount()];
        for (int i = 0; i < angles.length; i++) {
            // The y phase is applied here, while the library returns unscaled angles from
            // getDrawAngles and applies the phase only when drawing.
            angles[i] = sum == 0 ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f * mAnimator.getPhaseY();
        }
        return angles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mViewPortHandler.hasChartDimens() || mData.getDataSetCount() == 0) {
            return;
        }
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        PieDataSet set = mData.getDataSetByIndex(0);
        float[] angles = getDrawAngles();
        float start = 270f;
        for (int i = 0; i < angles.length; i++) {
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(circle, start + set.getSliceSpace() / 2f, Math.max(0f, angles[i] - set.getSliceSpace()), true, mSlicePaint);
            start += angles[i];
        }
        if (mDrawHole) {
            mSlicePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mSlicePaint);
        }
        if (set.isDrawValuesEnabled()) {
            mValuePaint.setTextAlign(Paint.Align.CENTER);
            mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            float labelRadius = mDrawHole ? radius * (1f + mHoleRadiusPercent / 100f) / 2f : radius * 0.6f;
            start = 270f;
            for (int i = 0; i < angles.length; i++) {
                double mid = Math.toRadians(start + angles[i] / 2f);
                PieEntry e = set.getEntryForIndex(i);
                mValuePaint.setColor(set.getValueTextColor(i));
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()),
                        cx + (float) (labelRadius * Math.cos(mid)), cy + (float) (labelRadius * Math.sin(mid)), mValuePaint);
                if (mDrawEntryLabels && e.getLabel() != null) {
                    canvas.drawText(e.getLabel(), cx + (float) (labelRadius * Math.cos(mid)),
                            cy + (float) (labelRadius * Math.sin(mid)) + mValuePaint.getTextSize(), mValuePaint);
                }
                start += angles[i];
            }
        }
        drawLegend(canvas);
    }
}
