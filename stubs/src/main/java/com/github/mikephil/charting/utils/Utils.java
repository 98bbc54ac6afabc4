// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// drawing and unit helpers.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws text whose anchor point (fractions of the text's width and height) sits at (x, y),
     * turned by the angle around that point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = paint.measureText(text);
        float drawX = x - width * anchor.x;
        // the baseline sits one ascent below the top of the text
        float drawY = y - lineHeight * anchor.y - metrics.ascent;
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(text, drawX, drawY, paint);
            c.restore();
        } else {
            c.drawText(text, drawX, drawY, paint);
        }
        paint.setTextAlign(align);
    }
}
