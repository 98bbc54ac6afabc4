/*
 * Response payload holding an AdcCaringProxy array along with the caller's correspondingRequestID.
 * AdcCmdUseGroupMembers uses the same payload type.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseCaredByOp extends MmcResponsePayload<AdcCaringProxy[]>
{
  public AdcCmdUseCaredByOp(AdcCaringProxy[] caredBy, int correspondingRequestID)
  {
    super(caredBy, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can attach the array to a command object instead
   * of a numeric ID.
   */
  protected AdcCmdUseCaredByOp(AdcCaringProxy[] caredBy, MmcICommand correspondingCommand)
  {
    super(caredBy, correspondingCommand);
  }
}
