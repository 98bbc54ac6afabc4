/*
 * Response payload carrying one AdcSession, the type AdcCmdUpdateSession sends, together with the
 * caller's correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseLocalSession extends MmcResponsePayload<AdcSession>
{
  public AdcCmdUseLocalSession(AdcSession session, int correspondingRequestID)
  {
    super(session, correspondingRequestID);
  }
}
