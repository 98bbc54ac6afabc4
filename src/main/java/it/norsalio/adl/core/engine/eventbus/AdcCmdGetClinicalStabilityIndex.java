/*
 * Wraps an AdcRestClinicalStabilityIndexRequest as a payload. It is built only through the base
 * class's payload-only constructor, so the message id and flag are left to the base class.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdGetClinicalStabilityIndex extends MmcCommandPayload<AdcRestClinicalStabilityIndexRequest> {
    public AdcCmdGetClinicalStabilityIndex(AdcRestClinicalStabilityIndexRequest request) {
        super(request);
    }
}
