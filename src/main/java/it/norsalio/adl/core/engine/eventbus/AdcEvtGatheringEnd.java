/*
 * Event that carries an AdcGatheringProcess as its payload, handed directly to MmcEventPayload
 * without any checks or extra state.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtGatheringEnd extends MmcEventPayload<AdcGatheringProcess> {
    public AdcEvtGatheringEnd(AdcGatheringProcess gatheringProcess) {

        super(gatheringProcess);
    }


}
