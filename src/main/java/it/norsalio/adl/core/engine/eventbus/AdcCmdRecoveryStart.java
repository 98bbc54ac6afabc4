/*
 * Command that carries no payload and adds nothing to MmcCommand.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdRecoveryStart extends MmcCommand
{
}
