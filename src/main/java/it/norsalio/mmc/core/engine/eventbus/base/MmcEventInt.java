package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="IEvent{T}"/>
/// </summary>
public class MmcEventInt extends MmcEventBase  {

    /**
     * Final so the value cannot change while the event is delivered.
     */
    public final int arg;

    protected MmcEventInt (int arg)
    {
        this.arg = arg;
    }

}
