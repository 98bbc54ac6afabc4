/*
 * Lets a logged-in user change the pin. On a button click, changePin checks that all three fields
 * are filled, that the new pin matches its retype and that it fits the pin pattern; only then does
 * it show progress and ask the controller to make the change. The controller's reply comes back to
 * handleMessage: a failure shows an error, and a success locks the screen, hides progress, shows a
 * toast and starts the login screen after a long delay.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlSecretChangeActivityController;
import it.norsalio.mmc.core.util.MmcStringUtils;

import timber.log.Timber;

/**
 * Activity to change the user pin.
 * <p>
 * User MUST be logged before accessing this screen!
 */
public class AdlPinChangeActivity
		extends AdlActivityNoToolbar<AdlSecretChangeActivityController> {

	// //////////////////////////////////////////////////////////////////////////
	// UI
	// //////////////////////////////////////////////////////////////////////////

	@BindView(R.id.pin_change_old_et)
	EditText oldPin;

	/**
	 * Holds the new pin; mismatch and pattern errors are shown on this field.
	 */
	@BindView(R.id.pin_change_new_et)
	EditText newPin;

	@BindView(R.id.pin_change_new_retype_et)
	EditText newRetypedPin;

	// //////////////////////////////////////////////////////////////////////////
	// AppCompatActivity Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// All three fields, old and new, are passed to secureEditText once the parent setup has
		// run.
		secureEditText(oldPin, newPin, newRetypedPin);
	}

	// //////////////////////////////////////////////////////////////////////////
	// AdlActivityNoToolbar Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected int getLayoutResId() {
		return R.layout.pin_change_main;
	}

	@Override
	protected AdlSecretChangeActivityController createController() {
		return new AdlSecretChangeActivityController(messenger);
	}

	@Override
	protected boolean mustBeSecured() {
		// true for this screen, as for the password change screen.
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {

		boolean handled = true;

		// An id with no matching message constant throws instead of being ignored.
		AdlActivityMessenger.Message m = AdlActivityMessenger.Message.fromId(msg.what);

		if (m == null) {
			throw new IllegalArgumentException("No Message -> msg.what matching");
		}

		switch (m) {

			case OnLastCommandFailed:
				Timber.w("OnLastCommandFailed called");

				// showError receives the raw message.
				showError(null, msg);
				break;

			case OnLastCommandCompleted:
				Timber.d("OnLastCommandCompleted called");

				// The screen is locked before the toast and the delayed start, so no further input
				// is taken while the login screen is pending.
				lockScreen(true);
				showProgress(null, false);

				showToast(
						getString(R.string.pin_change_success),
						Toast.LENGTH_LONG);

				// The login screen starts after ANIMATION_TIME_LONG rather than at once, which
				// leaves the toast time to show.
				startActivityWithDelay(
						AdlLoginActivity.class,
						ANIMATION_TIME_LONG);
				break;

			// Other known messages end here and are only logged.
			default:
				handled = false;
				break;
		}

		if (!handled) {
			Timber.w("Unhandled message %s", m);
		}

		return true;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Support
	// //////////////////////////////////////////////////////////////////////////

	@OnClick(R.id.pin_change_button)
	public void changePin() {

		// Validate stuff
		if (!MmcStringUtils.isNotEmpty(oldPin, this) ||
				!MmcStringUtils.isNotEmpty(newPin, this) ||
				!MmcStringUtils.isNotEmpty(newRetypedPin, this)) {
			// The checks use || so they stop at the first empty field, and the controller is not
			// called.
			return;
		}

		String oldPinText = oldPin.getText().toString();
		String newPinText = newPin.getText().toString();
		// The retyped value is used only for the equality check and is never sent to the
		// controller.
		String newPinRetyped = newRetypedPin.getText().toString();

		// If pin not equal to the retyped one
		if (!newPinText.equals(newPinRetyped)) {
			// For example, 1234 and 1243 fail here on the new field before the pattern check runs.
			newPin.setError(getString(R.string.pin_change_error_mismatch));
			newPin.requestFocus();

			return;
		}

		// Check if new pin matches the pin pattern (4 or more)
		if (!MmcStringUtils.matches(newPinText, MmcStringUtils.PATTERN_SECRET_PIN_4_MORE)) {

			// The pattern check runs only on matching input and reuses the login screen's pin
			// error text.
			newPin.setError(getString(R.string.login_error_pin));
			newPin.requestFocus();

			return;
		}

		// Show the progress
		showProgress(null, true);

		// Do the pin change
		controller.doChangePin(oldPinText, newPinText, ANIMATION_TIME);
	}
}
