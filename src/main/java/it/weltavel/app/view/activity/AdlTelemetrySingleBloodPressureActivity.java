/*
 * Shows a single blood-pressure reading: systolic, diastolic and heart rate, each in its own text
 * view. Incoming measures are stored by type and displayed. Each view accepts a manual value on
 * click until a batch of measures arrives. resetCustom clears the values and makes the views
 * clickable again. The screen adds no metas and sets no unit labels, and its preconditions always
 * pass.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import timber.log.Timber;

public class AdlTelemetrySingleBloodPressureActivity extends AdlTelemetrySingleActivity {

    @BindView(R.id.measure_sys_value)
    TextView measureSysValue;
    @BindView(R.id.measure_dia_value)
    TextView measureDiaValue;
    @BindView(R.id.measure_hrt_value)
    TextView measureHrtValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates to the base class; no extra setup such as NFC is done here.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_blood_pressure;
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        // All three views are locked before the loop, so even a type missing from this batch can
        // no longer be entered by hand.
        measureSysValue.setClickable(false);
        measureDiaValue.setClickable(false);
        measureHrtValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            // The measure is stored before the switch, so an unhandled type still lands in the
            // map, where the latest measure of each type wins.
            this.measures.put(measure.type, measure);
            switch (measure.type) {
                case BloodPressureSystolic:
                    this.showValue(measureSysValue, measure);
                    break;
                case BloodPressureDiastolic:
                    this.showValue(measureDiaValue, measure);
                    break;
                case HeartRate:
                    this.showValue(measureHrtValue, measure);
                    break;
                default:
                    Timber.w("Unhandled measure type %s", measure);
                    break;
            }
        }
    }

    @OnClick(R.id.measure_sys_value)
    public void addNewSystolicValue() {
        this.showDialogNewMeasureSingle(AdcMeasure.Type.BloodPressureSystolic, measureSysValue);
    }

    @OnClick(R.id.measure_dia_value)
    public void addNewDiastolicValue() {
        this.showDialogNewMeasureSingle(AdcMeasure.Type.BloodPressureDiastolic, measureDiaValue);
    }

    @OnClick(R.id.measure_hrt_value)
    public void addNewHeartRateValue() {
        this.showDialogNewMeasureSingle(AdcMeasure.Type.HeartRate, measureHrtValue);
    }

    @Override
    protected void setMeasureUnitLabels() {

    }

    @Override
    protected void addCustomMetas(AdcMeasure measure) {

    }

    @Override
    protected void resetCustom() {
        // Clears all three values and re-enables manual entry on each, undoing the lock set in
        // onNewMeasures.
        measureSysValue.setText(null);
        measureDiaValue.setText(null);
        measureHrtValue.setText(null);
        measureSysValue.setClickable(true);
        measureDiaValue.setClickable(true);
        measureHrtValue.setClickable(true);
    }

    @Override
    protected boolean checkCustomPreconditions() {
        // No screen-specific input is required, so saving is never blocked here.
        return true;
    }

}
