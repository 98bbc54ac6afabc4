/*
 * Response payload carrying an AdcRestClinicalStabilityIndexResponse with the caller's
 * correspondingRequestID. It is a different type from the state payload used by the neighbouring
 * commands.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexResponse;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseClinicalStabilityIndex extends MmcResponsePayload<AdcRestClinicalStabilityIndexResponse>
{
  public AdcCmdUseClinicalStabilityIndex(AdcRestClinicalStabilityIndexResponse status, int correspondingRequestID)
  {
    super(status, correspondingRequestID);
  }
}
