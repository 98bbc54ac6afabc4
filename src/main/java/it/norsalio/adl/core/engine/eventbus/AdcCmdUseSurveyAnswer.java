/*
 * Carries one AdcSurveyAnswer as a typed MmcResponsePayload, passing the answer and its command id
 * straight to the base constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseSurveyAnswer extends MmcResponsePayload<AdcSurveyAnswer> {
    public AdcCmdUseSurveyAnswer(AdcSurveyAnswer answerToUse, int commandId){
        super(answerToUse, commandId);
    }
}
