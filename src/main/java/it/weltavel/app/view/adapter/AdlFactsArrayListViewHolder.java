/*
 * Shows one group of facts under a label that toggles its list, with a nested facts adapter
 * created once per holder and refilled through setItems. The context passed in must be an
 * AdlEventsActivity, which receives the fact actions.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.AdlEventsActivity;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

class AdlFactsArrayListViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.facts_al_item_label)
    TextView label;
    @BindView(R.id.facts_al_item_badge_count)
    TextView count;
    @BindView(R.id.facts_rv)
    RecyclerView factsRv;

    private AdlFactsAdapter adapter;

    AdlFactsArrayListViewHolder(View view, Context context) {
        super(view);

        // Tapping the label shows a hidden list and hides a visible one, since isShown() also
        // accounts for hidden ancestors.
        label.setOnClickListener(l -> factsRv.setVisibility(factsRv.isShown() ? View.GONE : View.VISIBLE));
        label.setOnLongClickListener(ll -> false);

        // The cast throws ClassCastException if the holder is built with any other context.
        adapter = new AdlFactsAdapter(null, context, R.layout.rv_item_fact, (AdlEventsActivity) context);
        factsRv.addItemDecoration(new MmcItemDecorator(10, 0));
        factsRv.setLayoutManager(new LinearLayoutManager(context));
        factsRv.setAdapter(adapter);
    }

    void setItems(AdcFact[] items) {
        adapter.setItems(items);
    }

}
