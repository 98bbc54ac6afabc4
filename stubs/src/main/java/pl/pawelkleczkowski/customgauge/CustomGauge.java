// Stand-in for pl.pawelkleczkowski.customgauge.CustomGauge (the CustomGauge library, which no
// registry serves): an arc gauge whose coloured point covers pointSize degrees of the stroke.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A full circle drawn in the stroke colour, with an arc from the top, pointSize degrees long,
 * shaded from the start colour to the end colour.
 */
public class CustomGauge extends View {

    private static final float STROKE_WIDTH = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int strokeColor;
    private int pointStartColor;
    private int pointEndColor;
    private int pointSize;

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setPointStartColor(int pointStartColor) {
        this.pointStartColor = pointStartColor;
        invalidate();
    }

    public void setPointEndColor(int pointEndColor) {
        this.pointEndColor = pointEndColor;
        invalidate();
    }

    /** The arc length in degrees. */
    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = STROKE_WIDTH / 2f;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);

        paint.setShader(null);
        paint.setColor(strokeColor);
        canvas.drawArc(rect, 0, 360, false, paint);

        if (pointSize > 0) {
            paint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.bottom,
                    pointStartColor, pointEndColor, Shader.TileMode.CLAMP));
            canvas.drawArc(rect, -90, Math.min(pointSize, 360), false, paint);
        }
    }
}
