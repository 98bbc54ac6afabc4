/*
 * Wraps an AdcSession as a command payload. AdcCmdCreateLocalSession takes the same type through
 * the same single-argument constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdCloseLocalSession extends MmcCommandPayload<AdcSession> {
    public AdcCmdCloseLocalSession(AdcSession payload) {
        super(payload);
    }
}
