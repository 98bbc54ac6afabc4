/*
 * Carries an AdcSession with a caller-chosen message id. The only constructor always passes false
 * as removeOnNotDelivered.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdGetRemoteSessions extends MmcCommandPayload<AdcSession> {
    public AdcCmdGetRemoteSessions(AdcSession payload, int msgId) {
        super(payload, msgId, false);
    }
}
