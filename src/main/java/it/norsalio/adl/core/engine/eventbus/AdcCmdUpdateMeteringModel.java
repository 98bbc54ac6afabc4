/*
 * Command payload wrapping an AdcMeteringModel. AdcCmdUseMeteringModel carries the same payload
 * type.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeteringModel;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;

public class AdcCmdUpdateMeteringModel extends MmcCommandPayload<AdcMeteringModel>
{
  /**
   * Unlike the sibling commands, which hard-code false in this third position, this constructor
   * lets the caller choose the isUsefulToHistory value.
   */
  public AdcCmdUpdateMeteringModel(AdcMeteringModel model, int requestID, boolean isUsefulToHistory)
  {
    super(model, requestID, isUsefulToHistory);
  }
  
  /**
   * The protected variants can be reached only from this package or from subclasses. One takes a
   * command object in place of the numeric ID, and the other omits both.
   */
  protected AdcCmdUpdateMeteringModel(AdcMeteringModel model, MmcICommand correspondingCommand)
  {
    super(model, correspondingCommand);
  }
  
  protected AdcCmdUpdateMeteringModel(AdcMeteringModel model)
  {
    super(model);
  }
}
