/*
 * Carries an AdcRestLoginRequest, like AdcCmdBootstrapStart, but requires a caller-chosen message
 * id and always passes removeOnNotDelivered false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdLogin extends MmcCommandPayload<AdcRestLoginRequest> {
    public AdcCmdLogin(AdcRestLoginRequest payload, int msgId) {
        super(payload, msgId, false);
    }
}
