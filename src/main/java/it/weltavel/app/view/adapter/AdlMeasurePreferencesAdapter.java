/*
 * Shows one row per measure preference, where the user picks between the first two measures of the
 * type's model as the metric and the imperial unit. The adapter is also its holders' click
 * listener. A click on either radio button reads the group's checked id and stores the result as
 * the item's imperial flag. The default comparator is left unset.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

public class AdlMeasurePreferencesAdapter extends MmcBaseRecyclerViewAdapter<AdlMeasurePreferenceItem, AdlMeasurePreferenceViewHolder> implements MmcOnItemClickedEventListener {

    public AdlMeasurePreferencesAdapter(AdlMeasurePreferenceItem[] data, Context context, @LayoutRes int itemLayout) {
        super(data, context, itemLayout);
    }

    @Override
    protected void setDefaultComparator() {
    }

    @NonNull
    @Override
    public AdlMeasurePreferenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        // Passes itself as the listener, so radio button clicks arrive in onItemClicked below.
        return new AdlMeasurePreferenceViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(AdlMeasurePreferenceViewHolder holder, int position) {
        AdlMeasurePreferenceItem measurePreference = data.get(position);
        AdcMeasureModel.Measure[] measures = AdcMeasureModel.getMeasures(measurePreference.type);
        // Both buttons need a measure: measures[0] becomes metric and measures[1] imperial, and
        // any further measures are ignored.
        if (measures.length < 2) {
            throw new IllegalArgumentException("The measure type " + measurePreference.type + " has only 1 associated measure model measure.");
        }
        // Body mass index uses the short label; every other type uses the full label.
        holder.label.setText(measurePreference.type == AdcMeasure.Type.BodyMassIndex
                ? AdcMeasureView.Type.fromKey(measurePreference.type.key).labelShort
                : AdcMeasureView.Type.fromKey(measurePreference.type.key).label);
        // Unit labels are resource strings parsed as HTML, so markup in them is rendered.
        holder.unitMetric.setText(MmcStringUtils.fromHtml(getContext().getString(AdcMeasureView.Unit.fromKey(measures[0].unit.key).label)));
        holder.unitImperial.setText(MmcStringUtils.fromHtml(getContext().getString(AdcMeasureView.Unit.fromKey(measures[1].unit.key).label)));
        // Checking by id shows the item's current flag and also overwrites any selection a
        // recycled row still shows.
        holder.unitsGroup.check((measurePreference.isImperial() ? holder.unitImperial : holder.unitMetric).getId());
    }

    @Override
    public void onItemClicked(View view, int position) {
        // The null check below skips the update when getItem returns no item for this position.
        AdlMeasurePreferenceItem measurePreference = getItem(position);
        // Only the two radio buttons report clicks, and both sit directly in the group. A radio
        // button is checked before its click listener runs, so the group already reports the new
        // choice.
        RadioGroup whichView = (RadioGroup) view.getParent();
        if (measurePreference != null) {
            measurePreference.setImperial(whichView.getCheckedRadioButtonId() == R.id.preferences_measure_unit_imperial_rb);
        }
    }

    @Override
    public boolean onItemLongClicked(View view, int position) {
        return false;
    }
    
}
