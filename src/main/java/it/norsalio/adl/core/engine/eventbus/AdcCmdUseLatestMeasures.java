/*
 * Response payload holding an AdcMeasure array, the same type AdcCmdUpdateLatestMeasures sends,
 * with the caller's correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseLatestMeasures extends MmcResponsePayload<AdcMeasure[]>
{
  public AdcCmdUseLatestMeasures(AdcMeasure[] measures, int correspondingRequestID)
  {
    super(measures, correspondingRequestID);
  }
}
