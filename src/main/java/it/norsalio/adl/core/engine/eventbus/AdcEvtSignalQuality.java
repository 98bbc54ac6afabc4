/*
 * Integer event carrying a signal quality value as supplied, with no range check here.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventInt;

public class AdcEvtSignalQuality extends MmcEventInt
{
    public AdcEvtSignalQuality(int signalQuality)
    {
        super(signalQuality);
    }
}
