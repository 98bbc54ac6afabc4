/*
 * Connects the breath-rate screen to its layout. The rate view and the timer view are looked up by
 * id, cast to TextView and assigned to the activity, each with a debounced click listener: the
 * rate view calls addNewBreathRateValue and the timer view calls startTimer. unbind clears those
 * fields and listeners and then calls the parent's unbind; calling it twice throws.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetrySingleBreathRateActivity_ViewBinding extends AdlTelemetrySingleActivity_ViewBinding {
    private AdlTelemetrySingleBreathRateActivity target;

    /**
     * Kept so unbind can detach the listener after the activity fields are nulled.
     */
    private View measureBrtValueView;

    private View measureTmrValueView;

    public AdlTelemetrySingleBreathRateActivity_ViewBinding(AdlTelemetrySingleBreathRateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AdlTelemetrySingleBreathRateActivity_ViewBinding(final AdlTelemetrySingleBreathRateActivity target,
                                                            View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.measure_brt_value, "field 'measureBrtValue' and method 'addNewBreathRateValue'");
        target.measureBrtValue = Utils.castView(view, R.id.measure_brt_value, "field 'measureBrtValue'", TextView.class);
        measureBrtValueView = view;
        // Debouncing matters most here, since each accepted tap during the countdown adds one to
        // the count; taps landing within the same debounce window count once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addNewBreathRateValue();
            }
        });
        view = Utils.findRequiredView(source, R.id.measure_tmr_value, "field 'measureTmrValue' and method 'startTimer'");
        target.measureTmrValue = Utils.castView(view, R.id.measure_tmr_value, "field 'measureTmrValue'", TextView.class);
        measureTmrValueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startTimer();
            }
        });
    }

    @Override
    public void unbind() {
        AdlTelemetrySingleBreathRateActivity target = this.target;
        // target is nulled right after this check, so it marks whether the binding is still live.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.measureBrtValue = null;
        target.measureTmrValue = null;

        measureBrtValueView.setOnClickListener(null);
        measureBrtValueView = null;
        measureTmrValueView.setOnClickListener(null);
        measureTmrValueView = null;

        super.unbind();
    }
}
