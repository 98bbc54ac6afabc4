/*
 * Sends an array of long values as a command payload, using the base class's payload-only
 * constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdClearNotificationAcknowledges extends MmcCommandPayload<long[]> {
    public AdcCmdClearNotificationAcknowledges(long[] payload) {
        super(payload);
    }
}
