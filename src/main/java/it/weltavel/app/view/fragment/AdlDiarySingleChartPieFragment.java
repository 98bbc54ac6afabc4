/*
 * Shows one template's analysis as a pie chart, or an empty label when there is nothing to draw.
 * getInstance stores the template id in the arguments. onCreateView wraps the bound PieChart in an
 * AdlGraphViewChartPie and registers one data-set group per measure type of the template.
 * onViewCreated then selects the default group and loads the view model's current analysis through
 * setValues. setValues and showChart share analysisMap and switch between chart and emptyChart so
 * that only one of them is visible.
 */
package it.weltavel.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.github.mikephil.charting.charts.PieChart;

import it.weltavel.app.R;
import it.weltavel.app.view.chart.AdlGraphViewChartPie;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.analysis.AdcMeasureTemplatesAnalyzer;
import it.norsalio.adl.core.view.model.AdcMeasureView;

import java.util.EnumMap;
import java.util.Map;

import timber.log.Timber;

public class AdlDiarySingleChartPieFragment extends AdlDiarySingleChartFragment {

    private AdlGraphViewChartPie graphViewPie;

    @BindView(R.id.diary_single_chart_pie)
    PieChart chart;
    @BindView(R.id.diary_single_empty_label)
    TextView emptyChart;

    /**
     * Stores the template id under the same argument key that AdlDiarySingleDataPerDayFragment
     * reads it from; the id is not checked here.
     */
    public static AdlDiarySingleChartPieFragment getInstance(int templateId) {
        final AdlDiarySingleChartPieFragment fragment = new AdlDiarySingleChartPieFragment();

        final Bundle args = new Bundle();
        args.putInt("it.weltavel.app.tag.templateId", templateId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView called");
        View res = super.onCreateView(inflater, container, savedInstanceState);

        // The graph wrapper needs a Context, so a detached fragment fails here rather than inside
        // the chart code.
        if (getContext() == null)
            throw new IllegalStateException("Context cannot be null");
        // graphViewPie is created only here, and onViewCreated, setValues and onDestroyView use it
        // without a null check, so they depend on onCreateView having run first; chart must
        // already be bound at this point.
        graphViewPie = new AdlGraphViewChartPie(chart, getContext(), meteringTemplate);

        // Each template registers the measure types it records, e.g. BloodPressure adds three
        // groups (systolic, diastolic, heart rate) and Spirometry adds Fev1, Fev6 and their ratio;
        // a template with no case throws, so a new template needs a case here before it can show a
        // pie.
        switch (meteringTemplate) {
            case BloodPressure:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.BloodPressureSystolic);
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.BloodPressureDiastolic);
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.HeartRate);
                break;
            case PulseOximetry:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.OxygenPartialPressure);
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.HeartRate);
                break;
            case HeartRate:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.HeartRate);
                break;
            case BloodGlucose:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.Glycemia);
                break;
            case Temperature:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.Temperature);
                break;
            case Weight:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.BodyWeight);
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.BodyFat);
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.BodyMassIndex);
                break;
            case BreathRate:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.VentilationRate);
                break;
            case Inr:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.Inr);
                break;
            case Spirometry:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.Fev1);
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.Fev6);
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.Fev1Fev6Ratio);
                break;
            case Creatinine:
                graphViewPie.addDataSetsGroup(AdcMeasure.Type.Creatinine);
                break;
            default:
                throw new IllegalArgumentException("Unhandled template " + meteringTemplate);
        }

        return res;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Timber.d("onViewCreated called");
        super.onViewCreated(view, savedInstanceState);

        // Selected before the values load, so a group is active even when the analysis is empty
        // and setValues only shows the empty label.
        graphViewPie.selectDefaultGroup();
        // getValue can be null if the view model has no analysis yet; setValues treats null like
        // an empty map.
        setValues(viewModel.getAnalysis().getValue());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.diary_single_chart_pie_fragment;
    }

    @Override
    public void setValues(EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis> analysis) {
        Timber.d("setValues called %s", analysis);
        // Stored before the empty check, so showChart also sees a null or empty analysis and shows
        // the label.
        analysisMap = analysis;

        if (analysis == null || analysis.size() == 0) {
            chart.setVisibility(View.GONE);
            emptyChart.setVisibility(View.VISIBLE);
        } else {
            // Old entries are cleared first, so a repeated call replaces the slices instead of
            // adding to them.
            graphViewPie.clearData();

            chart.setVisibility(View.VISIBLE);
            emptyChart.setVisibility(View.GONE);

            for (final Map.Entry<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis> entry : analysis.entrySet()) {
                final AdcMeasureView.Type type = entry.getKey();

                // A false result is only logged; the remaining types are still added.
                if (graphViewPie.addEntries(type, entry.getValue().getPercentagesThresholds())) {
                    Timber.d("Values for type %s added", type);
                } else {
                    Timber.w("Values for type %s not added", type);
                }
            }

            // Reselected after the refill so the default group is shown with the new entries.
            graphViewPie.selectDefaultGroup();
        }

    }

    @Override
    public void onDestroyView() {
        // Clears the graph before the base class tears down the view.
        graphViewPie.clearChart();
        super.onDestroyView();
    }

    @Override
    public void showChart(AdcMeasureView.Type type) {
        Timber.d("showChart called (%s)", type);
        if (graphViewPie != null) {
            
            // A type counts as empty when there is no analysis, the type is missing from it, or it
            // has zero measures; e.g. an analysis holding only HeartRate shows the empty label for
            // Temperature.
            if (analysisMap == null || !analysisMap.containsKey(type) || analysisMap.get(type).getMeasures().length <= 0) {
                chart.setVisibility(View.GONE);
                emptyChart.setVisibility(View.VISIBLE);
            } else {
                chart.setVisibility(View.VISIBLE);
                emptyChart.setVisibility(View.GONE);
            }

            // The group is selected in both branches, so the graph follows the chosen type even
            // while the label hides it.
            graphViewPie.selectGroup(type, false);
        } else {
            /* Just a sanity check. It should never be null */
            Timber.d("Graph view null");
        }
    }
}
