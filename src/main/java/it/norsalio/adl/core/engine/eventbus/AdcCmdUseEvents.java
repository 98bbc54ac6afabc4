/*
 * Response payload carrying an AdcEvent array with the caller's correspondingRequestID. It offers
 * only the numeric-ID constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseEvents extends MmcResponsePayload<AdcEvent[]>
{
  public AdcCmdUseEvents(AdcEvent[] visibleServerEvents, int correspondingRequestID)
  {
    super(visibleServerEvents, correspondingRequestID);
  }
}
