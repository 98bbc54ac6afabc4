/*
 * Drives fused location updates through messages handled on this interface's messenger. init
 * builds the location request, and from it the settings request. doConnect creates the interpreter
 * and callback and queues a settings check. A successful check queues the start of updates 30
 * seconds later. doDisconnect queues a stop that removes the updates and then asks the thread to
 * stop itself. The requestingUpdates flag keeps the settings check from being run again, and
 * updates from being started twice, while updates are active.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.location;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Message;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcEvtGoogleApiLocationResolutionRequiredError;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.state.AdcAppError;

import timber.log.Timber;

@SuppressWarnings("FieldCanBeLocal")
public class AdcLocationAndroidGpsInterface extends AdcGathererInterface<Location> {

    /**
     * Both intervals are read once from integer resources in the constructor, in milliseconds, and
     * passed into the location request.
     */
    private final long UPDATE_INTERVAL_IN_MILLISECONDS;
    private final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS;

    // Location related
    private final FusedLocationProviderClient client;
    /**
     * Used only to confirm that device settings can satisfy locationSettingsRequest before any
     * updates are requested.
     */
    private final SettingsClient settings;
    /**
     * locationRequest and locationSettingsRequest are built by init and cleared by pause. After a
     * pause, init must run again before another settings check or start can use them.
     */
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Created in doConnect and reused. The same instance is given to requestLocationUpdates and
     * removeLocationUpdates, and removal only matches updates registered with that same callback.
     */
    private AdcLocationAndroidGpsCallback callback;
    /**
     * Set to true when updates are requested. It returns to false when removal completes, when a
     * settings check fails, or when pause runs. While it is true, settings checks are skipped.
     */
    private boolean requestingUpdates;

    /* * * * * * * * * * * * * * * * * * * * * *
     *               CONSTRUCTORS              *
     * * * * * * * * * * * * * * * * * * * * * */

    public AdcLocationAndroidGpsInterface(String tag,
                                          Context context,
                                          AdcGathererMessenger messenger,
                                          AdcDeviceModel.Meter meter,
                                          AdcGatheringProcess currentProcess,
                                          int threadId) {

        super(tag, context, messenger, meter, currentProcess, threadId);
        Resources res = context.getResources();
        UPDATE_INTERVAL_IN_MILLISECONDS = res.getInteger(R.integer.adc_location_update_interval);
        FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = res.getInteger(R.integer.adc_location_fastest_update_interval);

        // Create FusedLocationProviderClient: it automatically optimizes location updates
        // by accessing different location sources such as GPS, cellular, and Wi-Fi networks.
        client = LocationServices.getFusedLocationProviderClient(context);
        // It checks if the device have the needed location settings enabled.
        settings = LocationServices.getSettingsClient(context);
    }

    @Override
    protected void init() {
        super.init();
        // callback created in doConnect() method
        createLocationRequest();
        // Must run after createLocationRequest, because the settings request is built from
        // locationRequest.
        buildLocationSettingsRequest();
    }

    /**
     * Here the actual connection logic takes place.
     */
    @Override
    protected void doConnect() {
        Timber.d("doConnect called (%s)", meter);
        removeMessages();
        // Interpreter and callback are created only when absent, so a reconnect reuses the
        // existing ones and any state they hold.
        if (interpreter == null) {
            interpreter = new AdcLocationAndroidGpsInterpreter(meter, currentProcess, getContext(), errorsMap);
        }
        if (callback == null) {
            callback = new AdcLocationAndroidGpsCallback(messenger);
        }
        // Connecting only schedules the settings check, 100 ms later; updates are started from
        // that check's success listener.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.GpsDoCheckLocationSettings.id, 100L);
    }

    @Override
    protected void doDisconnect() {
        Timber.d("doConnect called (%s)", meter);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.GpsDoStopLocationUpdates.id);
    }

    @Override
    public void pause() {
        callback = null;
        locationRequest = null;
        locationSettingsRequest = null;
        requestingUpdates = false;
        super.pause();
    }

    /**
     * Handles message passed to this device interface through the {@link AdcGathererInterfaceMessenger}.
     *
     * @param msg The message to be handled.
     */
    @Override
    protected void handleOtherMessages(Message msg) {
        // fromId returns null for an id with no matching enum entry, and that is treated as an
        // error. Ids that match but are not GPS messages only log a warning.
        AdcGathererInterfaceMessenger.Message message = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        switch (message) {
            case GpsDoStartLocationUpdates:
                doStartLocationUpdates();
                break;
            case GpsDoCheckLocationSettings:
                doCheckLocationSettings();
                break;
            case GpsDoStopLocationUpdates:
                doStopLocationUpdates();
                break;
            case GpsDoShowGpsDisabled:
                showToastShort(R.string.adc_telemetry_gps_disabled);
                break;
            default:
                Timber.w("Unhandled message %s", message);
        }
    }

    // PRIVATE METHODS

    @SuppressWarnings("MissingPermission")
    private void doStartLocationUpdates() {
        Timber.d("doStartLocationUpdates called (%s)", meter);
        // Passing the messenger handler's looper makes onLocationResult run on the same thread
        // that handles this interface's messages. locationRequest comes from init and callback
        // from doConnect, and both steps come before this message in the normal sequence.
        client.requestLocationUpdates(locationRequest, callback, messenger.getHandler().getLooper());
        requestingUpdates = true;
    }

    private void doCheckLocationSettings() {
        Timber.d("doCheckLocationSettings called (%s)", meter);
        // Skipping the check while updates are active keeps a second start from being queued.
        if (!requestingUpdates) {
            settings.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(successListener -> {
                        Timber.d("All location settings are satisfied (%s)", meter);
                        // The start is deferred by 30,000 ms; while it is still pending,
                        // doStopLocationUpdates can cancel it.
                        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.GpsDoStartLocationUpdates.id, 30_000L);
                    })
                    .addOnFailureListener(failureListener -> {
                        Timber.d(failureListener, "Location settings check failed (%s)", meter);
                        // The failure is cast to ApiException; an exception of any other type
                        // would make this cast throw.
                        int statusCode = ((ApiException) failureListener).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Timber.e("Location settings are inadequate and cannot be auto fixed (%s)", meter);
                                forwardError(AdcAppError.Error.LocationSettingsInadequate.value);
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied, but this can be
                                // fixed by showing the user a dialog.
                                Timber.w("Location settings are not satisfied -> Resolution required (%s)", meter);
                                forwardError(AdcAppError.Error.GooglePlayServicesResolutionError.value);
                                // Post the resolvable exception so the resolution can be started elsewhere.
                                new AdcEvtGoogleApiLocationResolutionRequiredError((ResolvableApiException) failureListener).post();
                                break;
                        }
                        // Reset on every failure, including status codes not listed above, which
                        // produce no forwarded error.
                        requestingUpdates = false;
                    });
        } else {
            Timber.w("Already listening to location updates (%s)", meter);
        }
    }

    private void doStopLocationUpdates() {
        Timber.d("doStopLocationUpdates called (%s)", meter);
        if (!requestingUpdates) {
            // Updates are not active here. If a start is still waiting from a successful settings
            // check, it is cancelled and DoStopSelf is queued with a 500 ms argument; otherwise
            // nothing is queued.
            if (messenger.getHandler().hasMessages(AdcGathererInterfaceMessenger.Message.GpsDoStartLocationUpdates.id)) {
                messenger.getHandler().removeMessages(AdcGathererInterfaceMessenger.Message.GpsDoStartLocationUpdates.id);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoStopSelf.id, threadId, 500L);
            }
            Timber.d("Location updates already stopped (%s)", meter);
            return;
        }
        // Removal is asynchronous. The complete listener runs whether removal succeeded or failed,
        // so the flag is always cleared and DoStopSelf is queued with this thread id.
        client.removeLocationUpdates(callback)
                .addOnCompleteListener(completeListener -> {
                    requestingUpdates = false;
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoStopSelf.id, threadId, 500L);
                });
    }

    private void createLocationRequest() {
        Timber.d("createLocationRequest called (%s)", meter);
        // Guarded so that a repeated init keeps the existing request instead of replacing it.
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            // Sets the desired interval for active location updates. This interval is inexact.
            locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            // Sets the fastest rate for active location updates. This interval is exact.
            // Your app will never receive updates more frequently
            // than this value.
            locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            // Sets the priority of the request to the most accurate locations available.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            Timber.w("Location request already created(%s)", meter);
        }
    }

    private void buildLocationSettingsRequest() {
        Timber.d("buildLocationSettingsRequest called (%s)", meter);
        // Relies on locationRequest already being built, which the call order in init ensures.
        if (locationSettingsRequest == null) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            locationSettingsRequest = builder.build();
        } else {
            Timber.w("Location settings request already created(%s)", meter);
        }
    }

}
