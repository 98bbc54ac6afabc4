/*
 * Pairs a preference key and a measure type with a mutable imperial flag, which starts from the
 * stored preference for the key when the item is created.
 */
package it.weltavel.app.view.adapter;

import androidx.annotation.NonNull;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;

public class AdlMeasurePreferenceItem {

    public final String key;
    public final AdcMeasure.Type type;
    /**
     * Changed only through setImperial; nothing in this class saves the change back to the stored
     * preference.
     */
    private boolean isImperial;

    public AdlMeasurePreferenceItem(String key, AdcMeasure.Type type) {
        this.key = key;
        this.type = type;
        this.isImperial = AdcAppState.getMeasurePreference(key);
    }

    public void setImperial(boolean isImperial) {
        this.isImperial = isImperial;
    }

    public boolean isImperial() {
        return isImperial;
    }

    @NonNull
    @Override
    public String toString() {
        return "MeasurePreferenceItem{" +
                "key: " + this.key +
                ", type: " + this.type +
                ", isImperial: " + this.isImperial +
                "}";
    }

}
