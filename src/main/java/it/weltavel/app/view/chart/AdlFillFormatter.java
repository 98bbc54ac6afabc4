/*
 * Fill formatter that always puts the fill line at y = 0, whatever data set or provider it is
 * given. It can also hold a boundary line data set whose entries getFillLineBoundary exposes.
 */
package it.weltavel.app.view.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

class AdlFillFormatter implements IFillFormatter {

    private ILineDataSet boundaryDataSet;

    AdlFillFormatter() {
        this(null);
    }

    AdlFillFormatter(ILineDataSet boundaryDataSet) {
        this.boundaryDataSet = boundaryDataSet;
    }

    List<Entry> getFillLineBoundary() {
        if (boundaryDataSet != null) {
            // The boundary must be a LineDataSet or this cast throws; with no boundary the method
            // returns null.
            return ((LineDataSet) boundaryDataSet).getValues();
        }
        return null;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 0;
    }
}
