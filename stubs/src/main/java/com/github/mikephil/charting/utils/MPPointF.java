// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// a point in float coordinates (also used as a text anchor, 0..1 of the text's size).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        // Always new, not from MPAndroidChart's pool.
        return new MPPointF(x, y);
    }

    public static MPPointF getInstance() {
        return new MPPointF();
    }

    public static void recycleInstance(MPPointF instance) {
        // nothing pooled in the stand-in
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
