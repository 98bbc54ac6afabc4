/*
 * Event whose payload is an array of AdcMeasure, given as-is to MmcEventPayload; the class holds
 * no other state.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewLastMeasures extends MmcEventPayload<AdcMeasure[]> {
    public AdcEvtNewLastMeasures(AdcMeasure[] lastMeasures){
        super(lastMeasures);
    }
}
