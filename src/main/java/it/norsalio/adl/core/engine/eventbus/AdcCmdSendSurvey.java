/*
 * Command payload wrapping an AdcSurvey, built through the one-argument superclass constructor
 * with no request ID.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdSendSurvey extends MmcCommandPayload<AdcSurvey>
{
  public AdcCmdSendSurvey(AdcSurvey surveyToSend)
  {
    super(surveyToSend);
  }
}
