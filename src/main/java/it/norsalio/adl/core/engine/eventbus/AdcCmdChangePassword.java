/*
 * Carries an AdcRestChangeSecretRequest as a command payload. AdcCmdChangePin has the same payload
 * type and the same three constructor forms, so only the class tells the two apart.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestChangeSecretRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;

public class AdcCmdChangePassword extends MmcCommandPayload<AdcRestChangeSecretRequest> {
    /**
     * Protected, so only same-package code and subclasses can set the message id and
     * removeOnNotDelivered flag directly.
     */
    protected AdcCmdChangePassword(AdcRestChangeSecretRequest payload, int msgId, boolean removeOnNotDelivered) {
        super(payload, msgId, removeOnNotDelivered);
    }

    protected AdcCmdChangePassword(AdcRestChangeSecretRequest payload, MmcICommand original) {
        super(payload, original);
    }

    public AdcCmdChangePassword(AdcRestChangeSecretRequest payload) {
        super(payload);
    }
}
