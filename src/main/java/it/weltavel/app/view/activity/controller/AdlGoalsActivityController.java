/*
 * Forwards each new-goals event from the engine bus to the screen as an OnNewGoals message
 * carrying the event's argument.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcEvtNewGoals;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlGoalsActivityController extends AdlToolbarActivityController {

    public AdlGoalsActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewGoals(AdcEvtNewGoals event) {

        Timber.d("onNewGoals called");

        // Unlike command replies, this event is not matched against lastCommand, so every goal
        // update is relayed.
        messenger.queueMessage(AdlActivityMessenger.Message.OnNewGoals.id, event.arg);
    }

}
