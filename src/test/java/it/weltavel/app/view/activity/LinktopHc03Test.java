/*
 * Runs the blood pressure, oximetry, temperature and ECG screens against an Hc03 served through
 * DeviceAir's GATT shadows. near() registers the device at a fixed address and name with its
 * service and characteristic UUIDs. readFrom() opens a single-measure screen for a template id and
 * taps its device button. Each test then waits for a screen field to fill. The ECG test also
 * subscribes to the EventBus, and onStore keeps the last stored continuous measure per type. The
 * last test uses a device built with 10 instead of 80 and expects the low-battery dialog with no
 * value shown.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stub.device.linktop.Hc03;

/** Linktop HC-03: the screens read the HC-03 over GATT through the SDK stand-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = {DeviceAir.Device.class, DeviceAir.Gatt.class, DeviceAir.Scanner.class})
public class LinktopHc03Test {

    private AppFlow flow;
    /** The last continuous measure stored, per type. */
    private final Map<AdcMeasure.Type, AdcMeasure> stored = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        // Drops the ECG test's subscription. Clearing DeviceAir removes the peer so later scans do
        // not find it.
        EventBus.getDefault().unregister(this);
        DeviceAir.clear();
        flow.close();
    }

    private static void near(Hc03 device) {
        // The scan reports this address under the given name, and GATT writes to the service reach
        // the Hc03's answer method.
        DeviceAir.gatt("00:11:22:33:44:03", "HC02-0001", new DeviceAir.GattPeer(
                UUID.fromString("0000ff27-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), device::answer));
    }

    // Registers the device first, so it is there when the screen searches after the tap.
    private static <T extends AdlTelemetrySingleActivity> T readFrom(Hc03 device, Class<T> screen, int templateId) {
        near(device);
        T activity = AppFlow.measuring(screen, templateId);
        tap(activity.findViewById(R.id.telemetry_single_device));
        return activity;
    }

    private static String text(AdlTelemetrySingleActivity screen, int id) {
        // Commas become dots so decimals compare alike in any locale: "36,8" becomes "36.8".
        return ((TextView) screen.findViewById(id)).getText().toString().replace(',', '.');
    }

    @Test
    public void pressureReachesItsScreen() throws Exception {
        AdlTelemetrySingleBloodPressureActivity screen = readFrom(new Hc03(80).pressure(131, 85, 66),
                AdlTelemetrySingleBloodPressureActivity.class, 5);
        flow.until(() -> !text(screen, R.id.measure_hrt_value).isEmpty());
        assertEquals("131", text(screen, R.id.measure_sys_value));
        assertEquals("85", text(screen, R.id.measure_dia_value));
        assertEquals("66", text(screen, R.id.measure_hrt_value));
    }

    @Test
    public void oximetryReachesItsScreen() throws Exception {
        AdlTelemetrySinglePulseOximetryActivity oximetry = readFrom(new Hc03(80).oximetry(97, 71),
                AdlTelemetrySinglePulseOximetryActivity.class, 6);
        flow.until(() -> !text(oximetry, R.id.measure_hrt_value).isEmpty());
        assertEquals("97", text(oximetry, R.id.measure_oxy_value));
        assertEquals("71", text(oximetry, R.id.measure_hrt_value));
    }

    @Test
    public void temperatureReachesItsScreen() throws Exception {
        AdlTelemetrySingleTemperatureActivity temperature = readFrom(new Hc03(80).temperature(36.8),
                AdlTelemetrySingleTemperatureActivity.class, 9);
        flow.until(() -> !text(temperature, R.id.measure_tmp_value).isEmpty());
        assertEquals("36.8", text(temperature, R.id.measure_tmp_value));
    }

    @Test
    public void ecgReachesTheContinuousScreen() throws Exception {
        near(new Hc03(80).ecg(new int[]{120, -340, 900}, 72, 16, 48));
        // Registered before the screen opens, so no store command is missed.
        EventBus.getDefault().register(this);
        AdlTelemetryContinuousActivity screen = AppFlow.measuring(AdlTelemetryContinuousActivity.class, 17);
        tap(screen.findViewById(R.id.telemetry_continuous_start_stop));
        RecyclerView tiles = screen.findViewById(R.id.telemetry_continuous_rv);
        // Waits until an ECG measure has been stored and the tiles show 72 and 16, the other two
        // values given to ecg().
        flow.until(() -> stored.containsKey(AdcMeasure.Type.Ecg) && tileValues(tiles).containsAll(List.of("72", "16")));
        // The stored ECG value unwraps to the same three samples given to the device.
        assertArrayEquals(new short[]{120, -340, 900}, AdcMeasureUtils.unwrap(stored.get(AdcMeasure.Type.Ecg).value));
        // A second tap on the same button stops the measuring.
        tap(screen.findViewById(R.id.telemetry_continuous_start_stop));
    }

    @Subscribe
    public void onStore(AdcCmdStoreContinuousMeasures cmd) {
        // A later command overwrites the earlier entry for the same type, so stored always holds
        // the latest.
        for (AdcMeasure measure : cmd.getObj()) stored.put(measure.type, measure);
    }

    private static List<String> tileValues(RecyclerView tiles) {
        // Running the main looper's pending work lets the tiles bind before their text is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> values = new ArrayList<>();
        // Only the tiles currently attached as children are read.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            values.add(((TextView) tiles.getChildAt(i).findViewById(R.id.telemetry_continuous_measure_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void aLowBatteryEndsTheReadingWithItsError() throws Exception {
        // The same pressure values as in the first test, but the device is built with 10 instead
        // of 80.
        AdlTelemetrySingleBloodPressureActivity screen = readFrom(new Hc03(10).pressure(131, 85, 66),
                AdlTelemetrySingleBloodPressureActivity.class, 5);
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.adc_app_error_device_low_battery_description, "Linktop HC-03"), message.getText().toString());
        // The reading ends with the error, so the systolic field stays empty.
        assertEquals("", text(screen, R.id.measure_sys_value));
    }
}
