/*
 * A payload-free command built only through MmcCommand's default constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdLogout extends MmcCommand {
    public AdcCmdLogout() {
        super();
    }
}
