/*
 * Wraps an AdcGatheringProcess as a payload. AdcCmdGatheringStop takes the same type, so only the
 * class differs.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdGatheringStart extends MmcCommandPayload<AdcGatheringProcess> {
    public AdcCmdGatheringStart(AdcGatheringProcess task) {
        super(task);
    }
}
