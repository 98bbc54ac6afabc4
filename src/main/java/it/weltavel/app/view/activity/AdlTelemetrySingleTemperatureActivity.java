/*
 * Handles one temperature value plus a thermometer kind kept in thermoType. The kind is set in one
 * of two ways: by tapping the thermometer icon, which opens a list dialog, or from the ThermoType
 * meta of a received measure. setThermoType is the only place that records the kind and swaps the
 * icon. Once a received measure supplies a kind, the icon stops taking taps, so the user cannot
 * replace that kind. addCustomMetas writes the kind onto measures only when one is set, and
 * resetCustom clears the value, kind, icon and check box together.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.weltavel.app.R;

import timber.log.Timber;

/**
 * Single-measure body temperature screen (template 9): the value, the kind of thermometer and
 * whether it was taken after a medication.
 */
public class AdlTelemetrySingleTemperatureActivity extends AdlTelemetrySingleActivity {

    /**
     * The order here must match the entries of R.array.thermo_type, because the dialog's which
     * index picks from this array. If the two orders differ, a kind other than the one shown is
     * recorded.
     */
    private static final String[] THERMO_TYPES = {
            AdcMeasure.Meta.THERMO_TRADITIONAL, AdcMeasure.Meta.THERMO_IR_TYMPANIC, AdcMeasure.Meta.THERMO_IR_DISTANCE};

    TextView measureTmpValue;
    TextView measureTmpUnit;
    ImageView thermoValue;
    CheckBox postMedication;

    /**
     * Null until a kind is chosen or received, and null again after resetCustom. This raw string
     * is what addCustomMetas sends, not anything read from the icon.
     */
    private String thermoType;

    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_temperature;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureTmpValue = findViewById(R.id.measure_tmp_value);
        measureTmpUnit = findViewById(R.id.measure_tmp_unit);
        thermoValue = findViewById(R.id.measure_thermo_value);
        postMedication = findViewById(R.id.measure_post_medication);
        measureTmpValue.setOnClickListener(v -> showDialogNewMeasureSingle(AdcMeasure.Type.Temperature, measureTmpValue));
        thermoValue.setOnClickListener(v -> chooseThermoType());
    }

    @Override
    protected void setMeasureUnitLabels() {
        measureTmpUnit.setText(MmcStringUtils.fromHtml(getString(AdcMeasureView.Unit.fromKey(AdcAppState.getMeasureModel()
                .getMeasureFromDefaultModel(AdcMeasure.Type.Temperature).unit.key).label)));
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        // The value field locks on any batch. The thermometer icon locks only further down, and
        // only when a kind arrives.
        measureTmpValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            this.measures.put(measure.type, measure);
            if (measure.type == AdcMeasure.Type.Temperature) {
                showValue(measureTmpValue, measure);
                // A device says which thermometer it is.
                String type = measure.getMeta(AdcMeasure.Meta.Key.ThermoType);
                // A missing or empty meta leaves the current choice, or the lack of one,
                // untouched, and the icon stays tappable.
                if (!TextUtils.isEmpty(type)) {
                    setThermoType(type);
                    thermoValue.setClickable(false);
                }
            } else {
                Timber.w("Unhandled measure type %s", measure);
            }
        }
    }

    private void chooseThermoType() {
        showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_telemetry_thermo_type_title)
                .setItems(R.array.thermo_type, (dialog, which) -> setThermoType(THERMO_TYPES[which])));
    }

    private void setThermoType(String type) {
        thermoType = type;
        // Any string other than the two infrared constants gets the traditional icon, including
        // THERMO_TRADITIONAL and an unknown value from a device. thermoType still keeps the raw
        // string.
        int icon = AdcMeasure.Meta.THERMO_IR_DISTANCE.equals(type) ? R.drawable.ic_thermometer_ir_distance
                : AdcMeasure.Meta.THERMO_IR_TYMPANIC.equals(type) ? R.drawable.ic_thermometer_ir_tympanic_white
                : R.drawable.ic_thermometer_traditional_white;
        thermoValue.setImageDrawable(ContextCompat.getDrawable(this, icon));
    }

    @Override
    protected void addCustomMetas(AdcMeasure measure) {
        measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.PostMedication, String.valueOf(postMedication.isChecked())));
        // When no kind is set, no ThermoType meta is added at all, rather than an empty one.
        if (!TextUtils.isEmpty(thermoType)) {
            measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.ThermoType, thermoType));
        }
    }

    @Override
    protected void resetCustom() {
        measureTmpValue.setText(null);
        measureTmpValue.setClickable(true);
        thermoValue.setClickable(true);
        // With the drawable removed, no icon shows until the next call to setThermoType.
        thermoValue.setImageDrawable(null);
        thermoType = null;
        postMedication.setChecked(false);
    }

    @Override
    protected boolean checkCustomPreconditions() {
        // Always returns true, so the thermometer kind is optional and no condition here blocks
        // the base class.
        return true;
    }
}
