/*
 * Drives the glucose screen against a simulated Acon OnCall Sure Sync meter reached over Bluetooth
 * GATT. Each test builds a meter with stored readings and registers it with the DeviceAir shadows
 * as a GATT peer. It makes that peer the adapter's only bonded device, opens the screen and taps
 * its single-device control. setUp supplies a running service and a logged-in patient, and
 * AppFlow.until polls until the screen's value or a dialog appears.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;
import android.widget.TextView;

import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;

import stub.device.acon.OnCallSureSync;

/** Acon OnCall Sure Sync: the glucose screen reads the paired meter's last reading. */
@RunWith(AppTestRunner.class)
@Config(shadows = {DeviceAir.Device.class, DeviceAir.Gatt.class, DeviceAir.Scanner.class})
public class AconOnCallSureSyncTest {

    // One address names both the GATT peer and the bonded device, so the two describe the same
    // meter.
    private static final String ADDRESS = "00:11:22:33:44:AC";
    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a running agent service with a patient account logged in.
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        // DeviceAir is reached only through static calls and keeps its registered peers between
        // tests. Clearing it stops one test's meter from answering in the next.
        DeviceAir.clear();
        flow.close();
    }

    // Registers the meter as a GATT peer that answers through meter::answer, passing one
    // characteristic UUID for both characteristic slots. It names the device and bonds it before
    // the screen is built, then taps the single-device control to start the read.
    private static AdlTelemetrySingleBloodGlucoseActivity readFrom(OnCallSureSync meter) {
        UUID characteristic = UUID.fromString("00004a5b-0000-1000-8000-00805f9b34fb");
        DeviceAir.gatt(ADDRESS, "Sure Sync1", new DeviceAir.GattPeer(UUID.fromString("11223344-5566-7788-99aa-bbccddeeff00"),
                characteristic, characteristic, meter::answer));
        BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(paired).setName("Sure Sync1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        // setup() runs the create, start and resume steps, so the screen is live when the tap
        // arrives.
        AdlTelemetrySingleBloodGlucoseActivity screen = Robolectric.buildActivity(AdlTelemetrySingleBloodGlucoseActivity.class).setup().get();
        tap(screen.findViewById(R.id.telemetry_single_device));
        return screen;
    }

    @Test
    public void theLastReadingReachesTheGlucoseScreenWithItsControlFlag() throws Exception {
        // Two readings are stored, 101 and then 152. The screen must show only the last one, 152,
        // and the checkbox must be checked for the second reading's flags.
        AdlTelemetrySingleBloodGlucoseActivity screen = readFrom(new OnCallSureSync()
                .store(101, true, false, false).store(152, false, false, true));
        TextView value = screen.findViewById(R.id.measure_gly_value);
        flow.until(() -> value.getText().length() > 0);
        assertEquals("152", value.getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.telemetry_single_ctrl_checkbox)).isChecked());
    }

    @Test
    public void aMeterWithoutReadingsEndsWithNoMeasures() throws Exception {
        // A meter with no stored readings ends in a dialog whose message is the no-measures string
        // formatted with the meter's display name.
        AdlTelemetrySingleBloodGlucoseActivity screen = readFrom(new OnCallSureSync());
        // The dialog comes after the asynchronous read, so the wait polls until one is showing
        // before its message view is read.
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.adc_app_error_no_measures_available_description, "Acon OnCall Sure Sync"), message.getText().toString());
    }
}
