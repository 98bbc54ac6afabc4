/*
 * Screen for a single Creatinine reading in one value view. onNewMeasures makes the view
 * untappable, stores each incoming measure by type, shows Creatinine ones and logs the others.
 * Tapping the view opens the Creatinine entry dialog, and resetCustom blanks it and makes it
 * tappable again. No unit label is set and no extra precondition applies.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import timber.log.Timber;

public class AdlTelemetrySingleCreatinineActivity extends AdlTelemetrySingleActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_creatinine;
    }


    @BindView(R.id.measure_crea_value)
    TextView measureCreaValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        // Set before the loop, so even a batch without a Creatinine measure stops manual entry
        // until the next reset.
        measureCreaValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            this.measures.put(measure.type, measure);
            if (measure.type == AdcMeasure.Type.Creatinine)
                showValue(measureCreaValue, measure);
            else
                Timber.w("Unhandled measure type %s", measure);
        }
    }

    @OnClick(R.id.measure_crea_value)
    public void addNewHeartRateValue() {
        showDialogNewMeasureSingle(AdcMeasure.Type.Creatinine, measureCreaValue);
    }

    protected void addCustomMetas(AdcMeasure measure) {
    }

    @Override
    protected void resetCustom() {
        measureCreaValue.setText(null);
        measureCreaValue.setClickable(true);
    }


    @Override
    protected void setMeasureUnitLabels() {
    }


    @Override
    protected boolean checkCustomPreconditions() {
        return true;
    }
}
