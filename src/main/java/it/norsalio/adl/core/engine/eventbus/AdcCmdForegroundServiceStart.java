/*
 * Passes an Android Service instance as the command payload through the single-argument base
 * constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import android.app.Service;

import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdForegroundServiceStart extends MmcCommandPayload<Service> {
    public AdcCmdForegroundServiceStart(Service payload) {
        super(payload);
    }
}
