/*
 * Records that a notification was acknowledged by queuing an engine store command built from that
 * notification.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;

public class AdlNotificationsActivityController extends AdlToolbarActivityController {

    public AdlNotificationsActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }


    public void updateNotificationAcknowledges(final AdcNotification notification) {
        // No delay is passed, unlike most requests in these controllers. The acknowledge object is
        // derived from the notification only when the queued lambda runs.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdStoreNotificationAcknowledge(AdcNotificationAcknowledge.fromNotification(notification))));
    }
}
