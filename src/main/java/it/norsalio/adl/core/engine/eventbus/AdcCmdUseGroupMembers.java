/*
 * Response payload holding an AdcCaringProxy array, the same type as AdcCmdUseCaredByOp, with the
 * caller's correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseGroupMembers extends MmcResponsePayload<AdcCaringProxy[]>
{
  public AdcCmdUseGroupMembers(AdcCaringProxy[] caring, int correspondingRequestID)
  {
    super(caring, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can build the response from a command object
   * rather than a numeric ID.
   */
  protected AdcCmdUseGroupMembers(AdcCaringProxy[] caring, MmcICommand correspondingCommand)
  {
    super(caring, correspondingCommand);
  }
}
