/*
 * Response payload carrying an AdcIdentity, keyed by the caller's correspondingRequestID.
 * AdcCmdUpdateAccountIdentity uses the same payload type.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseAccountIdentity extends MmcResponsePayload<AdcIdentity>
{
  public AdcCmdUseAccountIdentity(AdcIdentity identity, int correspondingRequestID)
  {
    super(identity, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses may attach the identity to a command object in
   * place of a numeric ID.
   */
  protected AdcCmdUseAccountIdentity(AdcIdentity identity, MmcICommand correspondingCommand)
  {
    super(identity, correspondingCommand);
  }
}
