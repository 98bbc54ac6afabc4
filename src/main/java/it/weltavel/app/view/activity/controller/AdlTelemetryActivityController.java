/*
 * Base for the measurement screens. It queues commands that start and stop a gathering process and
 * reports the end of gathering to the screen. It also silences network-down and expired-session
 * failures, which the toolbar handler would otherwise report.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdGatheringStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGatheringStop;
import it.norsalio.adl.core.engine.eventbus.AdcEvtGatheringEnd;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.state.AdcAppError;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlTelemetryActivityController extends AdlToolbarActivityController {

    /**
     * Package-private, so only code in this package, such as the continuous and single subclasses,
     * can build it.
     */
    AdlTelemetryActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void startGatheringProcess(final AdcGatheringProcess process) {
        // Start waits 250 before running, while stop is queued with no delay.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGatheringStart(process)), 250);
    }

    public void stopGatheringProcess(final AdcGatheringProcess process) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGatheringStop(process)));
    }

    @Override
    public void onCommandFailed(MmcCmdFailed result) {

        MmcAppError e = result.getObj();

        Object inactive =  MmcAppError.Error.NoNetwork.value;
        Object expired = AdcAppError.Error.ExpiredSession.value;
        // Both errors are matched by reference against their shared values, so only those exact
        // objects are logged instead of shown.
        if (e == inactive || e == expired) {
            // Network is inactive -> Nessuna visualizzazione
            // Expired session -> Nessuna visualizzazione
            Timber.w("Do not show network or session errors in telemetry activities");
        } else {
            super.onCommandFailed(result);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGatheringEnd(AdcEvtGatheringEnd event) {

        Timber.d("onGatheringEnd called");

        // The end-of-gathering event is relayed without any lastCommand check.
        messenger.queueMessage(AdlActivityMessenger.Message.OnGatheringProcessEnd.id, event.arg);
    }

}
