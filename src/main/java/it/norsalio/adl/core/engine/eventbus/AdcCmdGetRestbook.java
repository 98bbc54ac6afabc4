/*
 * A payload-free command that requires a message id; removeOnNotDelivered is always false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdGetRestbook extends MmcCommand {
    public AdcCmdGetRestbook(int msgId) {
        super(msgId, false);
    }
}
