/*
 * Event carrying a ResolvableApiException from Google Play services as its payload, forwarded
 * as-is to MmcEventPayload with no further handling.
 */
package it.norsalio.adl.core.engine.eventbus;

import com.google.android.gms.common.api.ResolvableApiException;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtGoogleApiLocationResolutionRequiredError extends MmcEventPayload<ResolvableApiException>
{

    public AdcEvtGoogleApiLocationResolutionRequiredError(ResolvableApiException exception)
    {
        super(exception);
    }
}
