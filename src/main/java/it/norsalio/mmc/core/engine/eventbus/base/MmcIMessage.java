package it.norsalio.mmc.core.engine.eventbus.base;

/**
 * Base interface for all Messages holding a payload.
 *
 * @param <T> The type of the payload.
 */
public interface MmcIMessage<T> {
    /**
     * Get the payload of this message.
     *
     * @return The payload object.
     */
    T getObj();
}
