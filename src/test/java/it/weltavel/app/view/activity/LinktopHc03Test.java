package it.weltavel.app.view.activity;

import static it.weltavel.app.view.activity.AdlTelemetryEngine.await;
import static it.weltavel.app.view.activity.AdlTelemetryEngine.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;


import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stub.device.linktop.Hc03;

/** D* (Linktop HC-03) through J9: the screens read the HC-03 over GATT through the SDK stand-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = {DeviceAir.Device.class, DeviceAir.Gatt.class, DeviceAir.Scanner.class})
public class LinktopHc03Test {

    private AdlTelemetryEngine engine;

    @Before
    public void setUp() throws Exception {
        engine = new AdlTelemetryEngine().start();
        engine.phoneWithGpsAndBluetoothLe(true);
        engine.login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        DeviceAir.clear();
        engine.stop();
    }

    private static <T extends AdlTelemetrySingleActivity> T readFrom(Hc03 device, Class<T> screen, int templateId) {
        DeviceAir.gatt("00:11:22:33:44:03", "HC02-0001", new DeviceAir.GattPeer(
                UUID.fromString("0000ff27-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), device::answer));
        Intent intent = new Intent().putExtra(AdlTelemetrySingleActivity.TAG_TEMPLATE_IDS, new int[]{templateId});
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        tap(activity.findViewById(R.id.telemetry_single_device));
        return activity;
    }

    private static String text(AdlTelemetrySingleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().replace(',', '.');
    }

    @Test
    public void pressureReachesItsScreen() {
        AdlTelemetrySingleBloodPressureActivity screen = readFrom(new Hc03(80).pressure(131, 85, 66),
                AdlTelemetrySingleBloodPressureActivity.class, 5);
        await(() -> !text(screen, R.id.measure_hrt_value).isEmpty());
        assertEquals("131", text(screen, R.id.measure_sys_value));
        assertEquals("85", text(screen, R.id.measure_dia_value));
        assertEquals("66", text(screen, R.id.measure_hrt_value));
    }

    @Test
    public void oximetryReachesItsScreen() {
        AdlTelemetrySinglePulseOximetryActivity oximetry = readFrom(new Hc03(80).oximetry(97, 71),
                AdlTelemetrySinglePulseOximetryActivity.class, 6);
        await(() -> !text(oximetry, R.id.measure_hrt_value).isEmpty());
        assertEquals("97", text(oximetry, R.id.measure_oxy_value));
        assertEquals("71", text(oximetry, R.id.measure_hrt_value));
    }

    @Test
    public void temperatureReachesItsScreen() {
        AdlTelemetrySingleTemperatureActivity temperature = readFrom(new Hc03(80).temperature(36.8),
                AdlTelemetrySingleTemperatureActivity.class, 9);
        await(() -> !text(temperature, R.id.measure_tmp_value).isEmpty());
        assertEquals("36.8", text(temperature, R.id.measure_tmp_value));
    }

    @Test
    public void aLowBatteryEndsTheReadingWithItsError() {
        AdlTelemetrySingleBloodPressureActivity screen = readFrom(new Hc03(10).pressure(131, 85, 66),
                AdlTelemetrySingleBloodPressureActivity.class, 5);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.adc_app_error_device_low_battery_description, "Linktop HC-03"), message.getText().toString());
        assertEquals("", text(screen, R.id.measure_sys_value));
    }
}
