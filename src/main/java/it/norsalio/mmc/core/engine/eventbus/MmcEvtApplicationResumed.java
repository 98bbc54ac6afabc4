package it.norsalio.mmc.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventBase;

/**
 * Broadcasted when the application is resumed.
 */
public class MmcEvtApplicationResumed extends MmcEventBase {
}
