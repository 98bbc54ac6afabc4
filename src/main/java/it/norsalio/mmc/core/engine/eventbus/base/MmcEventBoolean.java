package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="IEvent{T}"/>
/// </summary>
public class MmcEventBoolean extends MmcEventBase  {

    /**
     * Final so the value cannot change while the event is delivered.
     */
    public final boolean arg;

    protected MmcEventBoolean (boolean arg)
    {
        this.arg = arg;
    }

}
