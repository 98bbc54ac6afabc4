/*
 * Binds measurement templates to heart-rate diary rows: the local date and time, a check mark for
 * readings taken after medication, and the formatted heart rate, using the inherited layout,
 * format and icon.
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

public class AdlDiarySingleHeartRateAdapter extends AdlDiarySingleAdapter<AdlDiarySingleHeartRateViewHolder> {

  public AdlDiarySingleHeartRateAdapter(AdcMeasureTemplate[] data, Context context) {
    super(data, context, R.layout.rv_diary_heart_rate_item);
  }

  @Override
  public AdlDiarySingleHeartRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated without attaching; the RecyclerView attaches the row when it lays it out.
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlDiarySingleHeartRateViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AdlDiarySingleHeartRateViewHolder viewHolder, int index) {
    AdcMeasureTemplate item = data.get(index);
    AdcMeasure measure = item.fromType(AdcMeasureView.Type.HeartRate);
    // Each template must hold a heart-rate measure; if it is absent, binding throws rather than
    // leaving the row empty.
    if (measure == null) {
      throw new IllegalStateException("Heart rate cannot be null");
    }
    String postMedication = measure.getMeta(AdcMeasure.Meta.Key.PostMedication);
    viewHolder.dateTime.setText(MmcTimeUtils.toLocal(item.getWhen()).toString(dateTimeFormat));
    // Only the text "true", in any case, shows the icon; a missing, empty or other value sets null
    // so recycled rows drop an old mark.
    viewHolder.medication.setImageDrawable(
        (!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ? checkMark
            : null);
    viewHolder.measure1.setText(AdcMeasureView.showValue(measure));
  }
}
