package it.norsalio.mmc.core.engine.eventbus.base;

/**
 * Base interface for all Events.
 */
public interface MmcIEvent {
    /**
     * Send this event to the {@link org.greenrobot.eventbus.EventBus}.
     */
    void post();
}
