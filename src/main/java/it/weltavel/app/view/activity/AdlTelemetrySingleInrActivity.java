/*
 * Screen for a single Inr reading. Incoming measures are kept in the inherited map by type, Inr
 * ones are shown in the one value view and other types are logged. The view stays untappable until
 * resetCustom blanks it and makes it tappable again. A tap opens the entry dialog for Inr through
 * addNewHeartRateValue.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import timber.log.Timber;

public class AdlTelemetrySingleInrActivity extends AdlTelemetrySingleActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_inr;
    }


    @BindView(R.id.measure_inr_value)
    TextView measureInrValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        measureInrValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            this.measures.put(measure.type, measure);
            if (measure.type == AdcMeasure.Type.Inr)
                showValue(measureInrValue, measure);
            else
                Timber.w("Unhandled measure type %s", measure);
        }
    }

    @OnClick(R.id.measure_inr_value)
    public void addNewHeartRateValue() {
        showDialogNewMeasureSingle(AdcMeasure.Type.Inr, measureInrValue);
    }

    protected void addCustomMetas(AdcMeasure measure) {
    }

    @Override
    protected void resetCustom() {
        measureInrValue.setText(null);
        // Re-enables taps so a value can be entered by hand after a reset; onNewMeasures disables
        // them again.
        measureInrValue.setClickable(true);
    }


    @Override
    protected void setMeasureUnitLabels() {
    }


    @Override
    protected boolean checkCustomPreconditions() {
        return true;
    }
}
