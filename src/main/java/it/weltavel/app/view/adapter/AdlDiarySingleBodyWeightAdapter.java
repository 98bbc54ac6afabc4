/*
 * Shows one body-weight diary entry per row. Weight is required and fills the main column. Body
 * fat and body-mass index are optional, and their columns stay empty when the entry lacks them.
 * The date and the medication check mark are filled the same way as in the other diary adapters.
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

import org.joda.time.LocalDateTime;

public class AdlDiarySingleBodyWeightAdapter extends AdlDiarySingleAdapter<AdlDiarySingleBodyWeightViewHolder> {

    public AdlDiarySingleBodyWeightAdapter(AdcMeasureTemplate[] data, Context context) {
        super(data, context, R.layout.rv_diary_body_weight_item);
    }

    @Override
    public AdlDiarySingleBodyWeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlDiarySingleBodyWeightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdlDiarySingleBodyWeightViewHolder holder, int position) {
        final AdcMeasureTemplate diary = data.get(position);
        final AdcMeasure bodyWeight = diary.fromType(AdcMeasureView.Type.BodyWeight);
        // An entry without a body-weight measure throws, so every row shown has its main value.
        if (null == bodyWeight) {
            throw new IllegalStateException("Body weight cannot be null");
        }

        final String postMedication = bodyWeight.getMeta(AdcMeasure.Meta.Key.PostMedication);

        // Body fat and BMI may be absent. Each null is turned into a null text below instead of
        // failing.
        final AdcMeasure bodyFat = diary.fromType(AdcMeasureView.Type.BodyFat);
        final AdcMeasure bmi = diary.fromType(AdcMeasureView.Type.BodyMassIndex);

        final LocalDateTime localeDateTime = MmcTimeUtils.toLocal(diary.getWhen());

        holder.dateTime.setText(localeDateTime.toString(dateTimeFormat));
        // The medication flag is read from the body-weight measure's meta. Only a value parsing as
        // true, such as "true" or "True", shows the check mark.
        holder.medication.setImageDrawable((!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ?
                checkMark :
                null);
        holder.measure1.setText(AdcMeasureView.showValue(bodyWeight));
        holder.bodyFat.setText(bodyFat == null ? null : AdcMeasureView.showValue(bodyFat));
        holder.bmi.setText(bmi == null ? null : AdcMeasureView.showValue(bmi));
    }
}
