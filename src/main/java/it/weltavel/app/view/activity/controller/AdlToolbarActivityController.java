/*
 * Shared controller for screens with a toolbar, extended by most of the others here. It queues
 * logout and target-reset commands, handles completion of a logout, and relays target replies plus
 * new notifications and events. Command replies are honoured only when their id equals
 * lastCommand. Subclasses override onCommandCompleted and onCommandFailed and call back here for
 * cases they do not handle.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdLogout;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseTarget;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewEvents;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewReminderNotifications;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlToolbarActivityController extends AdlActivityController {

    /**
     * Package-private, so controllers are built only from within this package.
     */
    AdlToolbarActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void doLogout(long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdLogout()), delay);
    }

    public void resetTarget() {
        // Resetting means sending the target update with AdcTarget.DEFAULT; the reply arrives
        // through onUseTarget.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdUpdateTarget(AdcTarget.DEFAULT)));
    }

    @Override
    public void onCommandCompleted(MmcCmdCompleted result) {

        // A completion with a mismatched id is dropped here entirely and never reaches the base
        // handler.
        if (lastCommand != null && result.getId() == lastCommand.getId()) {

            Timber.d("onCommandCompleted called");

            // Logout completion turns into OnLogout, and any other matched command keeps the base
            // behaviour.
            if (lastCommand instanceof AdcCmdLogout) {
                messenger.queueMessage(AdlActivityMessenger.Message.OnLogout.id);
            } else {
                super.onCommandCompleted(result);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseTarget(AdcCmdUseTarget result) {

        Timber.d("onUseTarget called");

        // A target reply is forwarded only for the pending command, so an older update cannot
        // overwrite the screen's target.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            messenger.queueMessage(AdlActivityMessenger.Message.OnUseTarget.id, result.getObj());
        }

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewReminderNotifications(AdcEvtNewReminderNotifications event) {

        Timber.d("onNewReminderNotifications called");

        // Reminder notifications and new events below are broadcast facts, so they skip the id
        // match.
        messenger.queueMessage(AdlActivityMessenger.Message.OnNewNotifications.id, event.arg);

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewEvents(AdcEvtNewEvents event) {

        Timber.d("onNewEvents called");

        messenger.queueMessage(AdlActivityMessenger.Message.OnNewEvents.id, event.arg);

    }

}
