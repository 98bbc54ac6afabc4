/*
 * Wraps an Integer payload with a caller-chosen message id. The only constructor always passes
 * false as removeOnNotDelivered.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdClearNotificationAction extends MmcCommandPayload<Integer> {
    public AdcCmdClearNotificationAction(Integer payload, int msgId) {
        super(payload, msgId, false);
    }
}
