/*
 * Wraps an AdcTarget in an MmcResponsePayload together with the given command id, adding no state
 * of its own.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseTarget extends MmcResponsePayload<AdcTarget> {
    public AdcCmdUseTarget(AdcTarget targetToUse, int commandId){
        super(targetToUse, commandId);
    }
}
