// Stands in for a Bewell BLE device (the meter itself, which tests cannot have): a peer on
// Robolectric's Bluetooth shadows that advertises a name, offers GATT services and answers writes
// with notifications. Robolectric is on the test class path only, so its shadows are reached by
// reflection.
package stub.device.bewell;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A BLE peer: once the app connects (through {@link BluetoothDevice#connectGatt}) it offers its
 * services, passes each write to its {@link Answer}, and when every notifying characteristic is
 * subscribed runs its {@code onSubscribed} action (the user pressing the meter's button).
 */
public final class BewellPeer {

    /** What the device does when the app writes a command to one of its characteristics. */
    public interface Answer {
        void onWrite(BewellPeer peer, String characteristic, byte[] command);
    }

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private int notifying;
    private int subscribed;
    private Answer answer = (peer, characteristic, command) -> { };
    private Runnable onSubscribed = () -> { };
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private final List<byte[]> written = new ArrayList<>();

    public BewellPeer(String mac, String name) {
        device = adapter.getRemoteDevice(mac);
        call(shadowOf(device), "setName", name);
        try {
            Class<?> interceptor = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
            call(shadowOf(device), "setGattConnectionInterceptor", Proxy.newProxyInstance(interceptor.getClassLoader(),
                    new Class<?>[]{interceptor}, (proxy, method, args) -> {
                        if (method.getName().equals("onNewGattConnection")) onConnect((BluetoothGatt) args[0]);
                        return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : method.getName().equals("equals") ? (Object) (proxy == args[0]) : null;
                    }));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Robolectric is needed", e);
        }
    }

    private static Object shadowOf(Object real) {
        try {
            return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, real);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric is needed", e);
        }
    }

    private static Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No " + name + " on " + target.getClass());
    }

    /** A 16-bit id ("FFE1") or the first 8 hex digits ("BA11F08C") of a 128-bit one. */
    private static UUID uuid(String id) {
        String hex = id.length() == 4 ? "0000" + id : id;
        return UUID.fromString(hex.toLowerCase(Locale.ROOT) + "-0000-1000-8000-00805f9b34fb");
    }

    /** Adds a service with characteristics the app writes to and ones that notify the app. */
    public BewellPeer service(String service, String[] write, String... notify) {
        BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        List<String> ids = new ArrayList<>(Arrays.asList(write));
        for (String id : notify) {
            if (!ids.contains(id)) ids.add(id);
        }
        for (String id : ids) {
            boolean w = Arrays.asList(write).contains(id);
            boolean n = Arrays.asList(notify).contains(id);
            int properties = (w ? BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE : 0)
                    | (n ? BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ : 0);
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (n) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
                notifying++;
            }
            s.addCharacteristic(c);
            characteristics.put(id, c);
        }
        services.add(s);
        return this;
    }

    public BewellPeer answer(Answer answer) {
        this.answer = answer;
        return this;
    }

    public BewellPeer onSubscribed(Runnable action) {
        this.onSubscribed = action;
        return this;
    }

    /**
     * Advertises until the app connects (for 60 s at most): every 200 ms the BLE scans running
     * then on the phone's adapter (on the main thread, as Android delivers them) get a scan result
     * for the device.
     */
    public BewellPeer advertise() {
        Handler main = new Handler(Looper.getMainLooper());
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        Thread t = new Thread(() -> {
            for (int i = 0; i < 300 && gatt == null; i++) {
                main.post(() -> {
                    Object scanner = shadowOf(adapter.getBluetoothLeScanner());
                    @SuppressWarnings("unchecked")
                    Set<ScanCallback> scans = new HashSet<>((Set<ScanCallback>) call(scanner, "getScanCallbacks"));
                    for (ScanCallback scan : scans) {
                        // Every running scan gets this result, whatever filters it was started
                        // with, and the result carries no scan record; Android hands a scan only
                        // results that match its filters.
                        if (gatt == null) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                });
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "advertising " + device.getName());
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** Sends a frame to the app on a notifying characteristic. */
    public void notify(String characteristic, byte... frame) {
        BluetoothGattCharacteristic c = characteristics.get(characteristic);
        synchronized (c) {
            c.setValue(frame);
            // The frame reaches the app whether or not it has subscribed; a real GATT server sends
            // notifications only after the client enables them in the CCCD.
            app.onCharacteristicChanged(gatt, c);
        }
    }

    /** The link drops (device out of range or switched off). */
    public void dropLink() {
        call(shadowOf(gatt), "notifyDisconnection", device.getAddress());
    }

    public boolean connected() {
        return gatt != null && (Boolean) call(shadowOf(gatt), "isConnected");
    }

    /** The commands the app wrote, in order. */
    public synchronized List<byte[]> written() {
        return new ArrayList<>(written);
    }

    private void onConnect(BluetoothGatt newGatt) {
        Object shadow = shadowOf(newGatt);
        for (BluetoothGattService s : services) {
            call(shadow, "addDiscoverableService", s);
        }
        subscribed = 0;
        gatt = newGatt;
        app = (BluetoothGattCallback) call(shadow, "getGattCallback");
        call(shadow, "setGattCallback", new Link(app));
        call(shadow, "notifyConnection", device.getAddress());
    }

    private String idOf(BluetoothGattCharacteristic c) {
        for (Map.Entry<String, BluetoothGattCharacteristic> e : characteristics.entrySet()) {
            if (e.getValue() == c) return e.getKey();
        }
        return null;
    }

    /** Between the GATT client shadow and the app's callback: the device's side of the link. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            to.onDescriptorWrite(g, descriptor, status);
            // Every descriptor write counts, whatever its value, so a repeated write or one that
            // turns notifications off still adds one; a real GATT server takes 0x0000 written to a
            // CCCD as switching them off.
            if (++subscribed == notifying) {
                onSubscribed.run();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] command = c.getValue().clone();
            synchronized (BewellPeer.this) {
                written.add(command);
            }
            to.onCharacteristicWrite(g, c, status);
            answer.onWrite(BewellPeer.this, idOf(c), command);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            to.onCharacteristicChanged(g, c);
        }
    }
}
