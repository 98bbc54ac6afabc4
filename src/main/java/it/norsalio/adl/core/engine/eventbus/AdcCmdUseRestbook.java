/*
 * Response payload carrying the nested AdcRemoteClient.RestBook type with the caller's
 * correspondingRequestID, so the payload type depends on that client class.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.AdcRemoteClient;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseRestbook extends MmcResponsePayload<AdcRemoteClient.RestBook>
{
  public AdcCmdUseRestbook(AdcRemoteClient.RestBook book, int correspondingRequestID)
  {
    super(book, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can attach the book to a command object instead
   * of the numeric request ID.
   */
  protected AdcCmdUseRestbook(AdcRemoteClient.RestBook book, MmcICommand correspondingCommand)
  {
    super(book, correspondingCommand);
  }
}
