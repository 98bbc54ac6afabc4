/*
 * Command payload carrying an AdcSession and the caller's request ID. The third superclass
 * argument is fixed to false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateSession extends MmcCommandPayload<AdcSession>
{
  public AdcCmdUpdateSession(AdcSession session, int requestID)
  {
    super(session, requestID, false);
  }
}
