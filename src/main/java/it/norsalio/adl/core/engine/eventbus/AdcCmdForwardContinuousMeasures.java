/*
 * Carries an AdcMeasure array with a message id, and removeOnNotDelivered is always false. It has
 * the same shape as AdcCmdForwardSingleMeasures.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdForwardContinuousMeasures extends MmcCommandPayload<AdcMeasure[]> {
    public AdcCmdForwardContinuousMeasures(AdcMeasure[] payload, int msgId) {
        super(payload, msgId, false);
    }
}
