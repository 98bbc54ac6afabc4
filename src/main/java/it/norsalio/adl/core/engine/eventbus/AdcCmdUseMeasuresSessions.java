/*
 * Response payload holding an AdcRestSession array. This is a different element type from the
 * AdcSession used by AdcCmdUseLocalSession, and it is paired with the caller's
 * correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestSession;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseMeasuresSessions extends MmcResponsePayload<AdcRestSession[]>
{
  public AdcCmdUseMeasuresSessions(AdcRestSession[] requestedSessions, int correspondingRequestID)
  {
    super(requestedSessions, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can build the response from a command object
   * rather than a numeric ID.
   */
  protected AdcCmdUseMeasuresSessions(AdcRestSession[] requestedSessions, MmcICommand correspondingCommand)
  {
    super(requestedSessions, correspondingCommand);
  }
}
