/*
 * Response payload holding a String array, named as days that have measures, paired with the
 * caller's correspondingRequestID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseMeasuresCalendar extends MmcResponsePayload<String[]>
{
  public AdcCmdUseMeasuresCalendar(String[] daysWithMeasures, int correspondingRequestID)
  {
    super(daysWithMeasures, correspondingRequestID);
  }
  
  /**
   * Protected, so only this package or subclasses can attach the day list to a command object in
   * place of a numeric ID.
   */
  protected AdcCmdUseMeasuresCalendar(String[] daysWithMeasures, MmcICommand correspondingCommand)
  {
    super(daysWithMeasures, correspondingCommand);
  }
}
