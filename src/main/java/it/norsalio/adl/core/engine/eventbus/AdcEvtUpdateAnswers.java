/*
 * Event with no payload, built through the no-argument MmcEventBase constructor.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventBase;

public class AdcEvtUpdateAnswers extends MmcEventBase
{

    public AdcEvtUpdateAnswers()
    {
        super();
    }

}
