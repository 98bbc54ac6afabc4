/*
 * Drives the spirometry layout from three parallel tables. For index i, TYPES[i] is the measure
 * type, VALUE_IDS[i] its value view and UNIT_IDS[i] its unit label. onCreate walks the tables once
 * to fill two EnumMaps keyed by type, and every other hook iterates those maps instead of naming
 * views one by one. Measures arriving in onNewMeasures are stored and shown in the matching view,
 * after which no value view takes taps until resetCustom.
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

import java.util.EnumMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Single-measure spirometry screen (template 15, Vitalograph lung monitor): FEV1, FEV6, their
 * ratio, PEF and FEF25-75, and whether taken after a medication.
 */
public class AdlTelemetrySingleSpirometryActivity extends AdlTelemetrySingleActivity {

    /**
     * A new type needs entries at the same index in both id arrays. If an id array is shorter than
     * TYPES, onCreate throws ArrayIndexOutOfBoundsException.
     */
    private static final AdcMeasure.Type[] TYPES = {
            AdcMeasure.Type.Fev1, AdcMeasure.Type.Fev6, AdcMeasure.Type.Fev1Fev6Ratio, AdcMeasure.Type.Pef, AdcMeasure.Type.Fef2575};
    private static final int[] VALUE_IDS = {
            R.id.measure_fev1_value, R.id.measure_fev6_value, R.id.measure_fev1_fev6_value, R.id.measure_pef_value, R.id.measure_fef2575_value};
    private static final int[] UNIT_IDS = {
            R.id.measure_fev1_unit, R.id.measure_fev6_unit, R.id.measure_fev1_fev6_unit, R.id.measure_pef_unit, R.id.measure_fef2575_unit};

    /**
     * An EnumMap iterates in the enum's declaration order, which is not necessarily the order of
     * TYPES.
     */
    private final Map<AdcMeasure.Type, TextView> values = new EnumMap<>(AdcMeasure.Type.class);
    private final Map<AdcMeasure.Type, TextView> units = new EnumMap<>(AdcMeasure.Type.class);
    CheckBox postMedication;

    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_spirometry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < TYPES.length; i++) {
            // These locals are effectively final, so each click listener captures its own type and
            // view rather than the loop index.
            final AdcMeasure.Type type = TYPES[i];
            final TextView value = findViewById(VALUE_IDS[i]);
            value.setOnClickListener(v -> showDialogNewMeasureSingle(type, value));
            values.put(type, value);
            units.put(type, findViewById(UNIT_IDS[i]));
        }
        postMedication = findViewById(R.id.measure_post_medication);
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        // Every value view locks on the first batch, whatever types that batch carries.
        for (TextView value : values.values()) {
            value.setClickable(false);
        }
        for (AdcMeasure measure : measures) {
            this.measures.put(measure.type, measure);
            // A type that is not in TYPES has no entry, so get returns null; the measure stays in
            // the map but is only logged.
            TextView value = values.get(measure.type);
            if (value != null) {
                showValue(value, measure);
            } else {
                Timber.w("Unhandled measure type %s", measure);
            }
        }
    }

    @Override
    protected void setMeasureUnitLabels() {
        AdcMeasureModel model = AdcAppState.getMeasureModel();
        for (Map.Entry<AdcMeasure.Type, TextView> unit : units.entrySet()) {
            // The default model's unit key for the type is mapped to a view unit, and that unit's
            // label resource is parsed as HTML.
            unit.getValue().setText(MmcStringUtils.fromHtml(getString(AdcMeasureView.Unit.fromKey(model.getMeasureFromDefaultModel(unit.getKey()).unit.key).label)));
        }
    }

    @Override
    protected void addCustomMetas(AdcMeasure measure) {
        // Only the post-medication meta is attached, and it goes on each measure passed in.
        measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.PostMedication, String.valueOf(postMedication.isChecked())));
    }

    @Override
    protected void resetCustom() {
        // Clears each value and makes it tappable again, which undoes the lock from onNewMeasures.
        for (TextView value : values.values()) {
            value.setText(null);
            value.setClickable(true);
        }
        postMedication.setChecked(false);
    }

    @Override
    protected boolean checkCustomPreconditions() {
        // Always returns true, so no screen-specific condition blocks the base class.
        return true;
    }
}
