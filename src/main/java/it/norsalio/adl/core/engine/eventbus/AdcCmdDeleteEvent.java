/*
 * Wraps an AdcFact as a payload; AdcCmdHandleEvent and AdcCmdGetAnnotation carry the same type.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdDeleteEvent extends MmcCommandPayload<AdcFact> {
    public AdcCmdDeleteEvent(AdcFact payload) {
        super(payload);
    }
}
