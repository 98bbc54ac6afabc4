/*
 * Command payload carrying an AdcRestGetEventsResponse and the caller's request ID. The third
 * superclass argument is fixed to false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestGetEventsResponse;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateEvents extends MmcCommandPayload<AdcRestGetEventsResponse>
{
  public AdcCmdUpdateEvents(AdcRestGetEventsResponse serverEvents, int requestID)
  {
    super(serverEvents, requestID, false);
  }
}
