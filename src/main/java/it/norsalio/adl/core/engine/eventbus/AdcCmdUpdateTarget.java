/*
 * Command payload wrapping an AdcTarget. Both constructors are public: one takes a request ID with
 * a fixed false third argument, and the other takes the target alone.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateTarget extends MmcCommandPayload<AdcTarget>
{
  public AdcCmdUpdateTarget(AdcTarget targets, int requestID)
  {
    super(targets, requestID, false);
  }
  
  public AdcCmdUpdateTarget(AdcTarget targets)
  {
    super(targets);
  }
}
