/*
 * Command payload carrying an updated AdcIdentity and the caller's request ID. The third
 * superclass argument is fixed to false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateAccountIdentity extends MmcCommandPayload<AdcIdentity>
{
  public AdcCmdUpdateAccountIdentity(AdcIdentity updatedIdentity, int requestID)
  {
    super(updatedIdentity, requestID, false);
  }
}
