package it.weltavel.app.view.chart;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;

import timber.log.Timber;

/**
 * Live line chart that keeps a fixed-width window scrolled to the newest entries, with touch,
 * zoom, legend, right axis and X axis turned off.
 */
public class AdlGraphViewChartLineLive extends AdlGraphViewChartLine {

    public AdlGraphViewChartLineLive(LineChart chart, Context context, AdcMeteringTemplateView.Template template) {
        super(chart, context, template);

        // ECG templates get a narrower window of 5 points; other templates keep the inherited
        // default.
        if (template.view.hasMeasure(AdcMeasureView.Type.Ecg)) {
            this.defaultMaxInViewport = 5;
        }
    }

    @Override
    protected void setupChart() {
        Timber.d("setupChart called");

        // no description text
        chart.getDescription().setEnabled(false);

        // disabling interaction
        chart.setTouchEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        // disable drawing grid background
        chart.setDrawGridBackground(false);
    }

    @Override
    protected void setupAxes() {
        // The base setup runs first so the axes it configures can then be switched off here.
        super.setupAxes();

        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        
    }

    @Override
    protected void customizeLegend() {
        Timber.d("customizeLegend called");

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Shows the latest points after each append; the template-based and measure-based overloads
     * must stay in step.
     */
    @Override
    public LineData addEntries(AdcMeasureTemplate... measures) {

        // let default behaviour add entry and update corresponding data sets
        LineData lineData = super.addEntries(measures);

        // updating data values
        lineData.notifyDataChanged();
        // Both notify calls must run before the viewport is sized, or the chart still uses the old
        // data bounds.
        chart.notifyDataSetChanged();

        // setting maximum and minimum X axis range on view port
        float maxInViewport = calculateMaxInViewport();
        // Setting maximum and minimum to the same value fixes the visible X range, so the window
        // never shrinks or grows as data arrives.
        chart.setVisibleXRangeMaximum(maxInViewport);
        chart.setVisibleXRangeMinimum(maxInViewport);

        // moving view to display only last XXX points (as per maximum in viewport configuration)
        chart.moveViewToX(lineData.getEntryCount());

        return lineData;
    }

    @Override
    public LineData addEntries(AdcMeasure... measures) {

        // let default behaviour add entry and update corresponding data sets
        LineData lineData = super.addEntries(measures);

        // updating data values
        lineData.notifyDataChanged();
        chart.notifyDataSetChanged();

        // Limit the number of visible entries according to configured value
        float maxInViewport = calculateMaxInViewport();
        chart.setVisibleXRangeMaximum(maxInViewport);
        chart.setVisibleXRangeMinimum(maxInViewport);

        // moving view to display only last XXX points (as per maximum in viewport configuration)
        chart.moveViewToX(lineData.getEntryCount());

        return lineData;
    }

    /**
     * Touch is disabled in setupChart; this turns it back on only when the caller asks for
     * scrolling.
     */
    public void allowScrolling(boolean allow) {
        chart.setTouchEnabled(allow);
    }

}
