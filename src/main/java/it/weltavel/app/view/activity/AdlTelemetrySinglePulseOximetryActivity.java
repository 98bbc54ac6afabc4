/*
 * Binds the pulse oximetry layout's two value fields, two unit labels and two check boxes to the
 * hooks that AdlTelemetrySingleActivity calls. Tapping a value field opens the single-measure
 * dialog for OxygenPartialPressure or HeartRate. Measures passed to onNewMeasures are stored by
 * type in the inherited measures map and shown in their field. After that, both fields ignore taps
 * until resetCustom makes them clickable again. Before a measure is used further, addCustomMetas
 * tags it with the states of the check boxes.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.weltavel.app.R;

import timber.log.Timber;

/**
 * Single-measure pulse oximetry screen (template 6): SpO2 and heart rate, whether the SpO2 was
 * taken during oxygen therapy and whether after a medication.
 */
public class AdlTelemetrySinglePulseOximetryActivity extends AdlTelemetrySingleActivity {

    TextView measureOxyValue;
    TextView measureOxyUnit;
    TextView measureHrtValue;
    TextView measureHrtUnit;
    CheckBox oxygenTherapy;
    CheckBox postMedication;

    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_pulse_oximetry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureOxyValue = findViewById(R.id.measure_oxy_value);
        measureOxyUnit = findViewById(R.id.measure_oxy_unit);
        measureHrtValue = findViewById(R.id.measure_hrt_value);
        measureHrtUnit = findViewById(R.id.measure_hrt_unit);
        oxygenTherapy = findViewById(R.id.measure_oxygen_therapy);
        postMedication = findViewById(R.id.measure_post_medication);
        // The type chosen here decides which measure the dialog creates, and the field is passed
        // along with it.
        measureOxyValue.setOnClickListener(v -> showDialogNewMeasureSingle(AdcMeasure.Type.OxygenPartialPressure, measureOxyValue));
        measureHrtValue.setOnClickListener(v -> showDialogNewMeasureSingle(AdcMeasure.Type.HeartRate, measureHrtValue));
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        // Both fields are locked as soon as any batch arrives, even one that carries only one of
        // the two types. From then on, neither click listener set in onCreate fires until
        // resetCustom.
        measureOxyValue.setClickable(false);
        measureHrtValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            // The measure is stored before the switch, so a type with no field on this screen is
            // still kept in the map and is only logged.
            this.measures.put(measure.type, measure);
            switch (measure.type) {
                case OxygenPartialPressure:
                    showValue(measureOxyValue, measure);
                    break;
                case HeartRate:
                    showValue(measureHrtValue, measure);
                    break;
                default:
                    Timber.w("Unhandled measure type %s", measure);
                    break;
            }
        }
    }

    @Override
    protected void setMeasureUnitLabels() {
        AdcMeasureModel model = AdcAppState.getMeasureModel();
        // Each unit text comes from the default model's unit key for that type. The key is mapped
        // to an AdcMeasureView.Unit, whose label string resource is parsed as HTML before it is
        // shown.
        measureOxyUnit.setText(MmcStringUtils.fromHtml(getString(AdcMeasureView.Unit.fromKey(model.getMeasureFromDefaultModel(AdcMeasure.Type.OxygenPartialPressure).unit.key).label)));
        measureHrtUnit.setText(MmcStringUtils.fromHtml(getString(AdcMeasureView.Unit.fromKey(model.getMeasureFromDefaultModel(AdcMeasure.Type.HeartRate).unit.key).label)));
    }

    @Override
    protected void addCustomMetas(AdcMeasure measure) {
        // Every measure gets the post-medication meta, as the string "true" or "false". Only the
        // OxygenPartialPressure measure also gets the oxygen therapy meta.
        measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.PostMedication, String.valueOf(postMedication.isChecked())));
        if (measure.type == AdcMeasure.Type.OxygenPartialPressure) {
            measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.OxygenTherapy, String.valueOf(oxygenTherapy.isChecked())));
        }
    }

    @Override
    protected void resetCustom() {
        // Clears both values and both check boxes and re-enables taps, which undoes the lock set
        // in onNewMeasures.
        measureOxyValue.setText(null);
        measureHrtValue.setText(null);
        measureOxyValue.setClickable(true);
        measureHrtValue.setClickable(true);
        oxygenTherapy.setChecked(false);
        postMedication.setChecked(false);
    }

    @Override
    protected boolean checkCustomPreconditions() {
        // Always returns true, so this screen adds no condition that can stop the base class.
        return true;
    }
}
