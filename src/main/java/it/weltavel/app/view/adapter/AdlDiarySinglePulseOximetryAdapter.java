/*
 * Shows one diary row per pulse oximetry template: the oxygen value as the main measure, with
 * date, post-medication mark and, when present, heart rate in its own view. The oxygen measure is
 * required; heart rate is optional.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

public class AdlDiarySinglePulseOximetryAdapter
    extends AdlDiarySingleAdapter<AdlDiarySinglePulseOximetryViewHolder> {

  public AdlDiarySinglePulseOximetryAdapter(AdcMeasureTemplate[] data, Context context) {
    super(data, context, R.layout.rv_diary_pulse_oximetry_item);
  }

  @Override
  public AdlDiarySinglePulseOximetryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated unattached; the RecyclerView attaches the row.
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlDiarySinglePulseOximetryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AdlDiarySinglePulseOximetryViewHolder viewHolder, int index) {
    AdcMeasureTemplate item = data.get(index);
    AdcMeasure measure = item.fromType(AdcMeasureView.Type.OxygenPartialPressure);
    // Only the oxygen measure is mandatory; a template without it throws and the row is not bound.
    if (measure == null) {
      throw new IllegalStateException("Pulse oximetry cannot be null");
    }
    String postMedication = measure.getMeta(AdcMeasure.Meta.Key.PostMedication);
    viewHolder.dateTime.setText(MmcTimeUtils.toLocal(item.getWhen()).toString(dateTimeFormat));
    // The check mark shows only when PostMedication reads "true", ignoring case; otherwise it is
    // cleared, which also resets recycled rows.
    viewHolder.medication.setImageDrawable(
        (!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ? checkMark
            : null);
    viewHolder.measure1.setText(AdcMeasureView.showValue(measure));

    AdcMeasure measureHeartRate = item.fromType(AdcMeasureView.Type.HeartRate);
    // Setting null text empties the view when no heart rate was taken, so a recycled row keeps no
    // old value.
    viewHolder.heartRate.setText((measureHeartRate != null) ? AdcMeasureView.showValue(measureHeartRate) : null);
  }
}
