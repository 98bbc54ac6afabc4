// Stands in for the CalroVia S9 body composition scale ("LS212-B"), which tests cannot have: the
// peer on Robolectric's Bluetooth shadows that the LsBleManager stand-in searches, pairs with and
// connects to. It advertises the Weight Scale (0x181D) and Body Composition (0x181B) services,
// takes or refuses the bond, offers both services over GATT, and once the app has turned on the
// indications sends the weighing its caller gives: a Body Composition Measurement (0x2A9C, body
// fat at 0.1 %) and then a Weight Measurement (0x2A9D, kg at 0.005 kg, BMI at 0.1 and height in mm).
package stub.device.calrovia;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class CalroViaS9Scale {

    public static final String NAME = "LS212-B";
    private static final long TICK_MS = 100;

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScanResult advertisement;
    private byte[] bodyComposition;
    private byte[] weightMeasurement;

    /** A scale with this address, switched off; one that does not accept pairing refuses the bond. */
    public CalroViaS9Scale(String mac, boolean acceptsPairing) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        shadowOf(device).setCreatedBond(acceptsPairing);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] record = Arrays.copyOf(new byte[]{2, 0x01, 0x06, 5, 0x03, 0x1D, 0x18, 0x1B, 0x18, (byte) (name.length + 1), 0x09}, 11 + name.length);
        System.arraycopy(name, 0, record, 11, name.length);
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
    }

    /** The user steps on the scale: it wakes up, advertises, and sends this weighing once subscribed. */
    public void weighs(double kg, double bodyFatPercent, double bmi) {
        bodyComposition = new byte[]{0, 0, lo(bodyFatPercent * 10), hi(bodyFatPercent * 10)};
        double heightMm = Math.sqrt(kg / bmi) * 1000;
        weightMeasurement = new byte[]{0x08, lo(kg / 0.005), hi(kg / 0.005), lo(bmi * 10), hi(bmi * 10), lo(heightMm), hi(heightMm)};
        handler.post(this::advertise);
    }

    /** Until a central connects, each scan running on the phone gets the advertisement it lets through. */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (shadowOf(device).getBluetoothGatts().stream().anyMatch(g -> !shadowOf(g).isClosed())) {
            return;
        }
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
                if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                        || scan.scanFilters().stream().anyMatch(f -> f.matches(advertisement)))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                }
            }
        }
        handler.postDelayed(this::advertise, TICK_MS);
    }

    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattCharacteristic composition = service(gatt, 0x181B, 0x2A9C);
        BluetoothGattCharacteristic weight = service(gatt, 0x181D, 0x2A9D);
        handler.post(() -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            link.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            whenSubscribed(link, gatt, composition, weight);
        });
    }

    /** Both measurements go out once the app has asked for the weight's indications. */
    private void whenSubscribed(ShadowBluetoothGatt link, BluetoothGatt gatt,
                                BluetoothGattCharacteristic composition, BluetoothGattCharacteristic weight) {
        if (link.isClosed() || weightMeasurement == null) {
            return;
        }
        if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, weight.getDescriptor(uuid(0x2902)).getValue())) {
            handler.postDelayed(() -> whenSubscribed(link, gatt, composition, weight), TICK_MS);
            return;
        }
        // Only the weight's CCCD is checked, so the composition indication goes out even if the
        // app never enabled it; under GATT a server indicates only on characteristics whose CCCD
        // the client has set.
        link.getGattCallback().onCharacteristicChanged(gatt, composition, bodyComposition);
        link.getGattCallback().onCharacteristicChanged(gatt, weight, weightMeasurement);
    }

    private static BluetoothGattCharacteristic service(BluetoothGatt gatt, int service, int measurement) {
        BluetoothGattService offered = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(measurement),
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        offered.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(offered);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        return characteristic;
    }

    private static byte lo(double value) {
        return (byte) Math.round(value);
    }

    private static byte hi(double value) {
        return (byte) (Math.round(value) >> 8);
    }

    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
