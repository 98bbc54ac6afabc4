/*
 * Carries an AdcRestClinicalStabilityIndexState with a caller-chosen message id. The only
 * constructor fixes removeOnNotDelivered to false, so callers cannot change it.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdForwardClinicalStabilityIndexState extends MmcCommandPayload<AdcRestClinicalStabilityIndexState> {
    public AdcCmdForwardClinicalStabilityIndexState(AdcRestClinicalStabilityIndexState payload, int msgId) {
        super(payload, msgId, false);
    }
}
