/*
 * Response payload of type String, built from a path plus either a numeric request ID or, from
 * this package or subclasses only, a command object.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdPdfOpen extends MmcResponsePayload<String>
{
  public AdcCmdPdfOpen(String path, int requestID)
  {
    super(path, requestID);
  }
  
  protected AdcCmdPdfOpen(String path, MmcICommand correspondingCommand)
  {
    super(path, correspondingCommand);
  }
}
