package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

/**
 * Emitted when the controller is ready to handle commands.
 */
public class MmcEvtControllerReady extends MmcEventPayload<String> {
    public MmcEvtControllerReady(String controllerClassName) {
        // The payload is the controller's class name, letting listeners tell controllers apart.
        super(controllerClassName);
    }
}
