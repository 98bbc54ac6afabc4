/*
 * Relays each new-reminders event from the engine bus to the screen as an OnNewReminders message
 * with the event's argument.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcEvtNewReminders;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlRemindersActivityController extends AdlToolbarActivityController {

    public AdlRemindersActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewReminders(AdcEvtNewReminders event) {

        Timber.d("onNewReminders called");

        // There is no lastCommand check, so reminders arrive whatever command is pending.
        messenger.queueMessage(AdlActivityMessenger.Message.OnNewReminders.id, event.arg);
    }

}
