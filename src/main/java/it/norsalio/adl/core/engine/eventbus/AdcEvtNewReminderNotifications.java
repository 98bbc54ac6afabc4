/*
 * Event with the same AdcNotification array payload type as AdcEvtNewNotifications; only its class
 * distinguishes it.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewReminderNotifications extends MmcEventPayload<AdcNotification[]> {
    public AdcEvtNewReminderNotifications(AdcNotification[] notifications){
        super(notifications);
    }
}
