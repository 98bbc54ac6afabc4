/*
 * Command payload carrying an updated AdcAccount together with the caller's request ID. The third
 * superclass argument is always passed as false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateAccount extends MmcCommandPayload<AdcAccount>
{
  public AdcCmdUpdateAccount(AdcAccount updatedAccount, int requestID)
  {
    super(updatedAccount, requestID, false);
  }
}
