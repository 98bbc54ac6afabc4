package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.eventbus.base.MmcResponse;

/**
 * Generic "Response+completed" to {@link MmcICommand} without a payload.
 */
public class MmcCmdCompleted extends MmcResponse {
    /**
     * Instantiates a new {@link MmcCmdCompleted} response
     * for a given {@link MmcICommand}.
     *
     * @param cmd the command on which to respond
     */
    public MmcCmdCompleted(MmcICommand cmd) {
        // The response reuses the command's id, so a waiting caller can match it with hasId.
        super(cmd);
    }

    /**
     * Instantiates a new {@link MmcCmdCompleted} response
     * for a given {@link MmcICommand#getId()}.
     *
     * @param cmdId the command id on which to respond.
     */
    public MmcCmdCompleted(int cmdId) {
        // Use this when only the id is kept; the id is not checked against any live command.
        super(cmdId);
    }
}
