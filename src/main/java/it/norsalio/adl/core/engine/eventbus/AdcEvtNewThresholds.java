/*
 * Event carrying an AdcThreshold array as its payload, forwarded unchanged to MmcEventPayload.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewThresholds extends MmcEventPayload<AdcThreshold[]> {
    public AdcEvtNewThresholds(AdcThreshold[] thresholds){
        super(thresholds);
    }
}
