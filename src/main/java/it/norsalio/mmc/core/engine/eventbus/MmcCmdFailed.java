package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponsePayload;
import it.norsalio.mmc.core.engine.state.MmcAppError;

/**
 * Generic response with a {@link MmcAppError} payload.
 */
public class MmcCmdFailed extends MmcResponsePayload<MmcAppError> {
    /**
     * Instantiates a new MmcCmdFailed.
     *
     * @param appError the error to send.
     * @param cmd      the command which to respond.
     */
    public MmcCmdFailed(MmcAppError appError, MmcICommand cmd) {
        // Carries the error back under the failing command's id so the sender can pair them.
        super(appError, cmd);
    }

    /**
     * Instantiates a new MmcCmdFailed.
     *
     * @param appError the error to send.
     * @param cmdId    the command id on which to respond.
     */
    public MmcCmdFailed(MmcAppError appError, int cmdId) {
        // Same as above for callers that kept only the command id.
        super(appError, cmdId);
    }
}
