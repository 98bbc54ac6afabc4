/*
 * Lists events by person. Each row shows the name and surname, a badge with the fact count, and a
 * collapsed list of the event's fact groups. Rows are ordered by surname, then by name.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

public class AdlEventsAdapter extends MmcBaseRecyclerViewAdapter<AdcEvent, AdlEventViewHolder> {

    private final String badgeMany;

    public AdlEventsAdapter(AdcEvent[] data, Context context, int itemLayout) {
        super(data, context, itemLayout);

        this.badgeMany = context.getString(R.string.adc_notification_badge_many);
    }

    @Override
    protected void setDefaultComparator() {
        // Surname decides first, and only equal surnames fall back to the name, so ("A", "Z")
        // sorts before ("B", "Z") while ("B", "Y") sorts before both.
        this.comparator = (e0, e1) -> e0.surname.compareTo(e1.surname) == 0 ? e0.name.compareTo(e1.name) : e0.surname.compareTo(e1.surname);
    }

    @Override
    public AdlEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlEventViewHolder(view, getContext());
    }

    @Override
    public void onBindViewHolder(AdlEventViewHolder holder, int position) {
        AdcEvent item = data.get(position);

        holder.label.setText(getContext().getString(R.string.user_event_text, item.name, item.surname));

        int count = item.getFactsCount();
        // Counts up to 9 show as digits; 10 or more show the shared "many" text, so 12 shows
        // badgeMany.
        holder.count.setText(count < 10 ? String.valueOf(count) : badgeMany);
        // A recycled holder may have had its list expanded, so every bind starts collapsed.
        holder.factsAlRv.setVisibility(View.GONE);
        holder.setItems(item.getAllFacts());
    }
}
