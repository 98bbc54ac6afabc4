package it.norsalio.adl.core.engine.gathering.device.endpoint.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppTestRunner;

import java.util.EnumMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The GPS fixes turned into measures (the fused client that delivers them can't run under
 * Robolectric). Accuracy must be finer than 50 m, speeds under 0.5 m/s read as 0, and the
 * distance adds the legs between accepted fixes.
 */
@RunWith(AppTestRunner.class)
public class AdcLocationAndroidGpsInterpreterTest {

    private AdcLocationAndroidGpsInterpreter interpreter;

    @Before
    public void setUp() {
        AdcAppState.reset(RuntimeEnvironment.getApplication());
        // the process gives only the user and session; the heart rate template stands beside Location
        AdcGatheringProcess process = new AdcGatheringProcess(AdcGatheringProcess.Kind.ContinuousUi, AdcTarget.DEFAULT,
                AdcAppState.getMeteringModel().getTemplate(3));
        // setUp runs before each test, so each test starts from a new interpreter and a zero
        // distance.
        interpreter = new AdcLocationAndroidGpsInterpreter(AdcDeviceModel.Meter.Android_Gps, process,
                RuntimeEnvironment.getApplication(), new EnumMap<>(AdcGathererInterface.InterfaceError.class));
    }

    /**
     * Only latitude changes between fixes, so every leg runs north to south; a null accuracy
     * leaves the fix without one.
     */
    private static Location fix(double latitude, Float accuracy, float speed) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(9.0);
        location.setAltitude(120.0);
        location.setSpeed(speed);
        if (accuracy != null) location.setAccuracy(accuracy);
        return location;
    }

    private static float value(EnumMap<Measure, AdcMeasure> measures, Measure measure) {
        return Float.parseFloat(measures.get(measure).value);
    }

    @Test
    public void acceptsOnlyFixesFinerThanTheLimitAndReadsSlowSpeedAsZero() {
        EnumMap<Measure, AdcMeasure> measures = interpreter.parse(fix(45.0, 10f, 0.4f));
        // Latitude, longitude, altitude, accuracy, speed and distance.
        assertEquals(6, measures.size());
        assertEquals("45.0", measures.get(Measure.LatitudeDeg).value);
        assertEquals("9.0", measures.get(Measure.LongitudeDeg).value);
        assertEquals("120.0", measures.get(Measure.AltitudeM).value);
        assertEquals("10.0", measures.get(Measure.LocationAccuracyM).value);
        // 0.4 m/s is under 0.5 m/s and reads as 0.
        assertEquals(0f, value(measures, Measure.SpeedMsec), 0f);
        // The first accepted fix has no leg before it.
        assertEquals(0f, value(measures, Measure.DistanceM), 0f);

        // 49 m is accepted, and 1.5 m/s is kept as it is.
        assertEquals(1.5f, value(interpreter.parse(fix(45.0, 49f, 1.5f)), Measure.SpeedMsec), 0f);
        // a fix without accuracy, or as coarse as 50 m, gives nothing
        assertTrue(interpreter.parse(fix(45.0, null, 1.5f)).isEmpty());
        // The limit is exclusive: 50 m is refused.
        assertTrue(interpreter.parse(fix(45.0, 50f, 1.5f)).isEmpty());
    }

    @Test
    public void distanceAddsTheLegsBetweenAcceptedFixesOnly() {
        interpreter.parse(fix(45.000, 5f, 1f));
        // 0.001 degree of latitude is about 111 m
        assertEquals(111.1f, value(interpreter.parse(fix(45.001, 5f, 1f)), Measure.DistanceM), 0.5f);
        // a refused fix far away neither adds to the distance nor becomes the next leg's start
        assertTrue(interpreter.parse(fix(46.000, 80f, 1f)).isEmpty());
        // Two legs of about 111.1 m; the refused fix at 46° would have added about 111 km.
        assertEquals(222.2f, value(interpreter.parse(fix(45.002, 5f, 1f)), Measure.DistanceM), 1f);
    }
}
