/*
 * Event carrying an AdcGoal array as payload; the constructor forwards it to MmcEventPayload
 * unchanged.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcGoal;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtNewGoals extends MmcEventPayload<AdcGoal[]> {
    public AdcEvtNewGoals(AdcGoal[] goals){
        super(goals);
    }
}
