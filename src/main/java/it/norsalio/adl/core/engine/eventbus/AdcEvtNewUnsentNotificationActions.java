/*
 * Event whose payload is an array of AdcNotificationAction, forwarded as-is to MmcEventPayload;
 * the class adds no state.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewUnsentNotificationActions extends MmcEventPayload<AdcNotificationAction[]> {
    public AdcEvtNewUnsentNotificationActions(AdcNotificationAction[] actions){
        super(actions);
    }
}
