package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="IEvent{T}"/>
/// </summary>
/// <typeparam name="T">Type of the argument of the event</typeparam>
public class MmcEventPayload<T> extends MmcEventBase  {

    /**
     * Final reference set once; the payload object itself may still be mutable.
     */
    public final T arg;

    protected MmcEventPayload (T arg)
    {
        this.arg = arg;
    }

}
