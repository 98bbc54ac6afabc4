/*
 * Command payload wrapping an AdcUser. The public constructor passes the request ID and a fixed
 * false as the third superclass argument.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;

public class AdcCmdUpdateUserProfile extends MmcCommandPayload<AdcUser>
{
  public AdcCmdUpdateUserProfile(AdcUser user, int requestID)
  {
    super(user, requestID, false);
  }
  
  /**
   * This constructor and the next are protected, so only this package or subclasses can build the
   * command from a command object or from the user alone.
   */
  protected AdcCmdUpdateUserProfile(AdcUser user, MmcICommand correspondingCommand)
  {
    super(user, correspondingCommand);
  }
  
  protected AdcCmdUpdateUserProfile(AdcUser user)
  {
    super(user);
  }
}
