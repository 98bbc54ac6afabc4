/*
 * Binds the event holder's label, badge count and nested list from the item view, failing with the
 * field name when a view is missing or has the wrong type. unbind clears the three fields once; a
 * repeated call throws because the target is already gone.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlEventViewHolder_ViewBinding implements Unbinder {
    private AdlEventViewHolder target;

    public AdlEventViewHolder_ViewBinding(AdlEventViewHolder target, View source) {
        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.event_item_label, "field 'label'", TextView.class);
        target.count = Utils.findRequiredViewAsType(source, R.id.event_item_badge_count, "field 'count'", TextView.class);
        target.factsAlRv = Utils.findRequiredViewAsType(source, R.id.event_facts_al_rv, "field 'factsAlRv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AdlEventViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.label = null;
        target.count = null;
        target.factsAlRv = null;
    }
}
