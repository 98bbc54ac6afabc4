/*
 * Each public method queues a command after the given delay and sends it through storeAndForward.
 * The command is built inside the lambda, so the values it reads are taken when the delay expires.
 * Get uses the current target's remote id. Create sends only the note text. Update and delete send
 * the annotation's id and date; delete also sends the annotation's existing note. A reply reaches
 * the screen as OnNewAnnotations only when its id equals lastCommand's id.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdDeleteAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetAnnotations;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAnnotations;
import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.norsalio.adl.core.engine.remote.data.AdcRestAnnotationRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The contact notes of the current target: list, create, update, delete. The engine answers each
 * of them with the refreshed list.
 */
public class AdlAnnotationsActivityController extends AdlToolbarActivityController {

    public AdlAnnotationsActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void getAnnotations(long delay) {
        // getCurrentTarget() is called inside the lambda, so the command uses the target in effect
        // when the delay expires, not the one at call time.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGetAnnotations(AdcAppState.getCurrentTarget().getRemoteId())), delay);
    }

    public void createAnnotation(String note, long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdCreateAnnotation(new AdcRestAnnotationRequest(note))), delay);
    }

    public void updateAnnotation(AdcAnnotation annotation, String note, long delay) {
        // Only the note changes, and the id and date are taken from the existing annotation.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdUpdateAnnotation(new AdcRestAnnotationRequest(annotation.id, annotation.date, note))), delay);
    }

    public void deleteAnnotation(AdcAnnotation annotation, long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdDeleteAnnotation(new AdcRestAnnotationRequest(annotation.id, annotation.date, annotation.getNote()))), delay);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseAnnotations(AdcCmdUseAnnotations result) {
        // Only the list answering the last command sent is forwarded.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            // Suppose a get is followed by a delete before the get's reply arrives. The get's list
            // then no longer matches lastCommand and is dropped, and only the delete's list is
            // passed on. Nothing is forwarded while lastCommand is null.
            messenger.queueMessage(AdlActivityMessenger.Message.OnNewAnnotations.id, result.getObj());
        }
    }
}
