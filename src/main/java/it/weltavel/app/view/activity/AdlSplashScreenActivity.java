/*
 * Starts AdcAgentService and then sends the user to the next screen when the bootstrap result
 * arrives. handleMessage does the routing. On OnBootstrapEnd with no error, operator accounts go
 * to caring proxies, other accounts go home, and no stored account leads to login. A network error
 * is shown in place. A required password change leads to the PIN or password change screen,
 * depending on the session type. Any other error, and OnLastCommandFailed, lead to login. The back
 * key is ignored on this screen.
 */
package it.weltavel.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlBootstrapActivityController;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.service.AdcAgentService;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import timber.log.Timber;

public class AdlSplashScreenActivity extends AdlActivityNoToolbar<AdlBootstrapActivityController>
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // startService only launches the service; the bootstrap outcome arrives later as a message
        // handled below.
        Intent intent = new Intent(this, AdcAgentService.class);

        startService(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Left empty so the back key has no effect on this screen.
     */
    @Override
    public void onBackPressed()
    {
        //do nothing
    }

    @Override
    protected AdlBootstrapActivityController createController()
    {
        return new AdlBootstrapActivityController(messenger);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // An id that maps to no message throws; every known message returns true, whichever branch
        // ran.
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else
        {
            switch (message)
            {
                case OnLastCommandFailed:
                {
                    Timber.w("OnLastCommandFailed called");

                    startActivity(new Intent(this, AdlLoginActivity.class));

                    break;
                }
                case OnBootstrapEnd:
                {
                    Timber.d("OnBootstrapEnd called");

                    // For this message msg.obj must be an AdcEvtBootstrapEnd; its arg is null when
                    // bootstrap succeeded.
                    MmcAppError error = ((AdcEvtBootstrapEnd) msg.obj).arg;

                    if (error != null)
                    {
                        // Errors are compared by reference, so only these exact MmcAppError.Error
                        // values match their branches.
                        if (error == MmcAppError.Error.NoNetwork.value)
                        {
                            // No navigation here; the error is shown and the splash stays open.
                            showError(null, error);
                        }
                        else if (error == MmcAppError.Error.ChangePasswordRequired.value)
                        {
                            AdcAccount account = AdcAppState.getAccount();

                            if (account == null)
                            {
                                // Without a stored account, a required password change falls back
                                // to login, opened after ANIMATION_TIME.
                                startActivityWithDelay(AdlLoginActivity.class, ANIMATION_TIME);
                            }
                            else
                            {
                                Timber.d("The password/pin must be changed");

                                // The error's own description is shown only when it is non-empty.
                                if (!TextUtils.isEmpty(error.description))
                                {
                                    showToast(error.description, Toast.LENGTH_SHORT);
                                }

                                // Restricted sessions change a PIN; every other session type
                                // changes a password.
                                startActivity(account.sessionType == AdcAccount.SessionType.Restricted ? AdlPinChangeActivity.class
                                        : AdlPasswordChangeActivity.class);
                            }
                        }
                        else
                        {
                            // Any other error opens login at once, without the delay used when no
                            // account exists.
                            startActivity(AdlLoginActivity.class);
                        }
                    }
                    else
                    {
                        AdcAccount account = AdcAppState.getAccount();

                        if (account == null)
                        {
                            startActivityWithDelay(AdlLoginActivity.class, ANIMATION_TIME);
                        }
                        else
                        {
                            Timber.d("Start home activity");

                            // Operator accounts open the caring proxies list; every other account
                            // opens home.
                            startActivity(account.isOperatorAccount() ? AdlCaringProxiesActivity.class : AdlHomeActivity.class);
                        }
                    }

                    break;
                }
                default:
                {
                    Timber.w("Unhandled message %s", message);
                }
            }
        }

        return true;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.splash_screen_main;
    }

}
