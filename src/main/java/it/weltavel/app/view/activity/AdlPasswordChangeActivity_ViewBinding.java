/*
 * Binds the three password fields of AdlPasswordChangeActivity and wires the change button to its
 * changePassword method, then undoes both in unbind. The one-argument constructor looks the views
 * up in the window's decor view. unbind clears the fields and detaches the click listener, and it
 * throws IllegalStateException if called again.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlPasswordChangeActivity_ViewBinding implements Unbinder {
	private AdlPasswordChangeActivity target;

	/**
	 * Keeps the button so that unbind can reach it and remove its click listener.
	 */
	private View view7f0a0253;

	public AdlPasswordChangeActivity_ViewBinding(AdlPasswordChangeActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public AdlPasswordChangeActivity_ViewBinding(final AdlPasswordChangeActivity target, View source) {
		this.target = target;

		View view;
		target.oldPassword = Utils.findRequiredViewAsType(source, R.id.password_change_old_et, "field 'oldPassword'", EditText.class);
		target.newPassword = Utils.findRequiredViewAsType(source, R.id.password_change_new_et, "field 'newPassword'", EditText.class);
		target.newRetypedPassword = Utils.findRequiredViewAsType(source, R.id.password_change_new_retype_et, "field 'newRetypedPassword'", EditText.class);
		view = Utils.findRequiredView(source, R.id.password_change_button, "method 'changePassword'");
		view7f0a0253 = view;
		// DebouncingOnClickListener filters rapid repeat clicks, so a double tap does not call
		// changePassword twice in quick succession.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changePassword();
			}
		});
	}

	@Override
	public void unbind() {
		AdlPasswordChangeActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.oldPassword = null;
		target.newPassword = null;
		target.newRetypedPassword = null;

		// The listener is removed while view7f0a0253 still points at the button; clearing the
		// field first would lose the only way to reach it.
		view7f0a0253.setOnClickListener(null);
		view7f0a0253 = null;
	}
}
