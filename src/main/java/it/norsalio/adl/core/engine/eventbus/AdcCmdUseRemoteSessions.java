/*
 * Response payload carrying an AdcSessions container with the caller's correspondingRequestID. It
 * offers only the numeric-ID constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcSessions;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseRemoteSessions extends MmcResponsePayload<AdcSessions>
{
  public AdcCmdUseRemoteSessions(AdcSessions sessions, int correspondingRequestID)
  {
    super(sessions, correspondingRequestID);
  }
}
