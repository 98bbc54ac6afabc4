/*
 * Holds the latest per-measure-type analysis map for the UI: setAnalysis publishes a new map, and
 * getAnalysis exposes it read-only for observers.
 */
package it.weltavel.app.view.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import it.norsalio.adl.core.view.analysis.AdcMeasureTemplatesAnalyzer;
import it.norsalio.adl.core.view.model.AdcMeasureView;

import java.util.EnumMap;

public class AdlAnalysisViewModel extends ViewModel {
    private final MutableLiveData<EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis>> analysisMld = new MutableLiveData<>();

    public void setAnalysis(EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis> analysis) {
        // setValue must be called on the main thread; the map is kept by reference, so later
        // changes to it reach observers without a new notification.
        analysisMld.setValue(analysis);
    }

    public LiveData<EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis>> getAnalysis() {
        return analysisMld;
    }

}
