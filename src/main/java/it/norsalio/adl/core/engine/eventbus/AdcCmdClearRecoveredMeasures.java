/*
 * Carries an array of long values with a caller-given message id. The only constructor always
 * passes false as removeOnNotDelivered.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdClearRecoveredMeasures extends MmcCommandPayload<long[]> {
    public AdcCmdClearRecoveredMeasures(long[] payload, int msgId) {
        super(payload, msgId, false);
    }
}
