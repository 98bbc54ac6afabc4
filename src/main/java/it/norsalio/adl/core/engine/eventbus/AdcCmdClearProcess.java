/*
 * A payload-free command that has only MmcCommand's default construction.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommand;

public class AdcCmdClearProcess extends MmcCommand {
}
