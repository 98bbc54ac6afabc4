/*
 * Runs the spirometry screen against a simulated Vitalograph Lung Monitor 4000. readFrom registers
 * the monitor with DeviceAir as a GATT peer named "LUNG_4000", opens the spirometry screen for
 * template 15 and taps the device button. Each test then polls with flow.until for a filled field
 * or an error dialog. The class runs with DeviceAir's Device, Gatt and Scanner shadows, and
 * tearDown clears DeviceAir so that a monitor registered in one test is gone in the next.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stub.device.vitalograph.LungMonitor4000;

/** Vitalograph Lung Monitor 4000: the spirometry screen reads the monitor over TerminalIO. */
@RunWith(AppTestRunner.class)
@Config(shadows = {DeviceAir.Device.class, DeviceAir.Gatt.class, DeviceAir.Scanner.class})
public class VitalographLungMonitorTest {

    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        DeviceAir.clear();
        flow.close();
    }

    private static AdlTelemetrySingleSpirometryActivity readFrom(LungMonitor4000 monitor) {
        // The peer gets three UUIDs and monitor::answer, through which the monitor supplies the
        // replies it sends.
        DeviceAir.gatt("00:11:22:33:44:40", "LUNG_4000", new DeviceAir.GattPeer(
                UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"), UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8"),
                UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba"), monitor::answer));
        AdlTelemetrySingleSpirometryActivity screen = AppFlow.measuring(AdlTelemetrySingleSpirometryActivity.class, 15);
        tap(screen.findViewById(R.id.telemetry_single_device));
        return screen;
    }

    private static String text(AdlTelemetrySingleActivity screen, int id) {
        // Commas become dots so that "3,21" compares equal to "3.21" under any locale.
        return ((TextView) screen.findViewById(id)).getText().toString().replace(',', '.');
    }

    @Test
    public void theTestResultReachesTheSpirometryScreen() throws Exception {
        // The constructor's first five values are expected as PEF 412, FEV1 3.21, FEV6 3.95,
        // FEV1/FEV6 0.81 and FEF25-75 2.74; the final true is not checked.
        AdlTelemetrySingleSpirometryActivity screen = readFrom(new LungMonitor4000(412, 3.21, 3.95, 0.81, 2.74, true));
        // Only the FEF25-75 field is waited on; the other fields are read right after without a
        // wait of their own.
        flow.until(() -> !text(screen, R.id.measure_fef2575_value).isEmpty());
        assertEquals("3.21", text(screen, R.id.measure_fev1_value));
        assertEquals("3.95", text(screen, R.id.measure_fev6_value));
        assertEquals("0.81", text(screen, R.id.measure_fev1_fev6_value));
        assertEquals("412", text(screen, R.id.measure_pef_value));
        assertEquals("2.74", text(screen, R.id.measure_fef2575_value));
    }

    @Test
    public void aRecordOfAnotherProtocolEndsAsAnUnsupportedMeter() throws Exception {
        // otherProtocol() keeps the same values but makes the record one of another protocol,
        // which the app reports with the unsupported-meter message.
        AdlTelemetrySingleSpirometryActivity screen = readFrom(new LungMonitor4000(412, 3.21, 3.95, 0.81, 2.74, true).otherProtocol());
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The unsupported-meter description takes no format argument, so it is compared without
        // the meter's name.
        assertEquals(screen.getString(R.string.adc_app_error_unsupported_meter_description), message.getText().toString());
    }
}
