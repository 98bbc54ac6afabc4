/*
 * Extends the telemetry controller for continuous gathering. It relays the stored continuous
 * measures, two Google API error events and signal quality readings from the bus to the screen.
 * Each handler runs on the posting thread and only queues a messenger message, leaving display to
 * the screen side.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcEvtGoogleApiAvailabilityError;
import it.norsalio.adl.core.engine.eventbus.AdcEvtGoogleApiLocationResolutionRequiredError;
import it.norsalio.adl.core.engine.eventbus.AdcEvtSignalQuality;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlTelemetryContinuousActivityController extends AdlTelemetryActivityController {

    public AdlTelemetryContinuousActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewContinuousMeasures(AdcCmdStoreContinuousMeasures result) {
        Timber.d("onNewMeasures called");

        // The payload comes from the store command itself, not from a reply, so every stored batch
        // is shown without matching lastCommand.
        messenger.queueMessage(AdlActivityMessenger.Message.OnNewMeasures.id, result.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGoogleApiAvailabilityErrors(AdcEvtGoogleApiAvailabilityError event) {
        Timber.d("onGoogleApiAvailabilityErrors called");

        // Both Google API error messages use a 500 delay before reaching the screen, whereas
        // measures and signal quality are queued without one.
        messenger.queueMessage(AdlActivityMessenger.Message.OnGoogleApiAvailabilityError.id, event.arg, 500);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGoogleApiLocationResolutionRequiredError(AdcEvtGoogleApiLocationResolutionRequiredError event) {
        Timber.d("onGoogleApiLocationResolutionRequiredError called");

        messenger.queueMessage(AdlActivityMessenger.Message.OnGoogleApiLocationResolutionRequiredError.id, event.arg, 500);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSignalQuality(AdcEvtSignalQuality event) {
        Timber.d("onSignalQuality called");

        // Signal quality readings go through unconditionally, with no id check.
        messenger.queueMessage(AdlActivityMessenger.Message.OnSignalQuality.id, event.arg);
    }


}
