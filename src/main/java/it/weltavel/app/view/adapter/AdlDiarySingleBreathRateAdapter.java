/*
 * Binds measurement templates to diary rows showing ventilation rate: local date and time, a check
 * mark for post-medication readings, and the formatted value, using the heart-rate row holder and
 * the inherited layout, format and icon.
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

public class AdlDiarySingleBreathRateAdapter extends AdlDiarySingleAdapter<AdlDiarySingleHeartRateViewHolder> {

  public AdlDiarySingleBreathRateAdapter(AdcMeasureTemplate[] data, Context context) {
    super(data, context, R.layout.rv_diary_breath_rate_item);
  }

  @Override
  public AdlDiarySingleHeartRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated without attaching, since the RecyclerView attaches the row itself.
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlDiarySingleHeartRateViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AdlDiarySingleHeartRateViewHolder viewHolder, int index) {
    AdcMeasureTemplate item = data.get(index);
    AdcMeasure measure = item.fromType(AdcMeasureView.Type.VentilationRate);
    // Every template must carry a ventilation-rate measure, otherwise binding throws instead of
    // showing a blank row.
    if (measure == null) {
      throw new IllegalStateException("Breath rate cannot be null");
    }
    String postMedication = measure.getMeta(AdcMeasure.Meta.Key.PostMedication);
    viewHolder.dateTime.setText(MmcTimeUtils.toLocal(item.getWhen()).toString(dateTimeFormat));
    // TextUtils.isEmpty covers null and empty; parseBoolean then needs "true" in any case, and any
    // other value clears the icon, so a recycled row loses a stale mark.
    viewHolder.medication.setImageDrawable(
        (!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ? checkMark
            : null);
    viewHolder.measure1.setText(AdcMeasureView.showValue(measure));
  }
}
