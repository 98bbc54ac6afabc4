// Stand-in for io.apptik.widget.MultiSlider (the apptik MultiSlider library, served only as a
// support-library build that can't sit beside AndroidX): a slider between min and max carrying
// any number of thumbs.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal track from min to max with one circle per visible thumb at its value; values are
 * kept inside [min, max].
 */
public class MultiSlider extends View {

    private static final float RADIUS = 10f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Thumb> thumbs = new ArrayList<>();

    private int min = 0;
    private int max = 100;

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A max below the current min moves the min down with it. */
    public void setMax(int max) {
        this.max = max;
        min = Math.min(min, max);
        for (Thumb t : thumbs) {
            t.setValue(t.value);
        }
        invalidate();
    }

    /** A min above the current max moves the max up with it. */
    public void setMin(int min) {
        this.min = min;
        max = Math.max(max, min);
        for (Thumb t : thumbs) {
            t.setValue(t.value);
        }
        invalidate();
    }

    public Thumb addThumb(int value) {
        Thumb thumb = new Thumb();
        thumb.setValue(value);
        thumbs.add(thumb);
        invalidate();
        return thumb;
    }

    public void clearThumbs() {
        thumbs.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + RADIUS;
        float right = getWidth() - getPaddingRight() - RADIUS;
        float y = getHeight() / 2f;
        canvas.drawLine(left, y, right, y, paint);
        if (max == min) {
            return;
        }
        for (Thumb t : thumbs) {
            if (!t.invisible) {
                float x = left + (right - left) * (t.value - min) / (float) (max - min);
                canvas.drawCircle(x, y, RADIUS, paint);
            }
        }
    }

    /** One thumb: its value, whether the user may move it and whether it is drawn. */
    public class Thumb {

        private int value;
        private boolean enabled = true;
        private boolean invisible;

        private void setValue(int value) {
            this.value = Math.max(min, Math.min(max, value));
            invalidate();
        }

        /**
         * The flag is stored and never read: this stub has no touch handling, unlike the library,
         * where the user can drag enabled thumbs.
         */
        public Thumb setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Thumb setInvisibleThumb(boolean invisible) {
            this.invisible = invisible;
            invalidate();
            return this;
        }
    }
}
