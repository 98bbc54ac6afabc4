/*
 * Wraps an AdcCommand model object as the payload of an event-bus command, built through the base
 * class's payload-only constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcCommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdForwardCommand extends MmcCommandPayload<AdcCommand> {

    public AdcCmdForwardCommand(AdcCommand payload) {
        super(payload);
    }
}
