/*
 * Wraps an AdcSession using only the base class's payload-only constructor, mirroring
 * AdcCmdCloseLocalSession.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdCreateLocalSession extends MmcCommandPayload<AdcSession> {
    public AdcCmdCreateLocalSession(AdcSession payload) {
        super(payload);
    }
}
