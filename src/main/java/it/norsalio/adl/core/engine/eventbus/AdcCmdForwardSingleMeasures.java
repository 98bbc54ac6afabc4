/*
 * Carries an AdcMeasure array with a message id and removeOnNotDelivered false. It has the same
 * shape as AdcCmdForwardContinuousMeasures.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdForwardSingleMeasures extends MmcCommandPayload<AdcMeasure[]> {
    public AdcCmdForwardSingleMeasures(AdcMeasure[] payload, int msgId) {
        super(payload, msgId, false);
    }
}
