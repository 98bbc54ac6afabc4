/*
 * A payload-free command built from a message id with removeOnNotDelivered false. Its empty
 * no-argument constructor implicitly calls MmcCommand's default constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdHideAImproveNotification extends MmcCommand {
    public AdcCmdHideAImproveNotification(int msgId) {
        super(msgId, false);
    }

    public AdcCmdHideAImproveNotification() {
    }
}
