/*
 * Bridges fused location callbacks into messenger messages. Each location result yields at most
 * one OnNewData message, carrying the newest fix. If availability is lost while GPS is switched
 * off, it queues a request to show the GPS-disabled notice.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.location;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;

import timber.log.Timber;

@SuppressWarnings({"FieldCanBeLocal", "JavaDoc"})
class AdcLocationAndroidGpsCallback extends LocationCallback {

    private final AdcGathererInterfaceMessenger messenger;

    /* * * * * * * * * * * * * * * * * * * * * *
     *               CONSTRUCTORS              *
     * * * * * * * * * * * * * * * * * * * * * */

    AdcLocationAndroidGpsCallback(AdcGathererInterfaceMessenger messenger) {
        super();
        this.messenger = messenger;
    }

    /* * * * * * * * * * * * * * *
     *          METHODS          *
     * * * * * * * * * * * * * * */

    /**
     * Forwards the last location of the result, if any, as new data.
     */
    @Override
    public void onLocationResult(LocationResult locationResult) {
        Timber.d("onLocationResult called");
        super.onLocationResult(locationResult);
        // Only the last location is forwarded; any earlier fixes batched into the same result are
        // dropped.
        Location lastLocation = locationResult.getLastLocation();
        if (lastLocation != null) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, lastLocation);
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        Timber.d("onLocationAvailability called (%s)", locationAvailability.isLocationAvailable());
        super.onLocationAvailability(locationAvailability);
        // When location is unavailable but GPS is still enabled, nothing is queued; the notice is
        // requested only if the device reports GPS disabled.
        if (!locationAvailability.isLocationAvailable()) {
            if (!MmcDeviceCapabilities.isGpsEnabled()) {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.GpsDoShowGpsDisabled.id);
            }
        }
    }

}
