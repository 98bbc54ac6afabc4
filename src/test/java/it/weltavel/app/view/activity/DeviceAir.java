/*
 * Robolectric shadows that make registered addresses show up in BLE scans and answer GATT
 * connections with a scripted peer. gatt() stores a name and a GattPeer per address in two static
 * maps that all three shadows read. Scanner reports each stored name. Device.connectGatt builds
 * one service holding a notifying characteristic, with its configuration descriptor, and a
 * write-without-response characteristic. Gatt passes descriptor and characteristic writes to the
 * peer and turns its frames into onCharacteristicChanged calls. Connection, disconnection,
 * discovery and descriptor-write callbacks run on new threads, so they arrive asynchronously.
 * Addresses without a peer fall back to Robolectric's own behaviour, and clear() has to be called
 * between tests.
 */
package it.weltavel.app.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Puts device stand-ins on Robolectric's Bluetooth: a BLE scan finds them by name, and a GATT
 * connection to one reaches its peer through one service with a notifying and a written
 * characteristic (a subscription is written to the peer as an empty write). Use with @Config(shadows = {DeviceAir.Device.class, DeviceAir.Scanner.class,
 * DeviceAir.Gatt.class}).
 */
public final class DeviceAir {

    /** A GATT peer: the service, the characteristic it notifies on, the one written, and its answers. */
    static final class GattPeer {
        /**
         * The UUIDs that connectGatt gives the built service, its notifying characteristic and its
         * written characteristic.
         */
        final UUID service, notified, written;
        /** Called with what is written and the notification of the characteristic, for each frame the peer sends. */
        final BiConsumer<byte[], Consumer<byte[]>> answer;

        /**
         * The peer gets the written bytes and a consumer that notifies one frame per call, and may
         * call that consumer any number of times, at once or later.
         */
        GattPeer(UUID service, UUID notified, UUID written, BiConsumer<byte[], Consumer<byte[]>> answer) {
            this.service = service;
            this.notified = notified;
            this.written = written;
            this.answer = answer;
        }

        /** A peer that answers each write with its frames at once. */
        GattPeer(UUID service, UUID notified, UUID written, Function<byte[], List<byte[]>> answer) {
            // Each frame from the returned list is notified in list order, on the thread that made
            // the write.
            this(service, notified, written, (byte[] bytes, Consumer<byte[]> notify) -> answer.apply(bytes).forEach(notify));
        }
    }

    /**
     * The Bluetooth Client Characteristic Configuration descriptor (0x2902), which a client writes
     * to switch on notifications.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both maps are static and concurrent. Entries stay from test to test until clear() removes
     * them.
     */
    private static final Map<String, String> names = new ConcurrentHashMap<>();
    private static final Map<String, GattPeer> gattPeers = new ConcurrentHashMap<>();

    private DeviceAir() {
    }

    /**
     * Registering the same address again replaces its name and its peer.
     */
    static void gatt(String address, String name, GattPeer peer) {
        names.put(address, name);
        gattPeers.put(address, peer);
    }

    static void clear() {
        names.clear();
        gattPeers.clear();
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice self;

        @Implementation
        @Override
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
            GattPeer peer = gattPeers.get(self.getAddress());
            // An address with no peer gets Robolectric's own connectGatt.
            if (peer == null) return super.connectGatt(context, autoConnect, callback);
            BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(self);
            Gatt shadow = Shadow.extract(gatt);
            shadow.setGattCallback(callback);
            // A non-null peer marks this gatt as served here; every overridden Gatt method tests
            // peer for null before doing anything else.
            shadow.peer = peer;
            BluetoothGattService service = new BluetoothGattService(peer.service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(peer.notified,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            // The descriptor lets the client find and write the notification configuration, and
            // that write is what first calls the peer.
            notified.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notified);
            service.addCharacteristic(new BluetoothGattCharacteristic(peer.written,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.service = service;
            // Success is reported on a new thread, so the client gets onConnectionStateChange
            // asynchronously rather than inside connectGatt.
            new Thread(() -> callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)).start();
            return gatt;
        }
    }

    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt self;
        /**
         * Set in connectGatt on the caller's thread and read on the callback threads started
         * below, hence volatile.
         */
        private volatile GattPeer peer;
        private volatile BluetoothGattService service;

        @Implementation
        @Override
        protected void disconnect() {
            if (peer == null) {
                super.disconnect();
                return;
            }
            // For a peer, super is skipped and only the disconnected state is reported,
            // asynchronously.
            new Thread(() -> getGattCallback().onConnectionStateChange(self, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)).start();
        }

        @Implementation
        @Override
        protected boolean discoverServices() {
            if (peer == null) return super.discoverServices();
            new Thread(() -> getGattCallback().onServicesDiscovered(self, BluetoothGatt.GATT_SUCCESS)).start();
            return true;
        }

        @Implementation
        @Override
        protected BluetoothGattService getService(UUID uuid) {
            if (peer == null) return super.getService(uuid);
            // Only the built service's UUID matches; any other UUID gives null.
            return service.getUuid().equals(uuid) ? service : null;
        }

        @Implementation
        @Override
        protected List<BluetoothGattService> getServices() {
            return peer == null ? super.getServices() : Collections.singletonList(service);
        }

        @Implementation
        @Override
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
            // For a peer this is always true, and the || stops super from being called.
            return peer != null || super.setCharacteristicNotification(characteristic, enable);
        }

        @Implementation
        @Override
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            if (peer == null) return super.writeDescriptor(descriptor);
            // On one thread the write is confirmed first and then the peer is called with an empty
            // array. The client therefore sees onDescriptorWrite before any frames the peer sends
            // on subscribing.
            new Thread(() -> {
                getGattCallback().onDescriptorWrite(self, descriptor, BluetoothGatt.GATT_SUCCESS);
                peer.answer.accept(new byte[0], this::notify);
            }).start();
            return true;
        }

        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (peer == null) return super.writeCharacteristic(characteristic);
            // The peer runs on the writer's thread, so a list-based peer notifies all its frames
            // before this returns. No write callback is sent.
            peer.answer.accept(characteristic.getValue(), this::notify);
            return true;
        }

        /** A frame of the peer, as a notification of its characteristic. */
        private void notify(byte[] frame) {
            BluetoothGattCharacteristic notified = service.getCharacteristic(peer.notified);
            // Locking the characteristic keeps setValue and the callback together, so a frame from
            // another thread cannot replace the value before the client reads it in
            // onCharacteristicChanged.
            synchronized (notified) {
                notified.setValue(frame);
                getGattCallback().onCharacteristicChanged(self, notified);
            }
        }
    }

    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        @Implementation
        protected void startScan(ScanCallback callback) {
            // Sends the one-argument form to the three-argument one, so both report the registered
            // devices.
            startScan(null, null, callback);
        }

        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            // Super records the scan as Robolectric normally does.
            super.startScan(filters, settings, callback);
            // Every registered address is reported once per startScan, whatever the filters, with
            // its name set on the device shadow and a fixed RSSI of -50.
            for (Map.Entry<String, String> on : names.entrySet()) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(on.getKey());
                shadowOf(device).setName(on.getValue());
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
            }
        }
    }
}
