/*
 * Turns the outcome reports of MmcActivityController into messenger messages, which the activity's
 * handler then decodes by id.
 */
package it.weltavel.app.view.activity.controller;

import androidx.annotation.NonNull;

import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.view.activity.MmcActivityController;

/**
 * Base of the screens' controllers: the last command's failure or completion becomes a message
 * for the activity.
 */
public abstract class AdlActivityController extends MmcActivityController<AdlActivityMessenger> {

    AdlActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    @Override
    protected void queueCmdFailed(@NonNull MmcCmdFailed message) {
        // A failure carries the failure's object as the payload, while a completion queues only
        // its id. An activity therefore reads obj only for OnLastCommandFailed.
        messenger.queueMessage(AdlActivityMessenger.Message.OnLastCommandFailed.id, message.getObj());
    }

    @Override
    protected void queueCmdCompleted(@NonNull MmcCmdCompleted message) {
        messenger.queueMessage(AdlActivityMessenger.Message.OnLastCommandCompleted.id);
    }
}
