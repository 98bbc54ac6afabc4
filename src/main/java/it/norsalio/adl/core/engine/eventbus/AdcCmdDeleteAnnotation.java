/*
 * Wraps an AdcRestAnnotationRequest, the same type AdcCmdCreateAnnotation uses, so the two
 * commands differ only in class.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestAnnotationRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdDeleteAnnotation extends MmcCommandPayload<AdcRestAnnotationRequest> {
    public AdcCmdDeleteAnnotation(AdcRestAnnotationRequest payload) {
        super(payload);
    }
}
