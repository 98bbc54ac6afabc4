/*
 * Sends an array of AdcMeasure as an MmcCommandPayload with the given command id, and always
 * passes false as the base constructor's boolean flag.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdValidateSingleMeasures extends MmcCommandPayload<AdcMeasure[]> {
    public AdcCmdValidateSingleMeasures(AdcMeasure[] measures, int commandId) {
        super(measures, commandId, false);
    }
}
