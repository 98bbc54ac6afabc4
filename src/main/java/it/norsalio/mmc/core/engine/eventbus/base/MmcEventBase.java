package it.norsalio.mmc.core.engine.eventbus.base;

import org.greenrobot.eventbus.EventBus;

/// <summary>
/// Base implementation for all <see cref="IEvent"/>
/// </summary>
public class MmcEventBase implements MmcIEvent {

    public void post()
    {
        // Posts to the process-wide default bus; every subscriber of this class receives it.
        EventBus.getDefault().post(this);
    }
}
