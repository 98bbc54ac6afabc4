/*
 * Extends the telemetry controller for single readings. storeMeasures queues a store command for
 * an array of measures. The validate and forward commands seen on the bus are relayed to the
 * screen as new-measures and measures-stored messages, each carrying the command's object.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdValidateSingleMeasures;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlTelemetrySingleActivityController extends AdlTelemetryActivityController {

    public AdlTelemetrySingleActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void storeMeasures(final AdcMeasure[] measures) {
        // The array is captured by reference and wrapped only when the queued message runs, with
        // no delay.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdStoreSingleMeasures(measures)));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewMeasures(AdcCmdValidateSingleMeasures result) {
        Timber.d("onNewMeasures called");

        // Validation results are forwarded without comparing ids with lastCommand.
        messenger.queueMessage(AdlActivityMessenger.Message.OnNewMeasures.id, result.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMeasuresStored(AdcCmdForwardSingleMeasures result) {
        Timber.d("onMeasuresStored called");

        // The forward command is taken as the sign that the measures were stored, and its object
        // is passed on.
        messenger.queueMessage(AdlActivityMessenger.Message.OnMeasuresStored.id, result.getObj());
    }

}
