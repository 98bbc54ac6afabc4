/*
 * Draws measures as a donut pie chart whose slices are coloured, in order, with three colour
 * resources and described by a fixed three-entry custom legend built in the constructor. Data sets
 * come from createDataSet, and populateChart puts them all into one PieData. addEntries appends
 * integer values to the data set stored under a measure's key. Touch is disabled, entry labels are
 * hidden, and only non-zero slice values are printed, as percentages.
 */
package it.weltavel.app.view.chart;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;

import java.util.ArrayList;

import timber.log.Timber;

public class AdlGraphViewChartPie extends AdlGraphViewChart<PieChart, PieDataSet> {

    private final int[] colors;
    private final LegendEntry[] legendEntries;

    public AdlGraphViewChartPie(PieChart chart, Context context, AdcMeteringTemplateView.Template configuration) {
        super(chart, context, configuration);

        // Order matters: PieDataSet picks a slice colour by entry index modulo the colour count,
        // so the first value passed to addEntries gets the normal colour, the second the notify
        // colour and the third the alarm colour.
        colors = new int[]{
                ContextCompat.getColor(context, R.color.measure_normal),
                ContextCompat.getColor(context, R.color.measure_notify),
                ContextCompat.getColor(context, R.color.measure_alarm)
        };

        // One legend entry per colour, in the same order. setCustom in customizeLegend shows these
        // instead of a legend generated from the data sets.
        legendEntries = new LegendEntry[]{
                createLegendEntry(colors[0], context.getString(R.string.diary_chart_pie_normal)),
                createLegendEntry(colors[1], context.getString(R.string.diary_chart_pie_notify_ths)),
                createLegendEntry(colors[2], context.getString(R.string.diary_chart_pie_alarm_ths))
        };
    }

    @Override
    protected PieDataSet createDataSet(AdcMeasure.Type modelType) {
        Timber.d("createDataSet called");

        AdcMeasureModel.Measure model = AdcAppState.getMeasureModel().getMeasureFromDefaultModel(modelType);

        PieDataSet dataSet = new PieDataSet(null, createDataSetLabel(model));
        dataSet.setColors(colors);
        dataSet.setSliceSpace(0);
        dataSet.setDrawValues(true);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Zero-valued slices get no text. Other values are truncated, not rounded, before
                // "%" is appended, so 37.8 prints as "37%".
                return (value == 0) ? "" : (int) value + "%";
            }
        });

        return dataSet;
    }

    @Override
    protected void setupAxes() {
        // no axes for pie chart
    }

    @Override
    protected void setupXAxis() {
        // no x-axis for pie chart
    }

    @Override
    protected void setupChart() {
        Timber.d("setupChart called");

        // disable touch interaction
        chart.setTouchEnabled(false);

        // clear description
        chart.getDescription().setEnabled(false);

        // disable text displayed by default on each pie entry
        chart.setDrawEntryLabels(false);

        // draw pie as donut
        chart.setDrawHoleEnabled(true);
        // A transparent hole lets whatever is behind the chart show through the donut centre.
        chart.setHoleColor(ContextCompat.getColor(refContext.get(), R.color.transparent));

    }

    @Override
    protected void populateChart(ArrayList<PieDataSet> dataSets) {
        Timber.d("populateChart called");

        PieData data = new PieData();

        for(PieDataSet dataSet : dataSets) {
            data.addDataSet(dataSet);
        }

        chart.setData(data);

    }

    @Override
    protected void customizeLegend() {
        Timber.d("customizeLegend called");

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        legend.setTextSize(12);
        legend.setTextColor(Color.WHITE);
        legend.setCustom(legendEntries);
    }

    @Override
    public void selectGroup(int groupIdx, boolean animate) {
        // Computed from the requested group before delegating. The Y animation runs only when that
        // group lacks the default data set, whatever the animate argument says.
        boolean shouldAnimate = (!dataSetsGroups.get(groupIdx).contains(defaultDataSet));
        super.selectGroup(groupIdx, animate);
        chart.notifyDataSetChanged();
        if (shouldAnimate) {
            chart.animateY(2_000);
        }
    }

    private LegendEntry createLegendEntry(int color, String label) {
        Timber.d("createLegendEntry called");

        LegendEntry legendEntry = new LegendEntry();
        legendEntry.formColor = color;
        legendEntry.label = label;

        return legendEntry;
    }

    public boolean addEntries(AdcMeasureView.Type measure, int... values) {
        Timber.d("addEntries called");

        boolean result = false;
        // Data sets are looked up by measure.key, not by the enum itself. An unknown key logs a
        // warning and returns false. A known key returns true even when values is empty, and each
        // int becomes one slice.
        PieDataSet dataSet = dataSetMeasureTypeMap.get(measure.key);

        if (dataSet != null) {
            for(int value : values) {
                dataSet.addEntry(new PieEntry(value));
            }
            result = true;
        }
        else {
            Timber.w("No data set available for type :%s", measure);
        }

        return result;
    }

}
