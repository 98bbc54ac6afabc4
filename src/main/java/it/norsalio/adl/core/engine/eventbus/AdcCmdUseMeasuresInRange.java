/*
 * Response payload carrying an AdcMeasure array with the caller's correspondingRequestID. The same
 * element type appears in the store and update measure commands.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseMeasuresInRange extends MmcResponsePayload<AdcMeasure[]>
{
  public AdcCmdUseMeasuresInRange(AdcMeasure[] requestedMeasures, int correspondingRequestID)
  {
    super(requestedMeasures, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can tie the measures to a command object instead
   * of the numeric request ID.
   */
  protected AdcCmdUseMeasuresInRange(AdcMeasure[] requestedMeasures, MmcICommand correspondingCommand)
  {
    super(requestedMeasures, correspondingCommand);
  }
}
