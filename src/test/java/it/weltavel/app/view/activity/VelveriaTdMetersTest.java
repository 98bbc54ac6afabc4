package it.weltavel.app.view.activity;

import static it.weltavel.app.view.activity.AdlTelemetryEngine.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.device.velveria.TdMeter;

/**
 * D* (TD meters) through J9: a single-measure screen reads its TD meter over Bluetooth (BLE scan,
 * name match, RFCOMM link, SDK detection and record read) and shows the meter's reading.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {TdMeterAir.Device.class, TdMeterAir.Scanner.class})
public class VelveriaTdMetersTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private AdlTelemetryEngine engine;

    @Before
    public void setUp() throws Exception {
        engine = new AdlTelemetryEngine().start();
        engine.phoneWithGpsAndBluetoothLe(true);
        engine.login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        TdMeterAir.clear();
        if (engine != null) engine.stop();
    }

    /** Opens the screen of the template, puts the meter on air and taps "from device". */
    private static <T extends AdlTelemetrySingleActivity> T readFrom(TdMeter meter, Class<T> screen, int templateId) {
        TdMeterAir.put(ADDRESS, meter);
        Intent intent = new Intent().putExtra(AdlTelemetrySingleActivity.TAG_TEMPLATE_IDS, new int[]{templateId});
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        tap(activity.findViewById(R.id.telemetry_single_device));
        return activity;
    }

    private static String text(AdlTelemetrySingleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().replace(',', '.');
    }

    /** Runs the main looper (and the clock) until the condition holds, for up to the seconds given. */
    private static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("Condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void td3128PressureAndPulseReachTheScreenAndTheMeterIsClearedAndTurnedOff() throws Exception {
        TdMeter meter = new TdMeter("TD3128", 1).storeBloodPressure(new Date(), 128, 97, 82, 71);
        AdlTelemetrySingleBloodPressureActivity screen = readFrom(meter, AdlTelemetrySingleBloodPressureActivity.class, 5);

        await(30, () -> !text(screen, R.id.measure_hrt_value).isEmpty());
        assertEquals("128", text(screen, R.id.measure_sys_value));
        assertEquals("82", text(screen, R.id.measure_dia_value));
        assertEquals("71", text(screen, R.id.measure_hrt_value));
        // the reading is taken: the meter's records are cleared and it is turned off
        await(30, () -> !meter.isOn());
        assertEquals(0, meter.storedReadings());
    }
}
