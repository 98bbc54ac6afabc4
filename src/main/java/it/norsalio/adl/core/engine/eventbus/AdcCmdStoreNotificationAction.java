/*
 * Command payload wrapping one AdcNotificationAction through the one-argument superclass
 * constructor. It carries no request ID and no flag.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdStoreNotificationAction extends MmcCommandPayload<AdcNotificationAction>
{
  public AdcCmdStoreNotificationAction(final AdcNotificationAction action)
  {
    super(action);
  }
}
