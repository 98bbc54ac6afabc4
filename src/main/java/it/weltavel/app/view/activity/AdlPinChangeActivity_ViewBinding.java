/*
 * Binds the three pin fields of AdlPinChangeActivity and wires the change button to its changePin
 * method, then undoes both in unbind. The one-argument constructor looks the views up in the
 * window's decor view. unbind clears the fields and detaches the click listener, and it throws
 * IllegalStateException if called again.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlPinChangeActivity_ViewBinding implements Unbinder {
	private AdlPinChangeActivity target;

	/**
	 * Keeps the button so that unbind can reach it and remove its click listener.
	 */
	private View view7f0a0264;

	public AdlPinChangeActivity_ViewBinding(AdlPinChangeActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public AdlPinChangeActivity_ViewBinding(final AdlPinChangeActivity target, View source) {
		this.target = target;

		View view;
		target.oldPin = Utils.findRequiredViewAsType(source, R.id.pin_change_old_et, "field 'oldPin'", EditText.class);
		target.newPin = Utils.findRequiredViewAsType(source, R.id.pin_change_new_et, "field 'newPin'", EditText.class);
		target.newRetypedPin = Utils.findRequiredViewAsType(source, R.id.pin_change_new_retype_et, "field 'newRetypedPin'", EditText.class);
		view = Utils.findRequiredView(source, R.id.pin_change_button, "method 'changePin'");
		view7f0a0264 = view;
		// DebouncingOnClickListener filters rapid repeat clicks, so a double tap does not call
		// changePin twice in quick succession.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changePin();
			}
		});
	}

	@Override
	public void unbind() {
		AdlPinChangeActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.oldPin = null;
		target.newPin = null;
		target.newRetypedPin = null;

		// The listener is removed while view7f0a0264 still points at the button, before that
		// reference is dropped.
		view7f0a0264.setOnClickListener(null);
		view7f0a0264 = null;
	}
}
