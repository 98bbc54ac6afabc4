/*
 * Assigns each of the nine threshold row fields from the inflated view by resource id, and clears
 * them all on unbind. The lookups are required, so the row layout must contain every id with a
 * matching widget type: text views for the values and labels, an image view for the icon and
 * MultiSlider for both sliders. The target reference doubles as a guard that allows exactly one
 * unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.apptik.widget.MultiSlider;

import it.weltavel.app.R;

public class AdlThresholdViewHolder_ViewBinding implements Unbinder {

    /**
     * Null after unbind; a second unbind then throws.
     */
    private AdlThresholdViewHolder target;

    public AdlThresholdViewHolder_ViewBinding(final AdlThresholdViewHolder target, final View source) {

        this.target = target;

        target.alarmLoValue = Utils.findRequiredViewAsType(source, R.id.threshold_alarm_lo, "field 'alarmLoValue'", TextView.class);
        target.alarmHiValue = Utils.findRequiredViewAsType(source, R.id.threshold_alarm_hi, "field 'alarmHiValue'", TextView.class);
        target.measureIcon = Utils.findRequiredViewAsType(source, R.id.threshold_measure_icon, "field 'measureIcon'", ImageView.class);
        target.notifyLoValue = Utils.findRequiredViewAsType(source, R.id.threshold_notify_lo, "field 'notifyLoValue'", TextView.class);
        target.notifyHiValue = Utils.findRequiredViewAsType(source, R.id.threshold_notify_hi, "field 'notifyHiValue'", TextView.class);
        target.lowerBoundLabel = Utils.findRequiredViewAsType(source, R.id.threshold_lower_bound_label, "field 'lowerBoundLabel'", TextView.class);
        target.upperBoundLabel = Utils.findRequiredViewAsType(source, R.id.threshold_upper_bound_label, "field 'upperBoundLabel'", TextView.class);
        // Both slider ids must refer to MultiSlider widgets or the typed lookup fails.
        target.sliderNotify = Utils.findRequiredViewAsType(source, R.id.threshold_slider_notify, "field 'sliderNotify'", MultiSlider.class);
        target.sliderAlarm = Utils.findRequiredViewAsType(source, R.id.threshold_slider_alarm, "field 'sliderAlarm'", MultiSlider.class);
    }

    @Override
    public void unbind() {

        final AdlThresholdViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so a repeated call hits the guard above.
        this.target = null;

        target.alarmLoValue = null;
        target.alarmHiValue = null;
        target.measureIcon = null;
        target.notifyLoValue = null;
        target.notifyHiValue = null;
        target.lowerBoundLabel = null;
        target.upperBoundLabel = null;
        target.sliderNotify = null;
        target.sliderAlarm = null;
    }
}
