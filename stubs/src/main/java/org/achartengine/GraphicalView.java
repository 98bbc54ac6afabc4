// Stand-in for AChartEngine's org.achartengine.GraphicalView (served by no registry): a static
// view that draws each series of the dataset as a line, bars or points inside the margins.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    static final String LINE = "Line", SCATTER = "Scatter", BAR = "Bar";

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.margins;
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (renderer.applyBackgroundColor) canvas.drawColor(renderer.backgroundColor);
        double[] range = {renderer.xMin, renderer.xMax, renderer.yMin, renderer.yMax};
        for (XYSeries s : dataset.getSeries()) {
            for (int i = 0; i < s.getItemCount(); i++) {
                range[0] = Double.isNaN(range[0]) || s.getX(i) < range[0] ? s.getX(i) : range[0];
                range[1] = Double.isNaN(range[1]) || s.getX(i) > range[1] ? s.getX(i) : range[1];
                range[2] = Double.isNaN(range[2]) || s.getY(i) < range[2] ? s.getY(i) : range[2];
                range[3] = Double.isNaN(range[3]) || s.getY(i) > range[3] ? s.getY(i) : range[3];
            }
        }
        double xSpan = range[1] > range[0] ? range[1] - range[0] : 1, ySpan = range[3] > range[2] ? range[3] - range[2] : 1;
        paint.setColor(renderer.axesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(renderer.labelsColor);
        paint.setTextSize(renderer.chartTitleTextSize);
        canvas.drawText(renderer.chartTitle, (left + right) / 2 - paint.measureText(renderer.chartTitle) / 2, top - 4, paint);
        paint.setTextSize(renderer.labelsTextSize);
        // Only the labels added with addXTextLabel are drawn, under the x axis; the numeric axis
        // labels and axis titles that AChartEngine draws are not.
        for (java.util.Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
            canvas.drawText(label.getValue(), (float) (left + (label.getKey() - range[0]) / xSpan * (right - left)), bottom + renderer.labelsTextSize, paint);
        }
        for (int k = 0; k < dataset.getSeries().size(); k++) {
            XYSeries s = dataset.getSeries().get(k);
            XYSeriesRenderer r = k < renderer.seriesRenderers.size() ? renderer.seriesRenderers.get(k) : new XYSeriesRenderer();
            String type = types == null || k >= types.length ? LINE : types[k];
            paint.setColor(r.color);
            paint.setStrokeWidth(r.lineWidth);
            paint.setStyle(Paint.Style.FILL);
            float barHalf = (float) Math.max(1, (right - left) / Math.max(1, s.getItemCount()) / 2 - renderer.barSpacing);
            float prevX = 0, prevY = 0;
            for (int i = 0; i < s.getItemCount(); i++) {
                float x = (float) (left + (s.getX(i) - range[0]) / xSpan * (right - left));
                float y = (float) (bottom - (s.getY(i) - range[2]) / ySpan * (bottom - top));
                if (BAR.equals(type)) canvas.drawRect(x - barHalf, y, x + barHalf, bottom, paint);
                else if (SCATTER.equals(type)) canvas.drawCircle(x, y, renderer.pointSize, paint);
                else if (i > 0) canvas.drawLine(prevX, prevY, x, y, paint);
                prevX = x;
                prevY = y;
            }
        }
    }
}
