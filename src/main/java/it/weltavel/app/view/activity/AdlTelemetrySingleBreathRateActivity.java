/*
 * Screen for a VentilationRate reading that the user can either type in or count by tapping during
 * a sixty-second countdown. Tapping the timer view starts the countdown and blanks the rate view.
 * While isTimerRunning is set, each tap on the rate view adds one to the shown count; otherwise
 * the tap opens the entry dialog. onFinish and resetCustom both clear counting mode and restore
 * the timer's start label, and checkCustomPreconditions refuses while the flag is set.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;

import timber.log.Timber;

public class AdlTelemetrySingleBreathRateActivity extends AdlTelemetrySingleActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_breath_rate;
    }


    @BindView(R.id.measure_brt_value)
    TextView measureBrtValue;
    @BindView(R.id.measure_tmr_value)
    TextView measureTmrValue;

    private CountDownTimer timer;
    private boolean isTimerRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hints.setText(R.string.telemetry_single_brt_hints);
        hints.setVisibility(View.VISIBLE);
        // Counts down 60000 ms in 1000 ms steps; onTick shows whole seconds left, since the
        // division truncates, e.g. 45500 ms left shows 45.
        timer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                measureTmrValue.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Clearing the flag here makes later taps on the rate view open the dialog again
                // and lets checkCustomPreconditions pass.
                isTimerRunning = false;
                measureTmrValue.setClickable(true);
                measureTmrValue.setText(R.string.telemetry_single_timer_start_value);
            }
        };
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        // Only the rate view is locked; the timer view keeps whatever tap state it had.
        measureBrtValue.setClickable(false);
        for (AdcMeasure measure : measures) {
            this.measures.put(measure.type, measure);
            if (measure.type == AdcMeasure.Type.VentilationRate)
                showValue(measureBrtValue, measure);
            else
                Timber.w("Unhandled measure type %s", measure);
        }
    }

    @OnClick(R.id.measure_tmr_value)
    public void startTimer() {
        // The timer view stays untappable until onFinish or resetCustom, so a second tap does not
        // restart the countdown.
        measureTmrValue.setClickable(false);
        timer.start();
        // Passes no measure to showValue; the tap handler reads an empty rate view as 0, so the
        // first counted tap shows 1.
        showValue(measureBrtValue, null);
        isTimerRunning = true;
    }

    @OnClick(R.id.measure_brt_value)
    public void addNewBreathRateValue() {
        // Counting mode: with 7 shown, a tap parses 7, adds 1 and stores 8 through setMeasure as
        // VentilationRateBpm, updating the same view.
        if (isTimerRunning) {
            // while counting, each tap adds one breath
            setMeasure(
                    AdcMeasureModel.Measure.VentilationRateBpm,
                    String.valueOf((isNotEmpty(measureBrtValue) ? Integer.parseInt(measureBrtValue.getText().toString()) : 0) + 1),
                    measureBrtValue);
        } else {
            showDialogNewMeasureSingle(AdcMeasure.Type.VentilationRate, measureBrtValue);
        }
    }

    protected void addCustomMetas(AdcMeasure measure) {
    }

    @Override
    protected void resetCustom() {
        isTimerRunning = false;
        showValue(measureBrtValue, null);
        measureBrtValue.setClickable(true);
        measureTmrValue.setClickable(true);
        measureTmrValue.setText(R.string.telemetry_single_timer_start_value);
    }

    @Override
    protected void setMeasureUnitLabels() {
    }


    @Override
    protected boolean checkCustomPreconditions() {
        // Returns false while the countdown runs, so whatever the base class gates on this waits
        // until onFinish or resetCustom clears the flag.
        return (!isTimerRunning);
    }
}
