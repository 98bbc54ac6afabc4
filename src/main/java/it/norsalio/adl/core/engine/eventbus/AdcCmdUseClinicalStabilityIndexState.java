/*
 * Response payload carrying the same AdcRestClinicalStabilityIndexState type that
 * AdcCmdUpdateClinicalStabilityIndexState sends, paired with the caller's correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseClinicalStabilityIndexState extends MmcResponsePayload<AdcRestClinicalStabilityIndexState>
{
  public AdcCmdUseClinicalStabilityIndexState(AdcRestClinicalStabilityIndexState state,
      int correspondingRequestID)
  {
    super(state, correspondingRequestID);
  }
}
