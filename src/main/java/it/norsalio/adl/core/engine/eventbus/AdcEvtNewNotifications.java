/*
 * Event carrying an AdcNotification array as payload, forwarded unchanged to MmcEventPayload with
 * no added fields.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewNotifications extends MmcEventPayload<AdcNotification[]> {
    public AdcEvtNewNotifications(AdcNotification[] notifications){
        super(notifications);
    }
}
