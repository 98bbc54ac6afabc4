/*
 * Event whose payload is an AdcMeasure array, the same type as AdcEvtNewLastMeasures; only the
 * class tells them apart.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewUnsentMeasures extends MmcEventPayload<AdcMeasure[]> {
    public AdcEvtNewUnsentMeasures(AdcMeasure[] unsentMeasures){
        super(unsentMeasures);
    }
}
