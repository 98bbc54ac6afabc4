/*
 * Screen for a single HeartRate reading. onNewMeasures keeps every incoming measure in the
 * inherited map by type, shows HeartRate ones in the one value view and logs the rest. The view
 * then stays untappable until resetCustom blanks it and makes it tappable again. A tap opens the
 * HeartRate entry dialog.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import timber.log.Timber;

public class AdlTelemetrySingleHeartRateActivity extends AdlTelemetrySingleActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_heart_rate;
    }


    @BindView(R.id.measure_hrt_value)
    TextView measureHrtValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        measureHrtValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            // Stored before the type check, so a measure of another type is still kept in the map
            // even though it is only logged.
            this.measures.put(measure.type, measure);
            if (measure.type == AdcMeasure.Type.HeartRate)
                showValue(measureHrtValue, measure);
            else
                Timber.w("Unhandled measure type %s", measure);
        }
    }

    @OnClick(R.id.measure_hrt_value)
    public void addNewHeartRateValue() {
        showDialogNewMeasureSingle(AdcMeasure.Type.HeartRate, measureHrtValue);
    }

    protected void addCustomMetas(AdcMeasure measure) {
    }

    @Override
    protected void resetCustom() {
        measureHrtValue.setText(null);
        measureHrtValue.setClickable(true);
    }


    @Override
    protected void setMeasureUnitLabels() {
    }


    @Override
    protected boolean checkCustomPreconditions() {
        return true;
    }
}
