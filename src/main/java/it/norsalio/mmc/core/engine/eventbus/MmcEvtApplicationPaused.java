package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventBase;

/**
 * Broadcasted when the application is paused.
 */
public class MmcEvtApplicationPaused extends MmcEventBase {
}
