/*
 * A payload-free command, built with base defaults or with a message id and removeOnNotDelivered
 * false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdGetEvents extends MmcCommand {
    public AdcCmdGetEvents(int msgId) {
        super(msgId, false);
    }

    public AdcCmdGetEvents() {
        super();
    }
}
