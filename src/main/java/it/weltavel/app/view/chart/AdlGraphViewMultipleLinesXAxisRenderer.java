/*
 * Draws each x-axis label line by line, splitting the formatted text on "\n" so that multi-line
 * labels, such as the timestamp formatter's, stack downwards.
 */
package it.weltavel.app.view.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

class AdlGraphViewMultipleLinesXAxisRenderer extends XAxisRenderer {

    AdlGraphViewMultipleLinesXAxisRenderer(ViewPortHandler viewPortHandler, XAxis axis, Transformer trans) {
        super(viewPortHandler, axis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        String[] labelLines = formattedLabel.split("\n");
        for (int i=0; i<labelLines.length; i++) {
            // Each line drops one text height below the previous one, plus one pixel: with a 30px
            // text size the lines sit at y+1, y+31 and y+61.
            float yOffset = i * mAxisLabelPaint.getTextSize() +1;
            Utils.drawXAxisValue(c, labelLines[i],
                    x, y + yOffset,
                    mAxisLabelPaint, anchor, angleDegrees);
        }
    }

}
