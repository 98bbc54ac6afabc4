/*
 * Wraps an AdcFact as a payload through the base class's single-argument constructor, like
 * AdcCmdDeleteEvent.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdHandleEvent extends MmcCommandPayload<AdcFact> {
    public AdcCmdHandleEvent(AdcFact payload) {
        super(payload);
    }
}
