/*
 * Binds the notificationsRv and emptyLabel fields of AdlNotificationsActivity to the views with
 * ids list_view_rv and list_view_empty_label, and clears them in unbind. The one-argument
 * constructor searches the window's decor view, so the content view must already be set. A second
 * unbind throws IllegalStateException because target is already null.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlNotificationsActivity_ViewBinding implements Unbinder {
	private AdlNotificationsActivity target;

	public AdlNotificationsActivity_ViewBinding(AdlNotificationsActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public AdlNotificationsActivity_ViewBinding(AdlNotificationsActivity target, View source) {
		this.target = target;

		// A missing id or a view of the wrong type fails here, and the error names the field.
		target.notificationsRv = Utils.findRequiredViewAsType(source, R.id.list_view_rv, "field 'notificationsRv'", RecyclerView.class);
		target.emptyLabel = Utils.findRequiredViewAsType(source, R.id.list_view_empty_label, "field 'emptyLabel'", TextView.class);
	}

	@Override
	public void unbind() {
		AdlNotificationsActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.notificationsRv = null;
		target.emptyLabel = null;
	}
}
