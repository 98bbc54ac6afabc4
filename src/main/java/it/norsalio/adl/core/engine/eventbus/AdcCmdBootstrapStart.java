/*
 * Wraps an AdcRestLoginRequest as a command payload through the single-argument base constructor;
 * AdcCmdLogin carries the same request type.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdBootstrapStart extends MmcCommandPayload<AdcRestLoginRequest> {
    public AdcCmdBootstrapStart(AdcRestLoginRequest payload) {
        super(payload);
    }
}
