// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (served by no
// registry): the series of one chart, in drawing order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public List<XYSeries> getSeries() {
        return series;
    }
}
