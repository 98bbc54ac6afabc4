/*
 * Shows one event row whose label toggles a nested list of fact groups. The nested adapter is
 * created empty once per holder and reused, and setItems swaps its content each time the row is
 * bound.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcFactsArrayList;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

class AdlEventViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.event_item_label)
    TextView label;
    @BindView(R.id.event_item_badge_count)
    TextView count;
    @BindView(R.id.event_facts_al_rv)
    RecyclerView factsAlRv;

    private final AdlFactsArrayListsAdapter adapter;

    AdlEventViewHolder(View view, Context context) {
        super(view);

        // isShown() is false while the list or any ancestor is hidden, so a tap shows a hidden
        // list and hides a visible one.
        label.setOnClickListener(l -> factsAlRv.setVisibility(factsAlRv.isShown() ? View.GONE : View.VISIBLE));
        // Returning false leaves the long press unconsumed.
        label.setOnLongClickListener(ll -> false);

        adapter = new AdlFactsArrayListsAdapter(null, context, R.layout.rv_item_facts_al);
        factsAlRv.addItemDecoration(new MmcItemDecorator(10, 0));
        factsAlRv.setLayoutManager(new LinearLayoutManager(context));
        factsAlRv.setAdapter(adapter);
    }

    void setItems(AdcFactsArrayList[] items) {
        adapter.setItems(items);
    }

}
