// Stand-in for the CalroVia BLE SDK's LsBleManager (com.calrovia.ble, not in the tree, served by
// no registry). A plain manager of its own: it searches with Android's BLE scanner for scales that
// advertise the Bluetooth Weight Scale service (0x181D) or Body Composition service (0x181B),
// pairs by the id/confirm handshake the app answers, connects over GATT and turns each Weight
// Measurement (0x2A9D) that the scale sends into a WeightData_A3 for the ReceiveDataCallback.
// Weight Measurement as read here: flags byte (bit 0: 0 = kg at 0.005 kg, 1 = lb at 0.01 lb;
// bit 1: time stamp, 7 bytes; bit 2: user id, 1 byte; bit 3: BMI at 0.1 kg/m2 and height), then
// the weight as unsigned 16 bit little endian, then the fields the flags announce in that order.
// A fat scale also gets Body Composition Measurement (0x2A9C) notifications: 16 bit flags, then
// the body fat at 0.1 %, both little endian. Each measurement that arrives after a weight hands
// on the latest weight, body fat and BMI of the connection together.
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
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
    private BluetoothAdapter adapter;

    private ScanCallback scanCallback;
    private LsDeviceInfo pairingDevice;
    private PairCallback pairCallback;
    private String registeredDeviceId;
    private ReceiveDataCallback dataCallback;
    private BluetoothGatt gatt;
    private ScaleGattCallback gattCallback;
    private boolean gattReady;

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
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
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
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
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
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        return true;
    }

    // ---- pairing: CMD_DEVICE_ID -> registeringDeviceID -> CMD_PAIRED_CONFIRM -> inputOperationCommand

    public synchronized boolean pairingWithDevice(final LsDeviceInfo device, PairCallback callback) {
        if (device == null || callback == null || adapter == null || !adapter.isEnabled()
                || pairingDevice != null || scanCallback != null) {
            return false;
        }
        pairingDevice = device;
        pairCallback = callback;
        registeredDeviceId = null;
        askOperation(OperationCommand.CMD_DEVICE_ID);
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

        /** Written once the weight's client config write is done: GATT takes one write at a time. */
        private BluetoothGattDescriptor compositionConfig;
        private double weightKg;
        private double bodyFat;
        private double bmi;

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
                g.setCharacteristicNotification(weight, true);
                BluetoothGattDescriptor config = weight.getDescriptor(CLIENT_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    g.writeDescriptor(config);
                }
                BluetoothGattService composition = g.getService(BODY_COMPOSITION_SERVICE);
                BluetoothGattCharacteristic fat = composition == null ? null : composition.getCharacteristic(BODY_COMPOSITION_MEASUREMENT);
                if (fat != null) {
                    g.setCharacteristicNotification(fat, true);
                    compositionConfig = fat.getDescriptor(CLIENT_CONFIG);
                }
                gattReady = true;
                report(DeviceConnectState.CONNECTED_SUCCESS, g.getDevice().getAddress());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (LsBleManager.this) {
                BluetoothGattDescriptor next = compositionConfig;
                compositionConfig = null;
                if (this == gattCallback && next != null && next != descriptor) {
                    next.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    g.writeDescriptor(next);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            final ReceiveDataCallback callback;
            synchronized (LsBleManager.this) {
                callback = this == gattCallback ? dataCallback : null;
            }
            if (callback == null || value == null || value.length < 3) {
                return;
            }
            if (WEIGHT_MEASUREMENT.equals(characteristic.getUuid())) {
                int flags = value[0] & 0xFF;
                boolean pounds = (flags & 0x01) != 0;
                int raw = uint16(value, 1);
                weightKg = pounds ? raw * 0.01 * 0.45359237 : raw * 0.005;
                int at = 3 + ((flags & 0x02) != 0 ? 7 : 0) + ((flags & 0x04) != 0 ? 1 : 0);
                if ((flags & 0x08) != 0 && value.length >= at + 2) {
                    bmi = uint16(value, at) * 0.1;
                }
            } else if (BODY_COMPOSITION_MEASUREMENT.equals(characteristic.getUuid())) {
                if (value.length < 4) {
                    return;
                }
                bodyFat = uint16(value, 2) * 0.1;
            } else {
                return;
            }
            if (weightKg <= 0) {
                return;
            }
            final WeightData_A3 data = new WeightData_A3();
            data.setDeviceId(g.getDevice().getAddress());
            data.setWeight(weightKg);
            data.setBodyFatRatio(bodyFat);
            data.setBmi(bmi);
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
