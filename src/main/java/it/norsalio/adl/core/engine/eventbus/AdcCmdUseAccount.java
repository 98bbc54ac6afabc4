/*
 * Response payload carrying an AdcAccount with the ID passed as correspondingRequestID.
 * AdcCmdUpdateAccount carries the same type.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseAccount extends MmcResponsePayload<AdcAccount>
{
  public AdcCmdUseAccount(AdcAccount account, int correspondingRequestID)
  {
    super(account, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can tie the account to a command object instead
   * of a numeric ID.
   */
  protected AdcCmdUseAccount(AdcAccount account, MmcICommand correspondingCommand)
  {
    super(account, correspondingCommand);
  }
}
