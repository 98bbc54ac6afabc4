/*
 * Binds the fact holder's timestamp, value, handled text and container from the item view, and
 * clears all four on unbind. Each lookup throws, naming the field, when its ID is missing or the
 * view has another type. Calling unbind twice throws because the target is dropped on the first
 * call.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlFactViewHolder_ViewBinding implements Unbinder {
    private AdlFactViewHolder target;

    public AdlFactViewHolder_ViewBinding(AdlFactViewHolder target, View source) {
        this.target = target;

        target.timestamp = Utils.findRequiredViewAsType(source, R.id.fact_timestamp, "field 'timestamp'", TextView.class);
        target.value = Utils.findRequiredViewAsType(source, R.id.fact_value, "field 'value'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.fact_container, "field 'container'", ConstraintLayout.class);
        target.handled = Utils.findRequiredViewAsType(source, R.id.fact_handled, "field 'handled'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlFactViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.timestamp = null;
        target.value = null;
        target.container = null;
        target.handled = null;
    }
}
