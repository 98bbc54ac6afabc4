/*
 * Publishes the current measures array through LiveData for observers; setMeasures must be called
 * on the main thread since it uses setValue.
 */
package it.weltavel.app.view.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

public class AdlMeasuresViewModel extends ViewModel {
    private final MutableLiveData<AdcMeasure[]> measuresMld = new MutableLiveData<>();

    public void setMeasures(AdcMeasure[] measures) {
        measuresMld.setValue(measures);
    }

    public LiveData<AdcMeasure[]> getMeasures() {
        return measuresMld;
    }
}
