/*
 * Event whose payload is an array of AdcEvent, forwarded unchanged to MmcEventPayload.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewEvents extends MmcEventPayload<AdcEvent[]> {
    public AdcEvtNewEvents(AdcEvent[] events){
        super(events);
    }
}
