/*
 * Extends MmcResponseBase rather than a command base, so it has no payload. It is built from a
 * message id or, in protected form, from an existing MmcICommand.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponseBase;

public class AdcCmdClearAppStateAndDatabase extends MmcResponseBase {
    public AdcCmdClearAppStateAndDatabase(int msgId) {
        super(msgId);
    }

    protected AdcCmdClearAppStateAndDatabase(MmcICommand original) {
        super(original);
    }
}
