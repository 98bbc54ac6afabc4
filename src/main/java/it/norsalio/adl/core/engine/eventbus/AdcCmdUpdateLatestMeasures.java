/*
 * Command payload holding an AdcMeasure array with the caller's request ID and a false third
 * superclass argument.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateLatestMeasures extends MmcCommandPayload<AdcMeasure[]>
{
  public AdcCmdUpdateLatestMeasures(AdcMeasure[] measures, int requestID)
  {
    super(measures, requestID, false);
  }
}
