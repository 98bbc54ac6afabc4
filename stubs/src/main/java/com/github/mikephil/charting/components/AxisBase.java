// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// an axis: its range (custom or computed from the data), labels, grid and spacing.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Holds an axis's range, labels, grid and spacing; calculate sets the range from the data bounds
 * unless an end was fixed by setAxisMinimum or setAxisMaximum, and widens an empty range by 1 each
 * way.
 */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter mAxisValueFormatter;
    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private boolean mDrawGridLines = true;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    protected float mSpaceMin = 0f;
    protected float mSpaceMax = 0f;
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    public float mAxisRange = 0f;

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            // The library returns a DefaultAxisValueFormatter here; this stub gives a bare
            // ValueFormatter.
            mAxisValueFormatter = new ValueFormatter() {
            };
        }
        return mAxisValueFormatter;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** Number of labels, kept between 2 and 25; force puts them exactly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setSpaceMin(float space) {
        mSpaceMin = space;
    }

    public float getSpaceMin() {
        return mSpaceMin;
    }

    public void setSpaceMax(float space) {
        mSpaceMax = space;
    }

    public float getSpaceMax() {
        return mSpaceMax;
    }

    /**
     * Sets the range from the data's bounds, except the ends set by hand; the computed ends get
     * the axis spacing.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : (dataMin - mSpaceMin);
        float max = mCustomAxisMax ? mAxisMaximum : (dataMax + mSpaceMax);
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }
}
