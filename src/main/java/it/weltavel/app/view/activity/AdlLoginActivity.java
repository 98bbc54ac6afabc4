/*
 * Checks the typed identifier and secret, then passes them to the bootstrap controller. It waits
 * for OnBootstrapEnd with the screen locked and a progress shown. That message carries the
 * bootstrap's error, if any, and decides the route. A change-password error with an account opens
 * the PIN or the password change screen, chosen by session type. Any other error is shown. Success
 * opens the caring proxies for operators, or home otherwise.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;

import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlBootstrapActivityController;

import timber.log.Timber;

/**
 * Login with identifier and secret (a password, or a PIN for restricted sessions); the bootstrap
 * that follows routes the user as the splash screen does.
 */
public class AdlLoginActivity extends AdlActivityNoToolbar<AdlBootstrapActivityController>
{
    private EditText identifier;
    /**
     * Masked by secureEditText in onCreate.
     */
    private EditText secret;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        identifier = findViewById(R.id.login_identifier_et);
        secret = findViewById(R.id.login_secret_et);
        secureEditText(secret);

        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    void login()
    {
        // If either field is empty, the attempt ends here and no login starts.
        if (!MmcStringUtils.isNotEmpty(identifier, this) || !MmcStringUtils.isNotEmpty(secret, this))
        {
            return;
        }

        // Only the identifier is trimmed; the secret is kept exactly as typed, so leading or
        // trailing spaces count.
        String uid = identifier.getText().toString().trim();
        String password = secret.getText().toString();

        // The identifier is accepted if it fits any one of the three id patterns; it is rejected
        // only when it fails all three.
        if (!MmcStringUtils.matches(uid, MmcStringUtils.PATTERN_ID_EMAIL)
                && !MmcStringUtils.matches(uid, MmcStringUtils.PATTERN_ID_NUMERIC_8)
                && !MmcStringUtils.matches(uid, MmcStringUtils.PATTERN_ID_ALPHANUMERIC))
        {
            identifier.setError(getString(R.string.login_error_identifier));
            identifier.requestFocus();
            return;
        }

        // A PIN (restricted sessions) or a password.
        if (!MmcStringUtils.matches(password, MmcStringUtils.PATTERN_SECRET_PIN_4_MORE)
                && !MmcStringUtils.matches(password, MmcStringUtils.PATTERN_SECRET_PASSWORD))
        {
            // The error is shown on the secret field, and focus moves there so the user can
            // correct it.
            secret.setError(getString(R.string.login_error_password));
            secret.requestFocus();
            return;
        }

        // Input stays locked and the progress shown until OnBootstrapEnd undoes both.
        lockScreen(true);
        showProgress(null, true);
        // ANIMATION_TIME is passed to the controller along with the credentials.
        controller.doLogin(uid, password, ANIMATION_TIME);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnBootstrapEnd)
        {
            lockScreen(false);
            showProgress(null, false);

            // msg.obj must be the bootstrap-end event; a null arg leads to the success branch
            // below.
            MmcAppError error = ((AdcEvtBootstrapEnd) msg.obj).arg;
            AdcAccount account = AdcAppState.getAccount();

            // Checked before the generic error branch, so a required change opens a screen instead
            // of an error. Without an account, the same error falls through to showError.
            if (error == MmcAppError.Error.ChangePasswordRequired.value && account != null)
            {
                startActivity(account.sessionType == AdcAccount.SessionType.Restricted ? AdlPinChangeActivity.class
                        : AdlPasswordChangeActivity.class);
            }
            else if (error != null)
            {
                showError(null, error);
            }
            else if (account != null)
            {
                // With no error and no account, the only effect is the unlock above.
                startActivity(account.isOperatorAccount() ? AdlCaringProxiesActivity.class : AdlHomeActivity.class);
            }
        }
        else
        {
            // Failures of the login's steps end the bootstrap too, which reports the error.
            Timber.w("Unhandled message %s", message);
        }

        // Every message is reported as handled, including the ones that are only logged.
        return true;
    }

    @Override
    protected AdlBootstrapActivityController createController()
    {
        return new AdlBootstrapActivityController(messenger);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.login_main;
    }
}
