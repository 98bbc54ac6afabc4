// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// a data set drawn as a line with optional circles and fill.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.DefaultFillFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private List<Integer> mCircleColors = new ArrayList<>();
    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private float mCircleHoleRadius = 2f;
    private boolean mDrawCircles = true;
    private boolean mDrawFilled = false;
    private IFillFormatter mFillFormatter = new DefaultFillFormatter();
    private Drawable mFillDrawable;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    /**
     * Clamps the width but stores it in dp, while the library also converts it to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    /**
     * Accepts any radius and keeps it in dp. The library converts it to pixels and ignores radii
     * below 1.
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleHoleRadius(float radius) {
        mCircleHoleRadius = radius;
    }

    @Override
    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    public void setCircleColors(List<Integer> colors) {
        mCircleColors = colors;
    }

    public void setCircleColor(int color) {
        mCircleColors = new ArrayList<>();
        mCircleColors.add(color);
    }

    @Override
    public int getCircleColor(int index) {
        return mCircleColors.get(index % mCircleColors.size());
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        mFillFormatter = formatter == null ? new DefaultFillFormatter() : formatter;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }
}
