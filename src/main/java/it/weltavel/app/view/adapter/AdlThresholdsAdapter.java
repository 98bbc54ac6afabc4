/*
 * Lists measure thresholds, newest change first, and shows each row's notify and alarm limits both
 * as text and as two read-only sliders. For each threshold, onBindViewHolder combines the
 * threshold with the default model entry for its type, which supplies the unit, the precision and
 * the measure's overall range. Slider positions are integers: values are scaled by ten to the
 * power of the precision, and missing bounds fall back to 0 or 1000 scaled the same way. The
 * empty-value text and the measure model are read once, when the adapter is built.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

import java.util.Objects;

public class AdlThresholdsAdapter extends MmcBaseRecyclerViewAdapter<AdcThreshold, AdlThresholdViewHolder> {

    private static final int MIN = 0;
    private static final int MAX = 1000;

    /**
     * Field initializers run after the super constructor, so getContext here depends on the base
     * constructor having already stored the context.
     */
    private final String emptyValue = getContext().getString(R.string.empty_value);

    private final AdcMeasureModel settingsModel = AdcAppState.getMeasureModel();

    public AdlThresholdsAdapter(final AdcThreshold[] array, final Context context, final int layout) {

        super(array, context, layout);
    }

    @Override
    protected void setDefaultComparator() {

        // Compares o2 to o1 so that later lastChange values sort first.
        comparator = (o1, o2) -> o2.getLastChange().compareTo(o1.getLastChange());
    }

    @Override
    public AdlThresholdViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);

        return new AdlThresholdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdlThresholdViewHolder holder, final int position) { // NOSONAR

        // Fill values
        final AdcThreshold threshold = data.get(position);

        final AdcMeasureModel.Measure measure = AdcMeasureModel.fromThreshold(threshold);
        // The default model entry, not the threshold, supplies unit, bounds and precision.
        final AdcMeasureModel.Measure measureTemplate = settingsModel.getMeasureFromDefaultModel(threshold.type);
        final AdcMeasureView.Type measureType = AdcMeasureView.Type.fromKey(measure.type.key);
        final String unitLabel = getContext().getString(AdcMeasureView.Unit.fromKey(measureTemplate.unit.key).label);

        final String valueNotifyLo = AdcMeasureView.showValue(measure, threshold.notifyMin);
        final String valueAlarmLo = AdcMeasureView.showValue(measure, threshold.alertMin);
        final String valueNotifyHi;
        final String valueAlarmHi;
        // Without upper bounds, the high texts show the empty marker and the high thumbs are
        // hidden.
        if (threshold.hasUpperBounds()) {
            valueNotifyHi = AdcMeasureView.showValue(measure, Objects.requireNonNull(threshold.notifyMax));
            valueAlarmHi = AdcMeasureView.showValue(measure, Objects.requireNonNull(threshold.alertMax));
        } else {
            valueNotifyHi = emptyValue;
            valueAlarmHi = emptyValue;
        }

        holder.alarmLoValue.setText(valueAlarmLo);
        holder.notifyLoValue.setText(valueNotifyLo);
        holder.alarmHiValue.setText(valueAlarmHi);
        holder.notifyHiValue.setText(valueNotifyHi);

        final Number lowerBound = measureTemplate.lowerBound;
        final String strLowerBound = lowerBound != null ? AdcMeasureView.showValue(measureTemplate, lowerBound.toString()) : emptyValue;
        final Number upperBound = measureTemplate.upperBound;
        final String strUpperBound = upperBound != null ? AdcMeasureView.showValue(measureTemplate, upperBound.toString()) : emptyValue;

        holder.measureIcon.setImageResource(measureType.icon);

        final Context context = getContext();
        holder.lowerBoundLabel.setText(context.getString(R.string.threshold_min_text, strLowerBound, unitLabel));
        holder.upperBoundLabel.setText(context.getString(R.string.threshold_max_text, strUpperBound, unitLabel));

        // set bounds
        holder.sliderNotify.setMax(toSliderValue(upperBound, measureTemplate.precision, MAX));
        holder.sliderNotify.setMin(toSliderValue(lowerBound, measureTemplate.precision, MIN));
        holder.sliderAlarm.setMax(toSliderValue(upperBound, measureTemplate.precision, MAX));
        holder.sliderAlarm.setMin(toSliderValue(lowerBound, measureTemplate.precision, MIN));

        // Holders are recycled, so the previous row's thumbs are removed before this row's are
        // added.
        holder.sliderNotify.clearThumbs();
        holder.sliderAlarm.clearThumbs();

        // Set values
        holder.sliderNotify.addThumb(toSliderValue(valueNotifyLo, measureTemplate.precision, MIN)).setEnabled(false);
        holder.sliderAlarm.addThumb(toSliderValue(valueAlarmLo, measureTemplate.precision, MIN)).setEnabled(false);
        // With no upper bound, the thumb is placed at the default maximum and made invisible.
        holder.sliderNotify.addThumb(toSliderValue(threshold.hasUpperBounds() ? valueNotifyHi : null, measureTemplate.precision, MAX)).setEnabled(false).setInvisibleThumb(!threshold.hasUpperBounds());
        holder.sliderAlarm.addThumb(toSliderValue(threshold.hasUpperBounds() ? valueAlarmHi : null, measureTemplate.precision, MAX)).setEnabled(false).setInvisibleThumb(!threshold.hasUpperBounds());
    }

    /**
     * Example: 36.55 at precision 1 becomes round(365.5) = 366. Math.round returns a long here,
     * which is cast to int.
     */
    private int toSliderValue(final Number value, int precision, int defaultVal) {

        return value == null ? defaultVal * (int) Math.pow(10, precision) : (int) Math.round(value.doubleValue() * Math.pow(10, precision));
    }

    private int toSliderValue(final String value, int precision, int defaultVal) {

        // The comma is replaced so locale-formatted text such as "36,5" parses as 36.5. Text that
        // is not a number makes parseDouble throw NumberFormatException.
        return toSliderValue(value == null ? null : Double.parseDouble(value.replace(",", ".")), precision, defaultVal);
    }

}
