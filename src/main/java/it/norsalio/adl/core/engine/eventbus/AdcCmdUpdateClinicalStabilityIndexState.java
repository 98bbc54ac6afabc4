/*
 * Command payload carrying an AdcRestClinicalStabilityIndexState with the caller's request ID and
 * a fixed false third argument. AdcCmdUseClinicalStabilityIndexState carries the same type.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdUpdateClinicalStabilityIndexState extends MmcCommandPayload<AdcRestClinicalStabilityIndexState>
{
  public AdcCmdUpdateClinicalStabilityIndexState(AdcRestClinicalStabilityIndexState status, int requestID)
  {
    super(status, requestID, false);
  }
}
