/*
 * Event wrapping one AdcAImproveMessage as its payload, passed straight to MmcEventPayload with no
 * added state.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcAImproveMessage;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewAImproveMessage extends MmcEventPayload<AdcAImproveMessage> {
    public AdcEvtNewAImproveMessage(AdcAImproveMessage message){
        super(message);
    }
}
