/*
 * Wraps an AdcRestCreateExternalEventRequest as a payload. It can be built with the base class's
 * defaults or with an explicit message id.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestCreateExternalEventRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdCreateExternalEvent extends MmcCommandPayload<AdcRestCreateExternalEventRequest> {
    /**
     * Fixes removeOnNotDelivered to false; the single-argument form leaves both values to the base
     * class.
     */
    public AdcCmdCreateExternalEvent(AdcRestCreateExternalEventRequest payload, int msgId) {
        super(payload, msgId, false);
    }

    public AdcCmdCreateExternalEvent(AdcRestCreateExternalEventRequest payload) {
        super(payload);
    }
}
