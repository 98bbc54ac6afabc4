// Stand-in for the CalroVia BLE SDK's LsBleManager (com.calrovia.ble, not in the tree, served by
// no registry). A plain manager of its own: it searches with Android's BLE scanner for scales that
// advertise the Bluetooth Weight Scale service (0x181D) or Body Composition service (0x181B),
// pairs (the scale has to take the Bluetooth bond, then the id/confirm handshake the app answers),
// connects over GATT and turns each Weight Measurement (0x2A9D) that the scale sends into a
// WeightData_A3 for the ReceiveDataCallback, with the body fat of the Body Composition Measurement
// (0x2A9C) sent before it in the same connection.
// Weight Measurement as read here: flags byte (bit 0: 0 = kg at 0.005 kg, 1 = lb at 0.01 lb;
// bit 1: 7-byte time stamp; bit 2: user id byte; bit 3: BMI at 0.1 kg/m2 and height follow),
// then the weight as unsigned 16 bit little endian. Body Composition Measurement: 16-bit flags,
// then body fat at 0.1 % (0xFFFF: not measured).
package com.calrovia.ble;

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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PairedConfirmState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LsBleManager {

    private static final UUID WEIGHT_SCALE_SERVICE = uuid16(0x181D);
    private static final UUID BODY_COMPOSITION_SERVICE = uuid16(0x181B);
    private static final UUID WEIGHT_MEASUREMENT = uuid16(0x2A9D);
    private static final UUID BODY_COMPOSITION_MEASUREMENT = uuid16(0x2A9C);
    private static final UUID CLIENT_CONFIG = uuid16(0x2902);
    private static final int PAIR_OK = 0;
    private static final int PAIR_REFUSED = 1;

    private static LsBleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LsDeviceInfo> measureDevices = new ArrayList<>();
    private Context context;

    private ScanCallback scanCallback;
    private LsDeviceInfo pairingDevice;
    private PairCallback pairCallback;
    private String registeredDeviceId;
    private ReceiveDataCallback dataCallback;
    private BluetoothGatt gatt;
    private ScaleGattCallback gattCallback;
    private boolean gattReady;
    private double pendingBodyFat;

    public static synchronized LsBleManager getInstance() {
        if (instance == null) {
            instance = new LsBleManager();
        }
        return instance;
    }

    public synchronized boolean hasInitialized() {
        return context != null;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Looked up at each use: the adapter outlives neither a switch off nor the application. */
    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized ManagerStatus getLsBleManagerStatus() {
        if (scanCallback != null) {
            return ManagerStatus.DEVICE_SEARCH;
        }
        if (pairingDevice != null) {
            return ManagerStatus.DEVICE_PAIR;
        }
        return dataCallback != null ? ManagerStatus.DATA_RECEIVE : ManagerStatus.FREE;
    }

    // ---- search

    /** An empty type list accepts every scale kind; each device is reported once per search. */
    public synchronized boolean searchLsDevice(final SearchCallback callback, List<DeviceType> types, BroadcastType broadcastType) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (callback == null || scanner == null || scanCallback != null) {
            return false;
        }
        final List<DeviceType> wanted = new ArrayList<>(types == null ? new ArrayList<DeviceType>() : types);
        if (wanted.isEmpty()) {
            wanted.add(DeviceType.WEIGHT_SCALE);
            wanted.add(DeviceType.FAT_SCALE);
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (DeviceType type : wanted) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceOf(type))).build());
        }
        final Set<String> reported = new HashSet<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                DeviceType type = typeOf(result.getScanRecord(), wanted);
                BluetoothDevice device = result.getDevice();
                synchronized (LsBleManager.this) {
                    if (type == null || scanCallback != this || !reported.add(device.getAddress())) {
                        return;
                    }
                }
                callback.onSearchResults(new LsDeviceInfo(device.getAddress(), device.getName(), type));
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        return true;
    }

    public synchronized boolean stopSearch() {
        if (scanCallback == null) {
            return false;
        }
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        return true;
    }

    // ---- pairing: CMD_DEVICE_ID -> registeringDeviceID -> CMD_PAIRED_CONFIRM -> inputOperationCommand

    public synchronized boolean pairingWithDevice(final LsDeviceInfo device, PairCallback callback) {
        BluetoothAdapter adapter = adapter();
        if (device == null || callback == null || adapter == null || !adapter.isEnabled()
                || pairingDevice != null || scanCallback != null) {
            return false;
        }
        pairingDevice = device;
        pairCallback = callback;
        registeredDeviceId = null;
        // A scale that does not take the bond refuses the pairing.
        BluetoothDevice remote = adapter.getRemoteDevice(device.getMacAddress());
        if (remote.getBondState() != BluetoothDevice.BOND_BONDED && !remote.createBond()) {
            endPairing(PAIR_REFUSED);
        } else {
            askOperation(OperationCommand.CMD_DEVICE_ID);
        }
        return true;
    }

    public synchronized void registeringDeviceID(String deviceId, String platformId, DeviceRegisterState state) {
        if (pairingDevice == null || deviceId == null || !deviceId.equals(pairingDevice.getMacAddress())) {
            return;
        }
        registeredDeviceId = platformId;
        askOperation(OperationCommand.CMD_PAIRED_CONFIRM);
    }

    public synchronized void inputOperationCommand(String macAddress, OperationCommand command, Object data) {
        if (pairingDevice == null || command != OperationCommand.CMD_PAIRED_CONFIRM
                || !pairingDevice.getMacAddress().equals(macAddress)) {
            return;
        }
        boolean confirmed = registeredDeviceId != null && data instanceof PairedConfirmInfo
                && ((PairedConfirmInfo) data).getState() == PairedConfirmState.PAIRING_SUCCESS;
        endPairing(confirmed ? PAIR_OK : PAIR_REFUSED);
    }

    public synchronized boolean cancelDevicePairing(LsDeviceInfo device) {
        if (pairingDevice == null || (device != null && !device.getMacAddress().equals(pairingDevice.getMacAddress()))) {
            return false;
        }
        pairingDevice = null;
        pairCallback = null;
        return true;
    }

    private void askOperation(final OperationCommand command) {
        final PairCallback callback = pairCallback;
        final String mac = pairingDevice.getMacAddress();
        handler.post(() -> callback.onDeviceOperationCommandUpdate(mac, command, null));
    }

    private void endPairing(final int result) {
        final PairCallback callback = pairCallback;
        final LsDeviceInfo device = pairingDevice;
        pairingDevice = null;
        pairCallback = null;
        handler.post(() -> callback.onPairResults(device, result));
    }

    // ---- measuring devices and data

    public synchronized boolean setMeasureDevice(List<LsDeviceInfo> devices) {
        measureDevices.clear();
        if (devices != null) {
            measureDevices.addAll(devices);
        }
        return true;
    }

    public synchronized void addMeasureDevice(LsDeviceInfo device) {
        if (device != null) {
            measureDevices.add(device);
        }
    }

    public synchronized void startDataReceiveService(ReceiveDataCallback callback) {
        dataCallback = callback;
    }

    public synchronized boolean stopDataReceiveService() {
        closeGatt();
        dataCallback = null;
        return true;
    }

    public synchronized void connectDeviceWithAddress(LsDeviceInfo device, ReceiveDataCallback callback) {
        dataCallback = callback;
        closeGatt();
        BluetoothAdapter adapter = adapter();
        if (device == null || adapter == null || context == null) {
            report(DeviceConnectState.CONNECTED_FAILED, device == null ? null : device.getMacAddress());
            return;
        }
        BluetoothDevice remote = adapter.getRemoteDevice(device.getMacAddress());
        gattCallback = new ScaleGattCallback();
        BluetoothGatt opened = remote.connectGatt(context, false, gattCallback);
        if (gattCallback != null) {
            gatt = opened;
        }
        if (opened == null) {
            gattCallback = null;
            report(DeviceConnectState.CONNECTED_FAILED, device.getMacAddress());
        }
    }

    /** Closing on the app's request is not reported back as a state change. */
    private void closeGatt() {
        BluetoothGatt closing = gatt;
        gatt = null;
        gattCallback = null;
        gattReady = false;
        pendingBodyFat = 0;
        if (closing != null) {
            closing.disconnect();
            closing.close();
        }
    }

    private void report(final DeviceConnectState state, final String mac) {
        final ReceiveDataCallback callback = dataCallback;
        if (callback != null) {
            handler.post(() -> callback.onDeviceConnectStateChange(state, mac));
        }
    }

    private class ScaleGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (LsBleManager.this) {
                if (this != gattCallback) {
                    return;
                }
                gatt = g;
                String mac = g.getDevice().getAddress();
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    report(gattReady ? DeviceConnectState.DISCONNECTED : DeviceConnectState.CONNECTED_FAILED, mac);
                    g.close();
                    gatt = null;
                    gattCallback = null;
                    gattReady = false;
                    pendingBodyFat = 0;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (LsBleManager.this) {
                if (this != gattCallback) {
                    return;
                }
                gatt = g;
                BluetoothGattService service = g.getService(WEIGHT_SCALE_SERVICE);
                BluetoothGattCharacteristic weight = service == null ? null : service.getCharacteristic(WEIGHT_MEASUREMENT);
                if (status != BluetoothGatt.GATT_SUCCESS || weight == null) {
                    report(DeviceConnectState.CONNECTED_FAILED, g.getDevice().getAddress());
                    closeGatt();
                    return;
                }
                gattReady = true;
                report(DeviceConnectState.CONNECTED_SUCCESS, g.getDevice().getAddress());
                // Body composition first, so its body fat is there when the weight comes.
                BluetoothGattService body = g.getService(BODY_COMPOSITION_SERVICE);
                BluetoothGattCharacteristic composition = body == null ? null : body.getCharacteristic(BODY_COMPOSITION_MEASUREMENT);
                if (composition == null || !indicate(g, composition)) {
                    indicate(g, weight);
                }
            }
        }

        /** One descriptor write at a time: the weight's indications once the body composition's are on. */
        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (LsBleManager.this) {
                if (this != gattCallback || !BODY_COMPOSITION_MEASUREMENT.equals(descriptor.getCharacteristic().getUuid())) {
                    return;
                }
                BluetoothGattService service = g.getService(WEIGHT_SCALE_SERVICE);
                BluetoothGattCharacteristic weight = service == null ? null : service.getCharacteristic(WEIGHT_MEASUREMENT);
                if (weight != null) {
                    indicate(g, weight);
                }
            }
        }

        private boolean indicate(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            g.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
            if (config == null) {
                return false;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return g.writeDescriptor(config);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            final ReceiveDataCallback callback;
            final double bodyFat;
            synchronized (LsBleManager.this) {
                callback = this == gattCallback ? dataCallback : null;
                if (callback != null && value != null && value.length >= 4
                        && BODY_COMPOSITION_MEASUREMENT.equals(characteristic.getUuid())) {
                    int fat = uint16(value, 2);
                    pendingBodyFat = fat == 0xFFFF ? 0 : fat * 0.1;
                    return;
                }
                bodyFat = pendingBodyFat;
                pendingBodyFat = 0;
            }
            if (callback == null || !WEIGHT_MEASUREMENT.equals(characteristic.getUuid()) || value == null || value.length < 3) {
                return;
            }
            int flags = value[0] & 0xFF;
            int raw = uint16(value, 1);
            boolean pounds = (flags & 0x01) != 0;
            final WeightData_A3 data = new WeightData_A3();
            data.setDeviceId(g.getDevice().getAddress());
            data.setWeight(pounds ? raw * 0.01 * 0.45359237 : raw * 0.005);
            data.setBodyFatRatio(bodyFat);
            int bmiAt = 3 + ((flags & 0x02) != 0 ? 7 : 0) + ((flags & 0x04) != 0 ? 1 : 0);
            if ((flags & 0x08) != 0 && value.length >= bmiAt + 2) {
                data.setBmi(uint16(value, bmiAt) * 0.1);
            }
            handler.post(() -> callback.onReceiveWeightData_A3(data));
        }
    }

    // ---- helpers

    private static UUID serviceOf(DeviceType type) {
        return type == DeviceType.FAT_SCALE ? BODY_COMPOSITION_SERVICE : WEIGHT_SCALE_SERVICE;
    }

    private static DeviceType typeOf(ScanRecord record, List<DeviceType> wanted) {
        List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
        if (uuids == null) {
            return null;
        }
        // A body composition scale also advertises the weight scale service: it counts as a fat scale.
        for (DeviceType type : new DeviceType[]{DeviceType.FAT_SCALE, DeviceType.WEIGHT_SCALE}) {
            if (wanted.contains(type) && uuids.contains(new ParcelUuid(serviceOf(type)))) {
                return type;
            }
        }
        return null;
    }

    private static int uint16(byte[] value, int at) {
        return (value[at] & 0xFF) | ((value[at + 1] & 0xFF) << 8);
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
