/*
 * Wraps an AdcGatheringProcess as a payload, with the same shape as AdcCmdGatheringStart, through
 * the single-argument base constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdGatheringStop extends MmcCommandPayload<AdcGatheringProcess> {
    public AdcCmdGatheringStop(AdcGatheringProcess task) {
        super(task);
    }
}
