/*
 * Command payload holding an AdcMeasure array. One constructor takes a request ID with the third
 * superclass argument fixed to false; the other takes the measures alone.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdStoreSingleMeasures extends MmcCommandPayload<AdcMeasure[]>
{
  
  public AdcCmdStoreSingleMeasures(AdcMeasure[] measures, int requestID)
  {
    super(measures, requestID, false);
  }
  
  public AdcCmdStoreSingleMeasures(AdcMeasure[] measures)
  {
    super(measures);
  }
}
