// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// base of the renderers of charts with x/y axes; finds which entries are visible.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    protected XBounds mXBounds = new XBounds();

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** The indices of the entries of a data set from the lowest to the highest visible x. */
    public class XBounds {
        public int min;
        public int max;
        public int range;

        /**
         * Takes the visible x range as numbers, where MPAndroidChart's XBounds.set reads it from
         * the chart.
         */
        public void set(float lowestVisibleX, float highestVisibleX, IDataSet<? extends Entry> dataSet) {
            float phaseX = Math.max(0f, Math.min(1f, mAnimator.getPhaseX()));
            int count = dataSet.getEntryCount();
            int first = -1;
            int last = -1;
            for (int i = 0; i < count; i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                if (x >= lowestVisibleX && first < 0) {
                    first = i;
                }
                if (x <= highestVisibleX) {
                    last = i;
                }
            }
            // one entry beyond each edge keeps the line running to the border
            min = first < 0 ? 0 : Math.max(0, first - 1);
            max = last < 0 ? -1 : Math.min(count - 1, last + 1);
            range = max < min ? -1 : (int) ((max - min) * phaseX);
        }
    }
}
