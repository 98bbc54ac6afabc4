/*
 * Command payload wrapping one AdcNotificationAcknowledge. The final parameter only blocks
 * reassignment inside the constructor before the value is handed to the superclass.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdStoreNotificationAcknowledge extends MmcCommandPayload<AdcNotificationAcknowledge>
{
  public AdcCmdStoreNotificationAcknowledge(final AdcNotificationAcknowledge ack)
  {
    super(ack);
  }
}
