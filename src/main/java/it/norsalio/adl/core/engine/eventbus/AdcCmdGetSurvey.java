/*
 * Wraps an AdcRestSurveyRequest as the command payload through the base class's payload-only
 * constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestSurveyRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdGetSurvey extends MmcCommandPayload<AdcRestSurveyRequest> {
    public AdcCmdGetSurvey(AdcRestSurveyRequest payload) {
        super(payload);
    }
}
