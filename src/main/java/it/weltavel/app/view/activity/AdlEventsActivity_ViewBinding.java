/*
 * Binds the events activity's list, empty label and container views from its layout and nulls them
 * in unbind; it sets no click handlers, so unbind only clears fields.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

/**
 * Butter knife binding.
 */

public class AdlEventsActivity_ViewBinding implements Unbinder {

    private AdlEventsActivity target;

    @UiThread
    public AdlEventsActivity_ViewBinding(AdlEventsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AdlEventsActivity_ViewBinding(AdlEventsActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the layout or the view has another
        // type.
        target.eventsRv = Utils.findRequiredViewAsType(source, R.id.list_view_rv, "field 'eventsRv'", RecyclerView.class);
        target.emptyLabel = Utils.findRequiredViewAsType(source, R.id.list_view_empty_label, "field 'emptyLabel'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.events_content, "field 'container'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdlEventsActivity target = this.target;

        // A second unbind throws, because target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.eventsRv = null;
            target.emptyLabel = null;
            target.container = null;
        }
    }
}
