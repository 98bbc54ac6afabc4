/*
 * Lets a logged-in user change the password. On a button click, changePassword checks that all
 * three fields are filled, that the new entry matches its retype and that it fits the password
 * pattern; only then does it show progress and ask the controller to make the change. The
 * controller's reply comes back to handleMessage: a failure shows an error, and a success locks
 * the screen, hides progress, shows a toast and starts the login screen after a long delay.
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
 * Activity to change the user password.
 * <p/>
 * User MUST be logged before accessing this screen!
 */
public class AdlPasswordChangeActivity
		extends AdlActivityNoToolbar<AdlSecretChangeActivityController> {

	// //////////////////////////////////////////////////////////////////////////
	// UI
	// //////////////////////////////////////////////////////////////////////////

	@BindView(R.id.password_change_old_et)
	EditText oldPassword;

	/**
	 * Holds the new password; validation errors are shown on this field.
	 */
	@BindView(R.id.password_change_new_et)
	EditText newPassword;

	@BindView(R.id.password_change_new_retype_et)
	EditText newRetypedPassword;

	// //////////////////////////////////////////////////////////////////////////
	// AppCompatActivity Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// All three fields, old and new, are passed to secureEditText once the parent setup has
		// run.
		secureEditText(oldPassword, newPassword, newRetypedPassword);
	}

	// //////////////////////////////////////////////////////////////////////////
	// AdlActivityNoToolbar Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected int getLayoutResId() {
		return R.layout.password_change_main;
	}

	@Override
	protected AdlSecretChangeActivityController createController() {
		return new AdlSecretChangeActivityController(messenger);
	}

	@Override
	protected boolean mustBeSecured() {
		// true for this screen, as for the pin change screen.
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
						getString(R.string.password_change_success),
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

	@OnClick(R.id.password_change_button)
	public void changePassword() {

		// Validate stuff
		if (!MmcStringUtils.isNotEmpty(oldPassword, this) ||
				!MmcStringUtils.isNotEmpty(newPassword, this) ||
				!MmcStringUtils.isNotEmpty(newRetypedPassword, this)) {
			// The checks use || so they stop at the first empty field, and the controller is not
			// called.
			return;
		}

		String oldPwd = oldPassword.getText().toString();
		String newPwd = newPassword.getText().toString();
		// The retyped value is used only for the equality check and is never sent to the
		// controller.
		String newPwdRetyped = newRetypedPassword.getText().toString();

		// If password not equal to the retyped one
		if (!newPwd.equals(newPwdRetyped)) {
			// The mismatch error goes on the new field, not the retype field; for example, abc123
			// and abc124 fail here before the pattern check runs.
			newPassword.setError(getString(R.string.password_change_error_mismatch));
			newPassword.requestFocus();

			return;
		}

		// Check if new password matches the password pattern
		if (!MmcStringUtils.matches(newPwd, MmcStringUtils.PATTERN_SECRET_PASSWORD)) {
			// The pattern check runs only on matching input and reuses the login screen's password
			// error text.
			newPassword.setError(getString(R.string.login_error_password));
			newPassword.requestFocus();
			return;
		}

		// Show the progress
		showProgress(null, true);

		// Perform the password change
		controller.doChangePassword(oldPwd, newPwd, ANIMATION_TIME);
	}
}
