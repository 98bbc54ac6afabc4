/*
 * Response payload carrying an AdcMeteringModel, the same type AdcCmdUpdateMeteringModel sends,
 * with the caller's correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeteringModel;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseMeteringModel extends MmcResponsePayload<AdcMeteringModel>
{
  public AdcCmdUseMeteringModel(AdcMeteringModel model, int correspondingRequestID)
  {
    super(model, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can attach the model to a command object in
   * place of a numeric ID.
   */
  protected AdcCmdUseMeteringModel(AdcMeteringModel model, MmcICommand correspondingCommand)
  {
    super(model, correspondingCommand);
  }
}
