/*
 * Narrows failure handling for the home screen. An expired-session error is only logged, and every
 * other failure goes to the inherited handler.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.state.AdcAppError;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import timber.log.Timber;

public class AdlHomeActivityController extends AdlToolbarActivityController {

    public AdlHomeActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    @Override
    public void onCommandFailed(MmcCmdFailed result) {

        MmcAppError e = result.getObj();

        Object expired = AdcAppError.Error.ExpiredSession.value;
        // The error is matched by reference against the ExpiredSession value, not with equals, so
        // only that exact object is silenced.
        if (e == expired) {
            // Expired session -> Nessuna visualizzazione
            Timber.w("Do not show session errors in home activity");
        } else {
            super.onCommandFailed(result);
        }
    }
}
