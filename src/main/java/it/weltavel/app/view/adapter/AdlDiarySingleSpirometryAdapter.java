/*
 * Shows one diary row per spirometry template with three required values: FEV1 as the main
 * measure, FEV6 and their ratio in their own views, plus a date and a post-medication mark taken
 * from the FEV1 measure. Any missing value stops binding with an exception.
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

public class AdlDiarySingleSpirometryAdapter
    extends AdlDiarySingleAdapter<AdlDiarySingleSpirometryViewHolder> {

  public AdlDiarySingleSpirometryAdapter(AdcMeasureTemplate[] data, Context context) {
    super(data, context, R.layout.rv_diary_spirometry_item);
  }

  @Override
  public AdlDiarySingleSpirometryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated without attaching; the RecyclerView adds it.
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlDiarySingleSpirometryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AdlDiarySingleSpirometryViewHolder viewHolder, int index) {
    AdcMeasureTemplate item = data.get(index);
    AdcMeasure measureFev1 = item.fromType(AdcMeasureView.Type.Fev1);
    if (measureFev1 == null) {
      throw new IllegalStateException("Fev1 cannot be null");
    }
    // Only FEV1's meta decides the medication mark; the FEV6 and ratio measures are not consulted.
    String postMedication = measureFev1.getMeta(AdcMeasure.Meta.Key.PostMedication);
    viewHolder.dateTime.setText(MmcTimeUtils.toLocal(item.getWhen()).toString(dateTimeFormat));
    viewHolder.medication.setImageDrawable(
        (!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ? checkMark
            : null);
    viewHolder.measure1.setText(AdcMeasureView.showValue(measureFev1));

    AdcMeasure measureFev6 = item.fromType(AdcMeasureView.Type.Fev6);
    // Checked after the main views are set, so when this throws, the recycled row may already show
    // this template's date and FEV1.
    if (measureFev6 == null) {
      throw new IllegalStateException("Fev6 cannot be null");
    }
    viewHolder.fev6.setText(AdcMeasureView.showValue(measureFev6));

    AdcMeasure measureFev1Fev6Ratio = item.fromType(AdcMeasureView.Type.Fev1Fev6Ratio);
    if (measureFev1Fev6Ratio == null) {
      throw new IllegalStateException("Fev1 fev6 ratio cannot be null");
    }
    viewHolder.fev1fev6ratio.setText(AdcMeasureView.showValue(measureFev1Fev6Ratio));
  }
}
