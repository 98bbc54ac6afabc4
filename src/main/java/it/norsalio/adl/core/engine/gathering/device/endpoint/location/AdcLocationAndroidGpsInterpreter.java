/*
 * Turns each fused location fix into accuracy, position, altitude, speed and cumulative distance
 * measures. Fixes whose accuracy is missing, or not below a configured threshold, are discarded.
 * Accepted fixes are chained through oldLocation, so the distance keeps growing across calls for
 * the life of this interpreter. A rejected fix returns an empty map and leaves that chain
 * unchanged.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.location;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.EnumMap;

import org.joda.time.DateTime;

import timber.log.Timber;

@SuppressWarnings("FieldCanBeLocal")
class AdcLocationAndroidGpsInterpreter extends AdcGathererInterpreter<Location> {

    /**
     * The last accepted fix; the next accepted fix adds its distance from this one.
     */
    private Location oldLocation;
    /**
     * Running total in meters, added to by every accepted fix and never reset by parse.
     */
    private float distance = 0.0f;
    /**
     * The resource stores ten times the speed, so a resource value of 5 gives 0.5 m/s.
     */
    private final float MIN_SPEED;
    private final int MIN_ACCURACY;

    /* * * * * * * * * * * * * * * * * * *
     *            CONSTRUCTORS           *
     * * * * * * * * * * * * * * * * * * */

    AdcLocationAndroidGpsInterpreter(AdcDeviceModel.Meter meter,
                                     AdcGatheringProcess currentProcess,
                                     Context context,
                                     EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {

        super(meter, currentProcess, errorsMap);
        Resources res = context.getResources();
        // The minimum speed resource is stored multiplied by 10.
        MIN_SPEED = (float) res.getInteger(R.integer.adc_location_gps_min_speed) / 10f;
        // Compared against Location.getAccuracy, a radius in meters, so a smaller threshold is
        // stricter.
        MIN_ACCURACY = res.getInteger(R.integer.adc_location_gps_min_accuracy);
    }

    /**
     * Here I parse and extract information from raw data received by the
     * various sensors
     *
     * @param rawData Parsed data from interface
     * @return EnumMap containing Measures as keys for
     * elements
     */
    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(Location rawData) {
        // Clear previous measures from data list
        measures.clear();
        Timber.d("Current location: %s", rawData);

        // The timestamp is the time of parsing, not the fix's own time, and all six measures share
        // it.
        DateTime timestamp = MmcTimeUtils.nowAsDateTime();
        float accuracy = rawData.getAccuracy();
        double latitude = rawData.getLatitude();
        double longitude = rawData.getLongitude();
        double altitude = rawData.getAltitude();
        float speed = rawData.getSpeed();
        // The comparison is strict: with a threshold of 20, an accuracy of 12.5 passes and 20.0 is
        // rejected. A fix that has no accuracy is always rejected.
        if (rawData.hasAccuracy() && accuracy < MIN_ACCURACY) {
            // low speed may be not very accurate
            if (rawData.hasSpeed() && speed < MIN_SPEED) {
                // Only a reported speed is clamped: with MIN_SPEED at 0.5, a speed of 0.3 is
                // stored as 0.
                speed = 0f;
            }
            if (oldLocation != null) {
                // distanceTo returns meters, and the first accepted fix adds nothing because there
                // is no previous one. For example, successive fixes 40 m and then 25 m apart bring
                // distance to 65.
                distance += oldLocation.distanceTo(rawData);
            }
            oldLocation = rawData;
            measures.put(AdcMeasureModel.Measure.LocationAccuracyM, createMeasure(timestamp, AdcMeasureModel.Measure.LocationAccuracyM, String.valueOf(accuracy)));
            measures.put(AdcMeasureModel.Measure.LatitudeDeg, createMeasure(timestamp, AdcMeasureModel.Measure.LatitudeDeg, String.valueOf(latitude)));
            measures.put(AdcMeasureModel.Measure.LongitudeDeg, createMeasure(timestamp, AdcMeasureModel.Measure.LongitudeDeg, String.valueOf(longitude)));
            measures.put(AdcMeasureModel.Measure.AltitudeM, createMeasure(timestamp, AdcMeasureModel.Measure.AltitudeM, String.valueOf(altitude)));
            measures.put(AdcMeasureModel.Measure.SpeedMsec, createMeasure(timestamp, AdcMeasureModel.Measure.SpeedMsec, String.valueOf(speed)));
            measures.put(AdcMeasureModel.Measure.DistanceM, createMeasure(timestamp, AdcMeasureModel.Measure.DistanceM, String.valueOf(distance)));
        }

        // The returned map is the inherited measures field, which the next parse clears, so a
        // caller that keeps the values must copy them.
        return measures;
    }

}
