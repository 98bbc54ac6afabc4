/*
 * A command with no payload, built from a command id and a fixed false flag.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdWhoAmI extends MmcCommand {
    public AdcCmdWhoAmI(int commandId){
        super(commandId, false);
    }
}
