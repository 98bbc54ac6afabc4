/*
 * Line chart specialisation that builds one AdlDataSetLine per measure type from the default
 * measure model and feeds readings into them. selectGroup must run first, because populateChart is
 * what gives the chart its LineData and addEntries throws without it. Readings are routed by
 * measure type key, and the device id of each accepted reading sets the meter. The meter, together
 * with the default data set's measure, decides how many points the x viewport shows.
 */
package it.weltavel.app.view.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;

import java.util.ArrayList;

import timber.log.Timber;

abstract class AdlGraphViewChartLine extends AdlGraphViewChart<LineChart, AdlDataSetLine> {

    static final float LINE_WIDTH_NORMAL = 1.5f;
    static final int TEXT_SIZE = 12;
    static final int TEXT_SIZE_SMALL = 11;
    /**
     * Padding added before the first and after the last x position, in x units.
     */
    static final float EXTRA_OFFSET = 1 / 4f;

    AdlGraphViewChartLine(LineChart chart, Context context, AdcMeteringTemplateView.Template template) {
        super(chart, context, template);
    }

    @Override
    protected AdlDataSetLine createDataSet(AdcMeasure.Type type) {
        Timber.d("createDataSet called");

        // The data set starts with no entries; its label and graph parameters come from the
        // default measure model for the type.
        AdcMeasureModel.Measure measureModel = AdcAppState.getMeasureModel().getMeasureFromDefaultModel(type);

        return new AdlDataSetLine(
                null,
                createDataSetLabel(measureModel),
                refContext.get(),
                measureModel
        );
    }

    @Override
    protected void setupAxes() {
        Timber.d("setupAxes called");

        YAxis leftAxis = chart.getAxisLeft();
        // The formatter reads defaultDataSet when labels are drawn, so it follows whichever group
        // was selected last; zero prints as a plain "0".
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return value == 0 ? String.valueOf(0) :
                        AdcMeasureView.showValue(
                                defaultDataSet.getMeasureModel(),
                                String.valueOf(value),
                                defaultDataSet.getParameter().precision
                        );
            }
        });
        leftAxis.setTextSize(TEXT_SIZE_SMALL);
        leftAxis.setTextColor(Color.WHITE);

        AdlGraphViewParameter parameter = defaultDataSet.getParameter();
        leftAxis.setAxisMaximum(parameter.yAxisMaximum);
        leftAxis.setAxisMinimum(parameter.yAxisMinimum);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setAxisLineColor(Color.WHITE);

        // Passing true forces exactly yLabelsCount labels, spread evenly between the fixed minimum
        // and maximum.
        leftAxis.setLabelCount(parameter.yLabelsCount, true);

        // Charts whose template holds an ECG measure get no side padding on the x axis.
        if (!template.view.hasMeasure(AdcMeasureView.Type.Ecg)) {
            XAxis xAxis = chart.getXAxis();
            xAxis.setSpaceMax(EXTRA_OFFSET);
            xAxis.setSpaceMin(EXTRA_OFFSET);
        }
    }

    protected boolean addEntry(String key, AdcMeasure value) {
        Timber.d("addEntry called");
        AdlDataSetLine dataSet = dataSetMeasureTypeMap.get(key);
        // Returns false when no data set exists for the key or when the data set rejects the
        // reading.
        return dataSet != null && dataSet.addEntry(value);
    }

    public LineData addEntries(AdcMeasureTemplate... templates) {
        Timber.d("addEntries called");

        LineData data = chart.getLineData();

        if (data == null) {
            throw new IllegalStateException("addEntries method called before selectGroup. Line data cannot be null");
        }

        for (AdcMeasureTemplate template : templates) {
            for (AdcMeasureView.Type type : template.getAllTypes()) {
                AdcMeasure value = template.fromType(type);
                if (addEntry(type.key, value)) {
                    Timber.d("Measure value of template %s for type %s added to data set", this.template, type);
                    // value is non-null here because addEntry returned true.
                    setMeter(value.did);
                    // getEntryCount counts entries over all data sets, so the zoom is reset only
                    // when the very first point arrives.
                    if (data.getEntryCount() == 1) {
                        chart.fitScreen();
                    }
                } else {
                    Timber.w("Measure value of template %s not available for type %s", this.template, type);
                }
            }
        }

        return data;
    }

    public LineData addEntries(AdcMeasure... measureValues) {
        Timber.d("addEntries called");

        LineData data = chart.getLineData();

        if (data == null) {
            throw new IllegalStateException("addEntries method called before selectGroup. Line data cannot be null");
        }

        for (AdcMeasure measureValue : measureValues) {
            // A null element in measureValues throws here, before addEntry can reject it.
            if (addEntry(measureValue.type.key, measureValue)) {
                Timber.d("Measure value of template %s for type %s added to data set", this.template, measureValue.type);
                setMeter(measureValue.did);
                if (data.getEntryCount() == 1) {
                    chart.fitScreen();
                }
            } else {
                Timber.w("Measure value of template %s not available for type %s", this.template, measureValue.type);
            }
        }

        return data;
    }

    @Override
    protected void populateChart(ArrayList<AdlDataSetLine> dataSets) {
        Timber.d("populateChart called");

        // A new LineData is built each time, so the chart holds only the selected group's data
        // sets.
        LineData data = new LineData();

        for (AdlDataSetLine dataSet : dataSets) {
            data.addDataSet(dataSet);
        }
        chart.setData(data);
    }

    @Override
    protected void setupXAxis() {
        XAxis xAxis = chart.getXAxis();
        // The last entry sits at count - 1, so with 5 entries the axis ends at 4.25.
        xAxis.setAxisMaximum(defaultDataSet.getEntryCount() - 1 + EXTRA_OFFSET);
        xAxis.setValueFormatter(new AdlTimestampAxisFormatter(defaultDataSet.getTimestamps()));

        float maxInViewport = calculateMaxInViewport();

        // Equal minimum and maximum fix the window width, so zooming cannot change how many x
        // units are visible.
        chart.setVisibleXRangeMaximum(maxInViewport);
        chart.setVisibleXRangeMinimum(maxInViewport);
    }

    protected float calculateMaxInViewport() {
        Timber.d("calculateMaxInViewport called");
        if (meter == null) {
            Timber.w("Meter is null, unable to calculate max in viewport, default value returned.");
            return defaultMaxInViewport;
        }
        // Non-ECG measures, and charts with no meter yet, use the orientation default.
        if (!(
                defaultDataSet.getMeasureModel() == AdcMeasureModel.Measure.EcgMv
                        || defaultDataSet.getMeasureModel() == AdcMeasureModel.Measure.EcgMvRaw
        )) {
            return defaultMaxInViewport;
        }
        float multiplicand;
        // ECG windows scale by meter. A Zephyr_BioHarness3 shows 252 * 10 = 2520 points in
        // landscape and 1512 in portrait; meters not listed keep multiplier 1.
        switch (meter) {
            case Zephyr_BioHarness3:
                multiplicand = 252f;
                break;
            case XYZlife_Bc1:
                multiplicand = 200f;
                break;
            case Bewell_BW_HR1:
                multiplicand = 272f;
                break;
            case Linktop_Hc03:
                multiplicand = 512f;
                break;
            default:
                multiplicand = 1f;
                break;
        }

        return multiplicand * defaultMaxInViewport;
    }
}
