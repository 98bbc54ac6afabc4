/*
 * Shows one blood-pressure diary entry per row. The systolic value goes in the main column, and
 * the diastolic and heart-rate values go in the two extra columns. The date and a medication check
 * mark come from the entry time and the systolic measure's meta.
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

public class AdlDiarySingleBloodPressureAdapter extends AdlDiarySingleAdapter<AdlDiarySingleBloodPressureViewHolder> {

    public AdlDiarySingleBloodPressureAdapter(AdcMeasureTemplate[] data, Context context) {
        super(data, context, R.layout.rv_diary_blood_pressure_item);
    }

    @Override
    public AdlDiarySingleBloodPressureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlDiarySingleBloodPressureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdlDiarySingleBloodPressureViewHolder holder, int position) {
        final AdcMeasureTemplate diary = data.get(position);
        final AdcMeasure systolic = diary.fromType(AdcMeasureView.Type.BloodPressureSystolic);
        // Systolic is required: an entry without it throws rather than binding a partial row.
        if (null == systolic) {
            throw new IllegalStateException("Blood pressure systolic cannot be null");
        }

        final String postMedication = systolic.getMeta(AdcMeasure.Meta.Key.PostMedication);
        // Heart rate is optional. It is fetched here but only used at the end, where null leaves
        // that column empty.
        final AdcMeasure heartRate = diary.fromType(AdcMeasureView.Type.HeartRate);

        final LocalDateTime localeDateTime = MmcTimeUtils.toLocal(diary.getWhen());

        holder.dateTime.setText(localeDateTime.toString(dateTimeFormat));
        // The check mark is shown only when the systolic PostMedication meta parses as true,
        // ignoring case.
        holder.medication.setImageDrawable((!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ?
                checkMark :
                null);
        holder.measure1.setText(AdcMeasureView.showValue(systolic));

        //Retrieve the diastolic
        final AdcMeasure diastolic = diary.fromType(AdcMeasureView.Type.BloodPressureDiastolic);
        // Diastolic is also required. It is checked after the date, check mark and systolic value
        // are already set on the holder.
        if (null == diastolic) {
            throw new IllegalStateException("Blood pressure diastolic for cannot be null");
        }
        holder.diastolic.setText(AdcMeasureView.showValue(diastolic));
        //Retrieve the heart rate
        holder.heartRate.setText(heartRate == null ? null : AdcMeasureView.showValue(heartRate));
    }
}
