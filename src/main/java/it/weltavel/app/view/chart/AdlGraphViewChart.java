/*
 * Base for charts that keep several groups of data sets and show one group at a time. Callers add
 * groups with addDataSetsGroup; each data set is built by the subclass's createDataSet and is also
 * indexed by measure type key. selectGroup then runs the subclass hooks in a fixed order to set up
 * and draw the chosen group. clearData empties the entries but keeps the groups, while clearChart
 * drops the groups, the index, the default data set and the meter.
 */
package it.weltavel.app.view.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;

import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public abstract class AdlGraphViewChart<T extends Chart<?>, V extends DataSet<?>> {

    protected final AdcMeteringTemplateView.Template template;
    /**
     * Groups are keyed 0, 1, 2 in the order they were added.
     */
    protected final SparseArray<ArrayList<V>> dataSetsGroups;
    /**
     * Maps a measure type key to its data set across all groups; adding a type again replaces the
     * earlier mapping.
     */
    protected final Map<String, V> dataSetMeasureTypeMap;
    protected final WeakReference<Context> refContext;
    protected final T chart;
    private int index = 0;
    protected V defaultDataSet;
    protected float defaultMaxInViewport;
    protected AdcDeviceModel.Meter meter;

    AdlGraphViewChart(T chart, Context context, AdcMeteringTemplateView.Template template) {
        this.chart = chart;
        this.refContext = new WeakReference<>(context);
        this.template = template;
        // The visible x range is 10 points in landscape and 6 in portrait; calculateMaxInViewport
        // may multiply it.
        defaultMaxInViewport = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 10f : 6f;
        dataSetsGroups = new SparseArray<>();
        dataSetMeasureTypeMap = new HashMap<>();
    }

    protected abstract void setupChart();

    protected abstract void setupAxes();

    protected abstract V createDataSet(AdcMeasure.Type type);

    protected abstract void populateChart(ArrayList<V> dataSets);

    protected abstract void customizeLegend();

    protected abstract void setupXAxis();

    public void addDataSetsGroup(AdcMeasure.Type... measureTypes) {
        Timber.d("addDataSetsGroup called");

        ArrayList<V> dataSets;
        // Each call stores a fresh list under the current index and moves the index on, so the
        // first call fills group 0 and the second fills group 1.
        if (dataSetsGroups.size() == 0 || dataSetsGroups.get(index) == null) {
            dataSetsGroups.put(index++, new ArrayList<>());

            dataSets = dataSetsGroups.get(index - 1);
        } else {
            dataSets = dataSetsGroups.get(index);
        }
        dataSets.clear();

        for (AdcMeasure.Type measureType : measureTypes) {
            V defaultDataSet = createDataSet(measureType);
            dataSets.add(defaultDataSet);
            dataSetMeasureTypeMap.put(measureType.key, defaultDataSet);
        }
    }

    protected void selectGroup(int index, boolean setXAxis) {
        Timber.d("selectGroup called (%s)", index);

        if (dataSetsGroups.size() <= 0 || dataSetsGroups.get(index) == null) {
            Timber.e("Data sets group with index %s not added", index);
            return;
        }

        ArrayList<V> dataSets = dataSetsGroups.get(index);
        // The first data set becomes the default that the axes, labels and visible range follow; a
        // group added with no types makes get(0) throw.
        defaultDataSet = dataSets.get(0);
        // setupAxes reads defaultDataSet, so the default must be set before these hooks run. The x
        // axis is set up only once the default set has entries, and invalidate redraws the chart.
        setupChart();
        setupAxes();
        populateChart(dataSets);
        customizeLegend();
        if (setXAxis && defaultDataSet.getEntryCount() > 0) {
            setupXAxis();
        }
        chart.invalidate();
    }

    public void selectGroup(AdcMeasureView.Type defaultType, boolean setXAxis) {
        int index = getGroupIndexByType(defaultType);
        selectGroup(index, setXAxis);
    }

    private int getGroupIndexByType(AdcMeasureView.Type type) {
        if (type == null) {
            return 0;
        }
        if (dataSetsGroups.size() == 1) {
            return 0;
        }
        DataSet dataSet = dataSetMeasureTypeMap.get(type.key);
        // valueAt returns by position, which matches the group key because keys run from 0 to n-1
        // without gaps. An unknown type falls back to group 0.
        for (int i = 0; i < dataSetsGroups.size(); i++) {
            ArrayList<V> dataSetGroup = dataSetsGroups.valueAt(i);
            if (dataSetGroup.contains(dataSet)) {
                return i;
            }
        }
        return 0;
    }

    public void selectDefaultGroup() {
        Timber.d("selectDefaultGroup called");
        selectGroup(0, false);
    }

    public void clearChart() {
        Timber.d("clearChart called");
        resetIndex();
        resetDefaultDataSet();
        resetMeter();
        dataSetsGroups.clear();
        dataSetMeasureTypeMap.clear();
        chart.clear();
    }

    public void clearData() {
        Timber.d("clearData called");
        if (chart.getData() != null) {
            for (V dataSet : dataSetMeasureTypeMap.values()) {
                dataSet.clear();
            }
        }
        chart.invalidate();
    }

    private void resetIndex() {
        index = 0;
    }

    private void resetDefaultDataSet() {
        defaultDataSet = null;
    }

    private void resetMeter() {
        meter = null;
    }

    protected void setMeter(Long did) {
        if (did != null) {
            meter = AdcDeviceModel.Meter.fromId(did);
        } else {
            Timber.w("Unable to set device. Device id null");
        }
    }

    protected String createDataSetLabel(AdcMeasureModel.Measure measureModel) {
        Timber.d("createDataSetLabel called");
        // Needs the context still alive, because the weak reference returns null once it is
        // collected. The label is the short measure name followed by the unit in square brackets.
        Context context = refContext.get();
        AdcMeasureView.Type measureViewType = AdcMeasureView.Type.fromKey(measureModel.type.key);
        String measure = context.getString(measureViewType.labelShort);
        AdcMeasureView.Unit measureViewUnit = AdcMeasureView.Unit.fromKey(measureModel.unit.key);
        String unit = context.getString(measureViewUnit.label);
        return measure + "[" + unit + "]";
    }
}
