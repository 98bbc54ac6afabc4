package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventBoolean;

/**
 * Emitted when the network availability changes
 */
public class MmcEvtNetworkAvailable extends MmcEventBoolean {
    public MmcEvtNetworkAvailable(boolean isAvailable) {
        // The flag carries the new state; false means the network was lost.
        super(isAvailable);
    }
}
