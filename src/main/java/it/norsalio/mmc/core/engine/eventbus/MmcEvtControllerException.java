package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

/**
 * Emitted when the controller encounters an error
 */
public class MmcEvtControllerException extends MmcEventPayload<String> {
    public MmcEvtControllerException(String errorMessage) {
        // The payload is a plain message text, not the exception object itself.
        super(errorMessage);
    }
}
