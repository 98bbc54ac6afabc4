/*
 * A payload-free command, built with base defaults or with a message id and removeOnNotDelivered
 * fixed to false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdGetLatestMeasures extends MmcCommand {
    public AdcCmdGetLatestMeasures(int messageId) {
        super(messageId, false);
    }

    public AdcCmdGetLatestMeasures() {
        super();
    }
}
