/*
 * Carries an AdcNotificationAction with a caller-chosen message id. The only constructor always
 * passes false as removeOnNotDelivered.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdForwardNotificationAction extends MmcCommandPayload<AdcNotificationAction> {
    public AdcCmdForwardNotificationAction(AdcNotificationAction payload, int msgId) {
        super(payload, msgId, false);
    }
}
