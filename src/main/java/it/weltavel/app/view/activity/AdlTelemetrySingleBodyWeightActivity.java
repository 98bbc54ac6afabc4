/*
 * Screen for three single-value readings, BodyWeight, BodyFat and BodyMassIndex, each in its own
 * text view with a unit label beside it. Incoming measures arrive through onNewMeasures, are
 * stored in the inherited measures map by type and routed to the matching view. A tap on a value
 * view opens the entry dialog for that type. resetCustom blanks the three values and makes them
 * tappable, while onNewMeasures makes them untappable, so taps reach the dialog between a reset
 * and the next batch of measures.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.MmcStringUtils;

import timber.log.Timber;

public class AdlTelemetrySingleBodyWeightActivity extends AdlTelemetrySingleActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_body_weight;
    }


    @BindView(R.id.measure_wei_value)
    TextView measureWeiValue;
    @BindView(R.id.measure_bfp_value)
    TextView measureBfpValue;
    @BindView(R.id.measure_bmi_value)
    TextView measureBmiValue;

    @BindView(R.id.measure_wei_unit)
    TextView measureWeiUnit;
    @BindView(R.id.measure_bfp_unit)
    TextView measureBfpUnit;
    @BindView(R.id.measure_bmi_unit)
    TextView measureBmiUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        // Set before the loop, so all three views stop taking taps even if the batch carries only
        // one of the types, or none.
        measureWeiValue.setClickable(false);
        measureBfpValue.setClickable(false);
        measureBmiValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            // Stored before the switch, so types the switch does not show are still kept, and a
            // later measure of the same type replaces the earlier entry.
            this.measures.put(measure.type, measure);
            switch (measure.type) {
                case BodyWeight:
                    showValue(measureWeiValue, measure);
                    break;
                case BodyFat:
                    showValue(measureBfpValue, measure);
                    break;
                case BodyMassIndex:
                    showValue(measureBmiValue, measure);
                    break;
                default:
                    // Any type other than the three is kept in the map but only logged, never
                    // shown.
                    Timber.w("Unhandled measure type %s", measure);
                    break;
            }
        }
    }

    /**
     * Opens the entry dialog for BodyWeight, the type shown in measureWeiValue; the two handlers
     * below do the same for BodyFat and BodyMassIndex.
     */
    @OnClick(R.id.measure_wei_value)
    public void addNewSystolicValue() {
        showDialogNewMeasureSingle(AdcMeasure.Type.BodyWeight, measureWeiValue);
    }

    @OnClick(R.id.measure_bfp_value)
    public void addNewDiastolicValue() {
        showDialogNewMeasureSingle(AdcMeasure.Type.BodyFat, measureBfpValue);
    }

    @OnClick(R.id.measure_bmi_value)
    public void addNewHeartRateValue() {
        showDialogNewMeasureSingle(AdcMeasure.Type.BodyMassIndex, measureBmiValue);
    }

    protected void addCustomMetas(AdcMeasure measure) {
    }

    @Override
    protected void resetCustom() {
        // Blank values with tappable views let each of the three be entered by hand again.
        measureWeiValue.setText(null);
        measureBfpValue.setText(null);
        measureBmiValue.setText(null);

        measureWeiValue.setClickable(true);
        measureBfpValue.setClickable(true);
        measureBmiValue.setClickable(true);
    }


    @Override
    protected void setMeasureUnitLabels() {
        // Each unit label comes from the default model entry for its type: the entry's unit key is
        // mapped to a view unit, that unit's label string resource is loaded, and its HTML is
        // rendered into the label view.
        AdcMeasureModel adcMeasureModel = AdcAppState.getMeasureModel();
        measureWeiUnit.setText(MmcStringUtils.fromHtml(getString(AdcMeasureView.Unit.fromKey(adcMeasureModel.getMeasureFromDefaultModel(AdcMeasure.Type.BodyWeight).unit.key).label)));
        measureBfpUnit.setText(MmcStringUtils.fromHtml(getString(AdcMeasureView.Unit.fromKey(adcMeasureModel.getMeasureFromDefaultModel(AdcMeasure.Type.BodyFat).unit.key).label)));
        measureBmiUnit.setText(MmcStringUtils.fromHtml(getString(AdcMeasureView.Unit.fromKey(adcMeasureModel.getMeasureFromDefaultModel(AdcMeasure.Type.BodyMassIndex).unit.key).label)));
    }


    @Override
    protected boolean checkCustomPreconditions() {
        // This screen adds no condition of its own.
        return true;
    }
}
