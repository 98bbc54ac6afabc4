/*
 * Carries a Long payload. The public constructor uses base defaults, while the protected forms can
 * set the message id and flag, or take them from another MmcICommand.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;

public class AdcCmdGetGroupMembers extends MmcCommandPayload<Long> {
    /**
     * Protected, so only same-package code and subclasses choose removeOnNotDelivered themselves.
     */
    protected AdcCmdGetGroupMembers(Long payload, int messageId, boolean removeOnNotDelivered) {
        super(payload, messageId, removeOnNotDelivered);
    }

    protected AdcCmdGetGroupMembers(Long payload, MmcICommand command) {
        super(payload, command);
    }

    public AdcCmdGetGroupMembers(Long payload) {
        super(payload);
    }
}
