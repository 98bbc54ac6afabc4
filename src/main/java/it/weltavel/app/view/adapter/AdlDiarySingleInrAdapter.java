/*
 * Binds measurement templates to INR diary rows: local date and time, a post-medication check mark
 * and the formatted INR value, relying on the inherited layout id, date format and icon.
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

public class AdlDiarySingleInrAdapter extends AdlDiarySingleAdapter<AdlDiarySingleInrViewHolder> {

  public AdlDiarySingleInrAdapter(AdcMeasureTemplate[] data, Context context) {
    super(data, context, R.layout.rv_diary_inr_item);
  }

  @Override
  public AdlDiarySingleInrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated unattached, because the RecyclerView adds the row to its parent.
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlDiarySingleInrViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AdlDiarySingleInrViewHolder viewHolder, int index) {
    AdcMeasureTemplate item = data.get(index);
    AdcMeasure measure = item.fromType(AdcMeasureView.Type.Inr);
    // A template lacking an INR measure stops binding with an exception, so callers must supply
    // only templates that have one.
    if (measure == null) {
      throw new IllegalStateException("Inr cannot be null");
    }
    String postMedication = measure.getMeta(AdcMeasure.Meta.Key.PostMedication);
    viewHolder.dateTime.setText(MmcTimeUtils.toLocal(item.getWhen()).toString(dateTimeFormat));
    // The icon is set only for a PostMedication value of "true" in any case; anything else clears
    // it, also on recycled rows.
    viewHolder.medication.setImageDrawable(
        (!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ? checkMark
            : null);
    viewHolder.measure1.setText(AdcMeasureView.showValue(measure));
  }
}
