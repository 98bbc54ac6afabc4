/*
 * Bar data set that colours each bar's value label from the threshold object carried as the
 * entry's data. No threshold gives the normal colour, an alarm threshold gives the alarm colour,
 * and any other threshold gives the notify colour.
 */
package it.weltavel.app.view.chart;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import java.util.ArrayList;
import java.util.List;

class AdlDataSetBar extends BarDataSet {

    /**
     * Holds the normal, notify and alarm colours at positions 0, 1 and 2. getValueTextColor reads
     * them by position, so the add order in the constructor must stay as it is.
     */
    private final List<Integer> colors = new ArrayList<>();

    AdlDataSetBar(List<BarEntry> barEntries, String label, Context context) {
        super(barEntries, label);

        colors.add(ContextCompat.getColor(context, R.color.measure_normal));
        colors.add(ContextCompat.getColor(context, R.color.measure_notify));
        colors.add(ContextCompat.getColor(context, R.color.measure_alarm));
    }

    @Override
    public int getValueTextColor(int index) {
        BarEntry barEntry = getEntryForIndex(index);
        // Entry data must be an AdcMeasure.Threshold or null; any other object makes this cast
        // throw ClassCastException.
        AdcMeasure.Threshold threshold = (AdcMeasure.Threshold) barEntry.getData();
        if (threshold == null) {
            return colors.get(0);
        }
        return threshold.isAlarm() ? colors.get(2) : colors.get(1);
    }
}
