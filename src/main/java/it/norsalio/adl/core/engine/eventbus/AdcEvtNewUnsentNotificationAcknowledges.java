/*
 * Event carrying an array of AdcNotificationAcknowledge objects as payload, passed to
 * MmcEventPayload with no extra logic.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewUnsentNotificationAcknowledges extends MmcEventPayload<AdcNotificationAcknowledge[]> {
    public AdcEvtNewUnsentNotificationAcknowledges(AdcNotificationAcknowledge[] acknowledges){
        super(acknowledges);
    }
}
