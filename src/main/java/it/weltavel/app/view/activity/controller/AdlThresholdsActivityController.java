/*
 * Relays each new-thresholds event from the engine bus to the screen as an OnNewThresholds
 * message.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcEvtNewThresholds;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlThresholdsActivityController extends AdlToolbarActivityController {

    public AdlThresholdsActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewThresholds(AdcEvtNewThresholds event) {

        Timber.d("onNewThresholds called");

        // There is no id check, so every thresholds update is forwarded.
        messenger.queueMessage(AdlActivityMessenger.Message.OnNewThresholds.id, event.arg);

    }
}
