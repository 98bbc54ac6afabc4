/*
 * Integer event holding the availability result code supplied by the caller, stored through
 * MmcEventInt.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventInt;

public class AdcEvtGoogleApiAvailabilityError extends MmcEventInt
{
    public AdcEvtGoogleApiAvailabilityError(int errorResultAvailability)
    {
        super(errorResultAvailability);
    }

}
