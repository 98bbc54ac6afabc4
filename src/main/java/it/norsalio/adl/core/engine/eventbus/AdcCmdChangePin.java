/*
 * Wraps an AdcRestChangeSecretRequest, the same payload type as AdcCmdChangePassword. Only the
 * class distinguishes a PIN change from a password change.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestChangeSecretRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;

public class AdcCmdChangePin extends MmcCommandPayload<AdcRestChangeSecretRequest> {
    protected AdcCmdChangePin(AdcRestChangeSecretRequest payload, int msgId, boolean removeOnNotDelivered) {
        super(payload, msgId, removeOnNotDelivered);
    }

    /**
     * Passes another MmcICommand to the base constructor along with the payload; like the
     * message-id form, it is protected.
     */
    protected AdcCmdChangePin(AdcRestChangeSecretRequest payload, MmcICommand original) {
        super(payload, original);
    }

    public AdcCmdChangePin(AdcRestChangeSecretRequest payload) {
        super(payload);
    }
}
