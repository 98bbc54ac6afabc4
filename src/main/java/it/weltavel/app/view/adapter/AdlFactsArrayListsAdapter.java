/*
 * Shows one row per facts list. The label comes from the string resource of the list's type, and
 * the badge shows the fact count, with a single fixed text for ten or more. The facts are handed
 * to the holder as an array, and the nested list is hidden on every bind. The default comparator
 * orders lists by their type.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.adl.core.engine.model.AdcFactsArrayList;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

class AdlFactsArrayListsAdapter extends MmcBaseRecyclerViewAdapter<AdcFactsArrayList, AdlFactsArrayListViewHolder> {

    /**
     * Badge text used once a count reaches ten, read from resources once in the constructor.
     */
    private final String badgeMany;

    AdlFactsArrayListsAdapter(AdcFactsArrayList[] data, Context context, @LayoutRes int itemLayout) {
        super(data, context, itemLayout);
        this.badgeMany = context.getString(R.string.adc_notification_badge_many);
    }

    @Override
    protected void setDefaultComparator() {
        // Relies on the type's own compareTo for the ordering.
        this.comparator = (facts1, facts2) -> facts1.type.compareTo(facts2.type);
    }

    @NonNull
    @Override
    public AdlFactsArrayListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlFactsArrayListViewHolder(view, getContext());
    }

    @Override
    public void onBindViewHolder(AdlFactsArrayListViewHolder holder, int position) {
        AdcFactsArrayList facts = this.data.get(position);
        holder.label.setText(getContext().getString(facts.type.resId));
        int count = facts.getFactsCount();
        // Counts 0 to 9 show as digits; a count of 10 or more, for example 12, shows the badgeMany
        // text instead.
        holder.count.setText(count < 10 ? String.valueOf(count) : badgeMany);
        // Hidden on each bind so that a recycled holder does not keep the nested list visible from
        // the row it showed before.
        holder.factsRv.setVisibility(View.GONE);
        holder.setItems(facts.toArray(AdcFact.EMPTY_ARRAY));
    }

}
