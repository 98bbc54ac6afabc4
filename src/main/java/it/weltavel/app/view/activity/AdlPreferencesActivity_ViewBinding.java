/*
 * Binds the preferencesRv field of AdlPreferencesActivity to the preferences_rv view, looking it
 * up in the window's decor view when only the activity is given. unbind clears the field and
 * throws IllegalStateException if called a second time.
 */
package it.weltavel.app.view.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlPreferencesActivity_ViewBinding implements Unbinder {
	private AdlPreferencesActivity target;

	public AdlPreferencesActivity_ViewBinding(AdlPreferencesActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public AdlPreferencesActivity_ViewBinding(AdlPreferencesActivity target, View source) {
		this.target = target;

		target.preferencesRv = Utils.findRequiredViewAsType(source, R.id.preferences_rv, "field 'preferencesRv'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		AdlPreferencesActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.preferencesRv = null;
	}
}
