/*
 * History line chart: a scrollable chart with a bottom time axis drawn by a multi-line x axis
 * renderer, a top-left legend and no right axis. Each addEntries batch rebuilds the x axis range
 * and labels and refreshes the chart. Switching to another group animates the lines in along x.
 */
package it.weltavel.app.view.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;

import timber.log.Timber;

public class AdlGraphViewChartLineHistory extends AdlGraphViewChartLine {

    private static final float EXTRA_BOTTOM_OFFSET = 30f;
    /**
     * This hides the inherited 1/4 only inside this class; the parent's setupXAxis and setupAxes
     * still pad with 1/4.
     */
    private static final float EXTRA_OFFSET = 1 / 2f;

    public AdlGraphViewChartLineHistory(LineChart chart, Context context, AdcMeteringTemplateView.Template template) {
        super(chart, context, template);
    }

    @Override
    public void setupChart() {
        Timber.d("setupChart called");
        XAxis xAxis = chart.getXAxis();
        // The renderer is replaced on every setupChart call, which selectGroup makes on each group
        // switch.
        chart.setXAxisRenderer(new AdlGraphViewMultipleLinesXAxisRenderer(
                chart.getViewPortHandler(),
                xAxis,
                chart.getTransformer(YAxis.AxisDependency.LEFT)
        ));

        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setPinchZoom(true);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        /* without description, make place for bottom axis label */
        chart.setExtraBottomOffset(EXTRA_BOTTOM_OFFSET);

        /* make place at the end of the line for value label */
        chart.setExtraRightOffset(EXTRA_OFFSET);
    }

    @Override
    protected void setupAxes() {
        // The parent first sets the left axis and side padding; the x axis settings here are added
        // on top.
        super.setupAxes();

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(TEXT_SIZE_SMALL);
        xAxis.setTextColor(Color.WHITE);
    }

    @Override
    protected void customizeLegend() {
        Timber.d("customizeLegend called");

        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextColor(Color.WHITE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(true);
        legend.setTextSize(TEXT_SIZE_SMALL);
        legend.setYOffset(-2f);
        legend.setXOffset(10f);
        legend.setYEntrySpace(0f);
    }

    @Override
    public LineData addEntries(AdcMeasureTemplate... templates) {
        LineData data = super.addEntries(templates);

        // This runs even when the batch added nothing; with an empty default set, the axis maximum
        // becomes -1 + 0.25 = -0.75.
        setupXAxis();
        // Both notifications make the chart recompute its bounds before the visible range is set
        // again below.
        data.notifyDataChanged();
        chart.notifyDataSetChanged();

        float maxInViewport = calculateMaxInViewport();

        chart.setVisibleXRangeMaximum(maxInViewport);
        chart.setVisibleXRangeMinimum(maxInViewport);

        return data;
    }

    @Override
    public void selectGroup(int index, boolean setXAxis) {
        // Checked before super, which replaces defaultDataSet. It is true only when the new group
        // does not hold the current default, which includes the first selection while the default
        // is still null.
        boolean animate = dataSetsGroups.get(index) != null
                && !dataSetsGroups.get(index).contains(defaultDataSet);
        super.selectGroup(index, setXAxis);
        chart.notifyDataSetChanged();
        if (animate) {
            chart.animateX(2000);
        }
    }
}
