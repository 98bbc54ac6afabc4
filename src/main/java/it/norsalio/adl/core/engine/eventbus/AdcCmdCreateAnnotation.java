/*
 * Wraps an AdcRestAnnotationRequest as a payload. AdcCmdDeleteAnnotation uses the same request
 * type, so the two commands differ only in class.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestAnnotationRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdCreateAnnotation extends MmcCommandPayload<AdcRestAnnotationRequest> {
    public AdcCmdCreateAnnotation(AdcRestAnnotationRequest payload) {
        super(payload);
    }
}
