/*
 * Turns user actions on an event (handle, read annotation, delete) into engine commands queued on
 * the messenger, and relays the engine's annotation reply back to the screen. Each request builds
 * its command inside a lambda, so the command is created only when the queued message runs, after
 * the given delay. onUseAnnotation acts only on a reply whose id matches lastCommand.
 */
package it.weltavel.app.view.activity.controller;

import android.widget.Toast;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.eventbus.AdcCmdDeleteEvent;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdHandleEvent;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAnnotation;
import it.norsalio.adl.core.engine.model.AdcFact;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdlEventsActivityController extends AdlToolbarActivityController {

    public AdlEventsActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void handleEvent(AdcFact event, long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdHandleEvent(event)), delay);
    }

    public void readAnnotation(AdcFact event, long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGetAnnotation(event)), delay);
    }

    public void deleteEvent(AdcFact event, long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdDeleteEvent(event)), delay);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseAnnotation(AdcCmdUseAnnotation result) {

        Timber.d("onUseAnnotation called");

        // The null check guards the id comparison. Replies carrying another command's id are
        // dropped, so no toast or payload reaches the screen for them.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            if (lastCommand instanceof AdcCmdHandleEvent) {
                messenger.queueMessage(AdlActivityMessenger.Message.DoShowToast.id, R.string.toast_event_handled, Toast.LENGTH_LONG);
            } else if (lastCommand instanceof AdcCmdDeleteEvent) {
                // A get-annotation command matches neither branch, so it gets no toast and only
                // the payload forward below.
                messenger.queueMessage(AdlActivityMessenger.Message.DoShowToast.id, R.string.toast_event_deleted, Toast.LENGTH_LONG);
            }
            // The 1000 delay queues the annotation payload behind the toast message queued just
            // above.
            messenger.queueMessage(AdlActivityMessenger.Message.OnUseAnnotation.id, result.getObj(), 1000);
        }
    }
}
