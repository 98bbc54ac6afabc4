/*
 * Carries an AdcSession with an explicit message id, unlike the local-session commands.
 * removeOnNotDelivered is always false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdCreateRemoteSession extends MmcCommandPayload<AdcSession> {
    public AdcCmdCreateRemoteSession(AdcSession payload, int msgId) {
        super(payload, msgId, false);
    }
}
