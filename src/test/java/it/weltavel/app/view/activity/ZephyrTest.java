package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.eventbus.AdcEvtBluetoothDeviceDisconnected;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stub.device.zephyr.BioHarness3;
import stub.device.zephyr.Hxm;

/**
 * The continuous screen shows what the Zephyr HxM strap (over GATT, found by a BLE
 * scan) and the BioHarness 3 belt (paired, over RFCOMM through the BioHarness library) send.
 * Both send their first values two seconds after the link: the app stamps measures with the
 * phone's clock corrected by the drift from the server (about a second behind at most here, as the
 * server's clock reads whole seconds) but the session start with the phone's own clock, and a
 * first measure stamped before the session start ends the session.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {ZephyrTest.Device.class, DeviceAir.Gatt.class, DeviceAir.Scanner.class})
public class ZephyrTest {

    private static final String HXM = "00:11:22:33:44:E1", BH3 = "00:11:22:33:44:E2";
    /** The belts in reach, by address, and the GATT link of each strap the app connected to. */
    private static final Map<String, BioHarness3> belts = new ConcurrentHashMap<>();
    // Static, like belts, because the Device shadow is made by Robolectric and cannot reach the
    // test instance. tearDown clears both so nothing passes to the next test.
    private static final Map<String, BluetoothGatt> links = new ConcurrentHashMap<>();
    private AppFlow flow;

    /** DeviceAir's GATT peers, plus an RFCOMM link to each belt in reach (refused otherwise). */
    @Implements(BluetoothDevice.class)
    public static class Device extends DeviceAir.Device {
        @RealObject
        private BluetoothDevice self;

        @Implementation
        @Override
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
            BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
            // Kept so a test can fire the connection callback on the very link the app holds.
            links.put(self.getAddress(), gatt);
            return gatt;
        }

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            // A new socket is made on each call.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            BioHarness3 belt = belts.get(self.getAddress());
            if (belt != null) {
                // The belt is given the socket's input feeder, so what it serves is what the app
                // reads.
                belt.serve(link.getInputStreamFeeder());
            } else {
                // connecting a closed shadow socket throws the exception set
                link.setConnectException(new IOException("Host is down"));
                try {
                    socket.close();
                } catch (IOException e) {
                    // A close failure is a test setup fault. It is raised as an AssertionError
                    // because this method declares no IOException.
                    throw new AssertionError(e);
                }
            }
            return socket;
        }
    }

    @Before
    public void setUp() throws Exception {
        // the phone first, so that the gatherer scans with this test's adapter
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        DeviceAir.clear();
        belts.clear();
        links.clear();
        flow.close();
    }

    private static AdlTelemetryContinuousActivity start(int templateId) {
        AdlTelemetryContinuousActivity screen = AppFlow.measuring(AdlTelemetryContinuousActivity.class, templateId);
        tap(screen.findViewById(R.id.telemetry_continuous_start_stop));
        return screen;
    }

    /** The value shown on the tile at the position, "" while it has none. */
    private static String tile(AdlTelemetryContinuousActivity screen, int position) {
        RecyclerView tiles = screen.findViewById(R.id.telemetry_continuous_rv);
        RecyclerView.ViewHolder holder = tiles.findViewHolderForAdapterPosition(position);
        // The holder is null while the position is not laid out; returning "" keeps the wait
        // going.
        if (holder == null) return "";
        return ((TextView) holder.itemView.findViewById(R.id.telemetry_continuous_measure_value)).getText().toString().replace(',', '.');
    }

    private void awaitTile(AdlTelemetryContinuousActivity screen, int position, String value) throws Exception {
        try {
            flow.until(() -> value.equals(tile(screen, position)));
        } catch (AssertionError e) {
            // Adds the tile position and the value last seen to the failure.
            throw new AssertionError("tile " + position + ": expected " + value + " but was " + tile(screen, position), e);
        }
    }

    private String awaitErrorDialog() throws Exception {
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void hxmInReach(Hxm strap) {
        DeviceAir.gatt(HXM, "Zephyr HXM012345678", new DeviceAir.GattPeer(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb"), strap::answer));
    }

    /** Pairs the belt; it is in reach only when given. */
    private static void bh3Paired(BioHarness3 belt) {
        BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BH3);
        shadowOf(paired).setName("BH BHT012345");
        // The belt is found among the bonded devices, so it is paired even when it is out of
        // reach.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        if (belt != null) belts.put(BH3, belt);
    }

    /** Stops the monitoring and waits until the screen can start again. */
    private void stop(AdlTelemetryContinuousActivity screen) throws Exception {
        TextView startStop = screen.findViewById(R.id.telemetry_continuous_start_stop);
        tap(startStop);
        // Waiting for the button to be enabled keeps the next step from acting on a screen that is
        // still stopping.
        flow.until(startStop::isEnabled);
    }

    @Test
    public void hxmHeartRatesReachTheContinuousScreenAndTheServer() throws Exception {
        // Three rates: the tile shows the latest, 67, while the server must hold all three.
        hxmInReach(new Hxm(58, 63, 67));
        AdlTelemetryContinuousActivity screen = start(3);
        awaitTile(screen, 0, "67");
        stop(screen);
        flow.until(() -> {
            String held = flow.heldOnServer("HRT");
            // Each value is held as a JSON string, so "58" is matched with its quotes.
            return held.contains("\"value\":\"58\"") && held.contains("\"value\":\"63\"") && held.contains("\"value\":\"67\"");
        });
    }

    @Test
    public void hxmLinkLostEndsWithTheDisconnectedError() throws Exception {
        hxmInReach(new Hxm(64));
        AdlTelemetryContinuousActivity screen = start(3);
        awaitTile(screen, 0, "64");
        // The link is present once 64 is shown, since the app has connected to the strap by then.
        BluetoothGatt gatt = links.get(HXM);
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback()
                .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(screen.getString(R.string.adc_app_error_meter_disconnected_description, "Zephyr HxM"), awaitErrorDialog());
    }

    @Test
    public void bioHarnessSummaryValuesReachTheContinuousScreen() throws Exception {
        // The tiles show 72, then 15.2 as 15, 58, 37.4, 12 and 0.25; the 80 has no tile.
        BioHarness3 belt = new BioHarness3("BH BHT012345").summary(72, 15.2, 37.4, 12, 0.25, 58, 80);
        bh3Paired(belt);
        AdlTelemetryContinuousActivity screen = start(1);
        // heart rate, breathing rate (to the unit), HRV, core temperature, posture, activity
        String[] shown = {"72", "15", "58", "37.4", "12", "0.25"};
        for (int i = 0; i < shown.length; i++) awaitTile(screen, i, shown[i]);
        tap(screen.findViewById(R.id.telemetry_continuous_start_stop));
        // the app closes the link; Android then tells the agent, which tells the interface
        flow.until(() -> !belt.isLinked());
        // No system broadcast comes in the test, so the disconnection is posted by hand. The wait
        // below depends on it.
        new AdcEvtBluetoothDeviceDisconnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BH3)).post();
        flow.until(((TextView) screen.findViewById(R.id.telemetry_continuous_start_stop))::isEnabled);
    }

    @Test
    public void bioHarnessOutOfReachEndsWithTheConnectionError() throws Exception {
        // The belt is paired but not in reach, so the RFCOMM socket is refused.
        bh3Paired(null);
        AdlTelemetryContinuousActivity screen = start(1);
        // The error names the belt by its Bluetooth name, not by a model name.
        assertEquals(screen.getString(R.string.adc_app_error_meter_no_connection_description, "BH BHT012345"), awaitErrorDialog());
    }
}
