/*
 * Command payload holding an AdcMeasure array. It passes the caller's request ID and a fixed false
 * as the third superclass argument.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdStoreContinuousMeasures extends MmcCommandPayload<AdcMeasure[]>
{
  public AdcCmdStoreContinuousMeasures(AdcMeasure[] measures, int requestID)
  {
    super(measures, requestID, false);
  }
}
