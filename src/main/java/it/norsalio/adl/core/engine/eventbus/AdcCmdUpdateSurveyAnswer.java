/*
 * Command payload wrapping an AdcSurveyAnswer. Only the constructor with a request ID is public,
 * and it passes false as the third superclass argument.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;

public class AdcCmdUpdateSurveyAnswer extends MmcCommandPayload<AdcSurveyAnswer>
{
  public AdcCmdUpdateSurveyAnswer(AdcSurveyAnswer surveyToSend, int requestID)
  {
    super(surveyToSend, requestID, false);
  }
  
  /**
   * Reachable only from this package or subclasses, this constructor links the answer to a command
   * object rather than a numeric ID. The next constructor omits both.
   */
  protected AdcCmdUpdateSurveyAnswer(AdcSurveyAnswer surveyToSend, MmcICommand correspondingCommand)
  {
    super(surveyToSend, correspondingCommand);
  }
  
  protected AdcCmdUpdateSurveyAnswer(AdcSurveyAnswer surveyToSend)
  {
    super(surveyToSend);
  }
}
