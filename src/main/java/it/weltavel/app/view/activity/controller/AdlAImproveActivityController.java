/*
 * Relays each AdcEvtNewAImproveMessage from the event bus to the activity as an
 * OnNewAImproveMessage message that carries the event's arg.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcEvtNewAImproveMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Forwards each new AImprove message to the screen.
 */
public class AdlAImproveActivityController extends AdlToolbarActivityController {

    public AdlAImproveActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    /**
     * With POSTING, this runs on the thread that posted the event, and the messenger then carries
     * the result to the activity's handler.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewAImproveMessage(AdcEvtNewAImproveMessage event) {
        messenger.queueMessage(AdlActivityMessenger.Message.OnNewAImproveMessage.id, event.arg);
    }
}
