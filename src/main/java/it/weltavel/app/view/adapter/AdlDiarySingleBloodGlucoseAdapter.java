/*
 * Shows one blood-glucose diary entry per row. The constructor loads the activity and meal icons
 * once, so binding only picks among shared drawables. onBindViewHolder reads the glycemia measure
 * of the template at the given position. It then fills the date, the value, the medication check
 * mark and the activity and meal icons from that measure's meta strings.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.LocalDateTime;

public class AdlDiarySingleBloodGlucoseAdapter extends AdlDiarySingleAdapter<AdlDiarySingleBloodGlucoseViewHolder> {

    private final Drawable motionActivityLow, motionActivityMedium, motionActivityHigh;
    private final Drawable mealPre, mealPost;

    public AdlDiarySingleBloodGlucoseAdapter(AdcMeasureTemplate[] data, Context context) {
        super(data, context, R.layout.rv_diary_blood_glucose_item);

        this.motionActivityLow = ContextCompat.getDrawable(getContext(), R.drawable.ic_activity_low);
        this.motionActivityMedium = ContextCompat.getDrawable(getContext(), R.drawable.ic_activity_medium);
        this.motionActivityHigh = ContextCompat.getDrawable(getContext(), R.drawable.ic_activity_high);

        this.mealPre = ContextCompat.getDrawable(getContext(), R.drawable.ic_fish_white);
        this.mealPost = ContextCompat.getDrawable(getContext(), R.drawable.ic_fish_bone_white);
    }

    @Override
    public AdlDiarySingleBloodGlucoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlDiarySingleBloodGlucoseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdlDiarySingleBloodGlucoseViewHolder holder, int position) {
        final AdcMeasureTemplate diary = data.get(position);
        final AdcMeasure bloodGlucose = diary.fromType(AdcMeasureView.Type.Glycemia);
        // Every entry here must carry a glycemia measure. A row without one stops binding with an
        // exception rather than showing an empty value.
        if (null == bloodGlucose) {
            throw new IllegalStateException("Glycemia cannot be null");
        }

        final String postMeal = bloodGlucose.getMeta(AdcMeasure.Meta.Key.PostMeal);
        final String preMeal = bloodGlucose.getMeta(AdcMeasure.Meta.Key.PreMeal);
        final String postMedication = bloodGlucose.getMeta(AdcMeasure.Meta.Key.PostMedication);
        final String motionActivity = bloodGlucose.getMeta(AdcMeasure.Meta.Key.MotionActivity);

        // The entry time is converted to local time and then formatted with the diary pattern
        // loaded by the base adapter.
        final LocalDateTime localeDateTime = MmcTimeUtils.toLocal(diary.getWhen());

        holder.dateTime.setText(localeDateTime.toString(dateTimeFormat));
        // The check mark appears only when the meta parses as true. parseBoolean ignores case, so
        // "TRUE" counts, while "yes" or an absent value shows no icon.
        holder.medication.setImageDrawable((!TextUtils.isEmpty(postMedication) && Boolean.parseBoolean(postMedication)) ? checkMark : null);
        holder.measure1.setText(AdcMeasureView.showValue(bloodGlucose));
        // "hi" gives the high icon and "medium" the medium icon. Any other non-empty text, such as
        // "low", gives the low icon. An empty or absent value shows nothing.
        holder.motionActivity.setImageDrawable(
                TextUtils.isEmpty(motionActivity) ? null :
                        motionActivity.equals("hi") ? motionActivityHigh :
                                motionActivity.equals("medium") ? motionActivityMedium :
                                        motionActivityLow
        );
        // Both meal flags must be present, and then postMeal alone decides. For example, postMeal
        // "false" with preMeal "true" shows the pre-meal icon. A missing preMeal hides the icon
        // even when postMeal is "true".
        holder.meal.setImageDrawable(
                (TextUtils.isEmpty(postMeal) || TextUtils.isEmpty(preMeal)) ? null :
                        Boolean.parseBoolean(postMeal) ? mealPost : mealPre
        );
    }
}
