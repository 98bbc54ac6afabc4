/*
 * Event carrying an MmcAppError payload, forwarded unchanged to MmcEventPayload; it adds no fields
 * or logic.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;
import it.norsalio.mmc.core.engine.state.MmcAppError;

public class AdcEvtBootstrapEnd extends MmcEventPayload<MmcAppError> {
    public AdcEvtBootstrapEnd(MmcAppError error){
        super(error);
    }
}
