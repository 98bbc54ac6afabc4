/*
 * Shows that the continuous screen, started near a patch that the gatherer finds by scanning, ends
 * with the meter no-connection error and returns its button to the start label. A handler on the
 * main looper keeps handing a prepared scan result to every active scan of the phone's adapter.
 * That way the gatherer sees the patch whenever it starts scanning. After the error, the test
 * reads the SDK module's listener field by reflection to check which callback the app installed.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.alrira.ch.bc1sdk.BC1DeviceModule;

import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

/** J (BC1): the continuous screen's BC1 job ends at the SDK's licence check, which refuses this app. */
@RunWith(AppTestRunner.class)
public class AdlTelemetryXyzLifeBc1Test {

    private AppFlow flow;
    /**
     * The repeating advertiser runs on this handler, and tearDown clears it, since advertise keeps
     * posting itself again.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanResult advertisement;

    @After
    public void tearDown() {
        // A null token removes every pending callback and message, which stops the advertise loop
        // from scheduling itself again.
        handler.removeCallbacksAndMessages(null);
        if (flow != null) flow.close();
    }

    /** A BC1 patch near the phone: every running scan gets its advertisement, every 100 ms. */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off there is no scanner, and the loop still reposts itself so it
        // reaches scans once they exist.
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            // The shadow scanner lists the scans the app has started, and each scan that has a
            // callback gets the same result.
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
                if (scan.scanCallback() != null) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
        // It reposts itself every 100 ms until tearDown clears the handler.
        handler.postDelayed(this::advertise, 100);
    }

    @Test
    public void aFoundBc1IsDroppedWithTheMeterConnectionError() throws Exception {
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
        // setName gives the shadow device the name that the app reads from it.
        BluetoothDevice patch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D0:B5:C2:00:01:01");
        shadowOf(patch).setName("BC1");
        // The result carries RSSI -50 and the current elapsed-realtime nanos as its timestamp. The
        // record bytes are parsed into the ScanRecord that the callbacks receive.
        advertisement = new ScanResult(patch, ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06, 4, 0x09, 'B', 'C', '1'}), -50, SystemClock.elapsedRealtimeNanos());
        // Advertising starts before the screen opens, so the first scan already finds the patch.
        handler.post(this::advertise);

        AdlTelemetryContinuousActivity screen = AppFlow.measuring(AdlTelemetryContinuousActivity.class, 2);
        tap(screen.findViewById(R.id.telemetry_continuous_start_stop));

        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.adc_app_error_meter_no_connection_description, "XYZlife Bc1"), message.getText().toString());
        // the patch was found by the gatherer and handed to the BC1 interface, which gave the SDK its callback
        Field listener = BC1DeviceModule.class.getDeclaredField("notificationListener");
        listener.setAccessible(true);
        // Only the simple class name of the installed listener is compared, not its package.
        assertEquals("AdcXyzLifeBc1Callback", listener.get(BC1DeviceModule.getInstance(screen.getApplicationContext())).getClass().getSimpleName());
        // The button is back at its start label, showing the job ended instead of running on.
        assertEquals(screen.getString(R.string.telemetry_continuous_start), ((TextView) screen.findViewById(R.id.telemetry_continuous_start_stop)).getText().toString());
    }
}
