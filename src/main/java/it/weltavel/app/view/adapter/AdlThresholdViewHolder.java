/*
 * Holds the widgets of one threshold row: text for the low and high notify and alarm values, the
 * measure icon, the range labels and two sliders. The threshold adapter fills all of them on bind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import io.apptik.widget.MultiSlider;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

class AdlThresholdViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.threshold_alarm_lo)
    TextView alarmLoValue;
    @BindView(R.id.threshold_alarm_hi)
    TextView alarmHiValue;
    @BindView(R.id.threshold_measure_icon)
    ImageView measureIcon;
    @BindView(R.id.threshold_notify_lo)
    TextView notifyLoValue;
    @BindView(R.id.threshold_notify_hi)
    TextView notifyHiValue;
    @BindView(R.id.threshold_lower_bound_label)
    TextView lowerBoundLabel;
    @BindView(R.id.threshold_upper_bound_label)
    TextView upperBoundLabel;
    /**
     * Shows the notify limits as two thumbs; the alarm slider below does the same for the alarm
     * limits.
     */
    @BindView(R.id.threshold_slider_notify)
    MultiSlider sliderNotify;
    @BindView(R.id.threshold_slider_alarm)
    MultiSlider sliderAlarm;

    AdlThresholdViewHolder(final View view) {

        super(view);
    }

}
