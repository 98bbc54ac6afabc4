/*
 * Queues PIN and password change commands, each wrapping the old and new secret in the same
 * request type. It extends the base controller directly, so it has none of the toolbar's logout,
 * target or event handling.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdChangePassword;
import it.norsalio.adl.core.engine.eventbus.AdcCmdChangePin;
import it.norsalio.adl.core.engine.remote.data.AdcRestChangeSecretRequest;

import timber.log.Timber;

public class AdlSecretChangeActivityController extends AdlActivityController {

    public AdlSecretChangeActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void doChangePin(final String oldPin, final String newPin, long delay) {
        Timber.d("doChangePin called");
        // The log lines in both methods hold only the method name, not the secrets passed in.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdChangePin(new AdcRestChangeSecretRequest(oldPin, newPin))), delay);
    }

    public void doChangePassword(final String oldPassword, final String newPassword, long delay) {
        Timber.d("doChangePassword called");
        messenger.queueMessage(() -> storeAndForward(new AdcCmdChangePassword(new AdcRestChangeSecretRequest(oldPassword, newPassword))), delay);
    }
}
