/*
 * A payload-free command whose only constructor explicitly calls MmcCommand's default constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdGetNews extends MmcCommand {
    public AdcCmdGetNews() {
        super();
    }
}
