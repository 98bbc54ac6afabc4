// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// maps values (x, y) to pixels inside the view port's content rectangle.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

public class Transformer {
    protected final Matrix mMatrixValueToPx = new Matrix();
    protected final ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Maps [xChartMin, xChartMin + deltaX] x [yChartMin, yChartMin + deltaY] onto the content rectangle (y upwards). */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = deltaX == 0 ? 0f : mViewPortHandler.contentWidth() / deltaX;
        float scaleY = deltaY == 0 ? 0f : mViewPortHandler.contentHeight() / deltaY;
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
        mMatrixValueToPx.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
    }

    public void pathValueToPixel(Path path) {
        // Only the value matrix; MPAndroidChart also applies the view port's touch matrix and an
        // offset matrix.
        path.transform(mMatrixValueToPx);
    }

    /** Turns pairs of (x, y) values into pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        mMatrixValueToPx.mapPoints(pts);
    }

    public MPPointF getPixelForValues(float x, float y) {
        float[] pts = new float[]{x, y};
        pointValuesToPixel(pts);
        return MPPointF.getInstance(pts[0], pts[1]);
    }

    public Matrix getValueToPixelMatrix() {
        return mMatrixValueToPx;
    }
}
