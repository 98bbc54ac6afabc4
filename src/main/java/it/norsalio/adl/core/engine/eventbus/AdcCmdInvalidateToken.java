/*
 * A payload-free command that requires a message id, with removeOnNotDelivered fixed to false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdInvalidateToken extends MmcCommand {
    public AdcCmdInvalidateToken(int msgId) {
        super(msgId, false);
    }
}
