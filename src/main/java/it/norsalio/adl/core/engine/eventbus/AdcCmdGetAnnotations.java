/*
 * Carries a Long payload. It is built either with the base class's defaults or with an explicit
 * message id, in which case removeOnNotDelivered is false.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdGetAnnotations extends MmcCommandPayload<Long> {
    public AdcCmdGetAnnotations(Long payload) {
        super(payload);
    }

    public AdcCmdGetAnnotations(Long payload, int msgId) {
        super(payload, msgId, false);
    }
}
