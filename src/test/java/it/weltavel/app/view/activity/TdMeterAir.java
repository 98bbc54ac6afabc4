package it.weltavel.app.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stub.device.velveria.TdMeter;

/**
 * Puts TD meter stand-ins on Robolectric's Bluetooth: a BLE scan finds them by their name, and each
 * RFCOMM socket to one is a new link served by the meter (Robolectric itself hands back one shared
 * socket, unusable after its first close). Use with @Config(shadows = {TdMeterAir.Device.class,
 * TdMeterAir.Scanner.class}).
 */
public final class TdMeterAir {

    /**
     * Keyed by Bluetooth address and static, so it outlives a test: each test's tearDown must call
     * clear or its meters stay on air for the next one.
     */
    private static final Map<String, TdMeter> meters = new ConcurrentHashMap<>();

    private TdMeterAir() {
    }

    /** Switches the meter on at the address; scans from now on find it. */
    public static TdMeter put(String address, TdMeter meter) {
        // A meter put at an address already in use replaces the earlier one.
        meters.put(address, meter);
        return meter;
    }

    public static void clear() {
        meters.clear();
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice self;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            // A fresh socket on every call, so each reconnect gets its own link even after an
            // earlier one was closed.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            TdMeter meter = meters.get(self.getAddress());
            // An address with no meter, or a meter switched off, gets a socket that no meter
            // serves.
            if (meter != null && meter.isOn()) {
                ShadowBluetoothSocket link = Shadow.extract(socket);
                meter.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            }
            return socket;
        }
    }

    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            super.startScan(filters, settings, callback);
            for (Map.Entry<String, TdMeter> on : meters.entrySet()) {
                // A meter switched off is not reported, though it stays in the map.
                if (!on.getValue().isOn()) continue;
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(on.getKey());
                // The name is set on the device handed to the app, since the app matches the meter
                // by that name.
                shadowOf(device).setName(on.getValue().getName());
                // Every meter that is on is reported at once, inside startScan, whatever the
                // filters, with a fixed RSSI of -50 and no scan record; a meter put after the scan
                // started is never reported to it.
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
            }
        }
    }
}
