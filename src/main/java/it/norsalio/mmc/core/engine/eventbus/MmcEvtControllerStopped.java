/*
 * Event whose string payload is the stopped controller's class name, sent through the default
 * event bus by post.
 */
package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

/**
 * Emitted when the controller is destroyed
 */
public class MmcEvtControllerStopped extends MmcEventPayload<String> {
    public MmcEvtControllerStopped(String controllerClassName) {
        super(controllerClassName);
    }
}
