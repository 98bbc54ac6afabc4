/*
 * Wraps an AdcFact as a payload, the same type used by AdcCmdDeleteEvent and AdcCmdHandleEvent.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdGetAnnotation extends MmcCommandPayload<AdcFact> {
    public AdcCmdGetAnnotation(AdcFact payload) {
        super(payload);
    }
}
