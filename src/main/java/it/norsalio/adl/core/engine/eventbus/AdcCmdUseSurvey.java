/*
 * Wraps a single AdcSurvey as the payload of an MmcResponsePayload, tagged with the given command
 * id.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;

public class AdcCmdUseSurvey extends MmcResponsePayload<AdcSurvey> {
    public AdcCmdUseSurvey(AdcSurvey surveyToUse, int commandId){
        super(surveyToUse, commandId);
    }
}
