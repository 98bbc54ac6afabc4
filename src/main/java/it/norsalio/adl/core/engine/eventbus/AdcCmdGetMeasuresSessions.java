/*
 * Carries a Joda-Time DateTime as the command payload through the base class's payload-only
 * constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

import org.joda.time.DateTime;

public class AdcCmdGetMeasuresSessions extends MmcCommandPayload<DateTime> {
    public AdcCmdGetMeasuresSessions(DateTime payload) {
        super(payload);
    }
}
