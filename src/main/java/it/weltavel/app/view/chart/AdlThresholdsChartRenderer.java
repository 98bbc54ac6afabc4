/*
 * Renders line-chart fills as the band between a data set's line and a second boundary line
 * supplied by its AdlFillFormatter, rather than down to a fixed level. Linear fills fall back to
 * the library when the data set uses DefaultFillFormatter. Otherwise they are drawn in chunks of
 * up to 128 indices, each closed path running forward along the data and back along the boundary.
 * Cubic fills cast the formatter without that check and close the given spline back along the
 * boundary. Boundary entries must be index-aligned with the data set's entries.
 */
package it.weltavel.app.view.chart;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultFillFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

class AdlThresholdsChartRenderer extends LineChartRenderer {

    AdlThresholdsChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds) {

        IFillFormatter fillFormatter = dataSet.getFillFormatter();

        if (fillFormatter instanceof DefaultFillFormatter) {
            super.drawLinearFill(c, dataSet, trans, bounds);
            return;
        }

        // The parent's reusable path buffer; generateFilledPath resets it before each chunk.
        final Path filled = mGenerateFilledPathBuffer;

        final int startingIndex = bounds.min;
        final int endingIndex = bounds.range + bounds.min;
        // Chunks share their end index so adjacent fills meet. For min 10 and range 300: [10,138],
        // [138,266] and [266,310]. The next start, 394, exceeds the clamped end of 310, so the
        // loop stops after drawing nothing more.
        int indexInterval = 128;

        int currentStartIndex = 0;
        int currentEndIndex = indexInterval;
        int iterations = 0;

        Drawable drawable = dataSet.getFillDrawable();
        do {
            currentStartIndex = startingIndex + (iterations * indexInterval);
            currentEndIndex = currentStartIndex + indexInterval;
            currentEndIndex = Math.min(currentEndIndex, endingIndex);

            // A range of zero still draws one degenerate single-index path on the first pass.
            if (currentStartIndex <= currentEndIndex) {
                generateFilledPath(dataSet, currentStartIndex, currentEndIndex, filled);

                trans.pathValueToPixel(filled);

                if (drawable != null)
                    drawFilledPath(c, filled, drawable);
                else
                    drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
            }

            iterations++;
        } while (currentStartIndex <= currentEndIndex);
    }

    @Override
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, @SuppressWarnings("SameParameterValue") Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds bounds) {

        // phaseY scales every y for the animation: a point at y=80 draws at 40 when the phase is
        // 0.5.
        float phaseY = mAnimator.getPhaseY();
        
        AdlFillFormatter formatter = (AdlFillFormatter) dataSet.getFillFormatter();
        List<Entry> lineBoundaries = formatter.getFillLineBoundary();
        
        // Starting at the last visible index, the spline is first joined straight down to that
        // index's boundary point. The loop then walks the boundary backwards to bounds.min.
        Entry entry = lineBoundaries.get(bounds.min + bounds.range);
        spline.lineTo(entry.getX(), entry.getY() * phaseY);
        Entry entryFrom = dataSet.getEntryForIndex(bounds.min + bounds.range);
        
        // create a cubic spline path
        for (int j = bounds.min + bounds.range; j >= bounds.min; j--) {
            entry = lineBoundaries.get(j);
            // Both control points sit at the horizontal midpoint, one at each segment end's
            // height, which gives smooth horizontal-tangent curves between boundary points.
            float fill = entryFrom.getX() + ((entry.getX() - entryFrom.getX()) / 2);
            spline.cubicTo(
                    /* prev control point */ fill,
                    /* prev control point */ entryFrom.getY() * phaseY,
                    /* next control point */ fill,
                    /* next control point */ entry.getY() * phaseY,
                    /* next edge */           entry.getX(),
                    /* next edge */           entry.getY() * phaseY);
            entryFrom = entry;
        }

        spline.close();

        trans.pathValueToPixel(spline);

        final Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, spline, drawable);
        }
        else {
            drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    private void generateFilledPath(ILineDataSet dataSet, int startIndex, int endIndex, Path outputPath) {

        float phaseY = mAnimator.getPhaseY();
        outputPath.reset();

        AdlFillFormatter formatter = (AdlFillFormatter) dataSet.getFillFormatter();
        List<Entry> lineBoundaries = formatter.getFillLineBoundary();
        
        Entry currentEntry = dataSet.getEntryForIndex(startIndex);
        Entry currentBoundary = lineBoundaries.get(startIndex);

        // For start 0 and end 2 the path runs from (x0, boundary y0) up to (x0, y0), then along
        // the data points to index 2, then back through boundary points 2 and 1. close() returns
        // it to the first point.
        outputPath.moveTo(currentEntry.getX(), currentBoundary.getY() * phaseY);
        outputPath.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);

        // create a new path
        for (int x = startIndex + 1; x <= endIndex; x++) {
            currentEntry = dataSet.getEntryForIndex(x);
            outputPath.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);
        }
        
        for (int x = endIndex; x > startIndex; x--) {
            currentBoundary = lineBoundaries.get(x);
            outputPath.lineTo(currentBoundary.getX(), currentBoundary.getY() * phaseY);
        }

        outputPath.close();
    }
    
}
