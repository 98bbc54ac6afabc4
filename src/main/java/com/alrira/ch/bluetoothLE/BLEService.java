/*
 * Runs an Android bound service that scans for BLE devices whose advertised name is on an
 * allowlist, connects to one by address, turns on notifications from a fixed characteristic and
 * writes commands to another. The status enum works as a state machine: idle to Scanning and back,
 * or idle to Connecting, Connected, Communicated, Disconnecting and back to idle. Scan, connect
 * and disconnect post Runnables to one shared Handler, so they run in the order they were
 * requested. Connect and disconnect timeouts are delayed Runnables on that same Handler; each
 * checks status when it fires and is cancelled once the state moves on. Results go back through
 * IScanListener, IConnectListener and IGattListener.
 */
package com.alrira.ch.bluetoothLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.alrira.ch.bc1sdk.BC1LogSystem;
import com.alrira.ch.handler.HandlerHub;
import com.alrira.ch.log.LogSystemCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BLEService extends Service implements BluetoothAdapter.LeScanCallback {
    /**
     * Holds the current connection. It is set by the connect task, and both the disconnect
     * callback and the disconnect timeout close it and set it to null.
     */
    BluetoothGatt gatt;
    LogSystemCore logSystem;
    /**
     * Gets notifications from onCharacteristicChanged. Each write that passes its checks replaces
     * it, so only the latest writer sees replies.
     */
    private IGattListener gattListener;
    /**
     * Set by the connect task just before connectGatt. Later connection callbacks and the
     * disconnect timeout report through it.
     */
    IConnectListener connectListener;
    IScanListener scanListener;
    /**
     * Fetched lazily by ensureHandler. Every scan, connect, disconnect and timeout task is queued
     * on it.
     */
    Handler handler = null;

    /**
     * Shared by the queued tasks and the GATT callbacks. Each operation checks it before acting,
     * which is how requests made in the wrong state are ignored or rejected.
     */
    BleStatus status = BleStatus.BleStatusDisconnected;

    static final String TAG = "BLEService";

    /**
     * A scan runs for 5000 ms before stopScanTask ends it.
     */
    private final int scanTimeout = 5000;
    /**
     * This 10 s limit is used for both the connect timeout and the disconnect timeout.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Reported to connectListener when the disconnect timeout forces teardown, or when foundDevice
     * throws.
     */
    private static final int DISCONNECT_ERROR_CODE = 99;
    /**
     * onLeScan reports a device only if its name equals an entry exactly, padding spaces included.
     */
    private final List<String> allowedDeviceNames = new ArrayList<>(Arrays.asList(
            "BC1    "
    ));

    /**
     * Entry points call this before posting anything, so the handler exists by the time tasks are
     * queued.
     */
    private void ensureHandler() {
        if (handler == null) {
            handler = HandlerHub.getInstance().getHandler();
        }
    }

    /**
     * Feeds GATT events into the state machine: a connect starts service discovery, and a
     * disconnect picks its listener callback from the status held before the drop.
     */
    protected class BLEGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            logSystem.writeLog(TAG, "onConnectionStateChange: " + newState, BC1LogSystem.LogLevel.LogLevelDebug);
            String address = gatt.getDevice().getAddress();
            String name = gatt.getDevice().getName();

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // connectTimeoutTask stays pending here. Only setCommunicated cancels it, so a
                    // link that connects but never reaches Communicated within 10 s is torn down.
                    BLEService.this.status = BleStatus.BleStatusConnected;
                    gatt.discoverServices();
                    connectListener.connectSuccess(address, name);
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // Both timeouts are cancelled so that a stale one cannot act on the next
                    // connection after this teardown.
                    handler.removeCallbacks(connectTimeoutTask);
                    handler.removeCallbacks(disconnectTimeoutTask);
                    // The earlier status picks the callback. Disconnecting means a requested
                    // disconnect. Connecting means a failed connect, and status 8 becomes "BLE
                    // Status Code - 8". Anything else is logged as unexpected and reported as a
                    // disconnect.
                    if (BLEService.this.status == BleStatus.BleStatusDisconnecting) {
                        connectListener.disconnect(address, name, status);
                    } else if (BLEService.this.status == BleStatus.BleStatusConnecting) {
                        connectListener.connectFailed(String.format("BLE Status Code - %d", status));
                    } else {
                        logSystem.writeLog(TAG, "BLE unexpected disconnected - " + status, BC1LogSystem.LogLevel.LogLevelError);
                        connectListener.disconnect(address, name, status);
                    }
                    // The state returns to idle only after close, which lets the next connect task
                    // pass its idle check.
                    BLEService.this.gatt.close();
                    BLEService.this.gatt = null;
                    BLEService.this.status = BleStatus.BleStatusDisconnected;
                    break;
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(BLEParameter.SERVICE_UUID);
                if (service == null) {
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(BLEParameter.NOTIFY_CHARACTERISTIC_UUID);
                if (characteristic == null) {
                    return;
                }

                // Enabling notification locally is not enough: writing ENABLE_NOTIFICATION_VALUE
                // to the client config descriptor is what makes the peripheral send them.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLEParameter.CLIENT_CONFIG_DESCRIPTOR_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }

            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications that arrive before any write has registered a listener are dropped.
            if (BLEService.this.gattListener != null) {
                BLEService.this.gattListener.response(gatt, characteristic);
                super.onCharacteristicChanged(gatt, characteristic);
            }
        }
    }

    /**
     * This single callback instance is reused by every connectGatt call.
     */
    final BLEGattCallback gattCallback = new BLEGattCallback();

    private final Runnable startScanTask = new Runnable() {
        @Override
        public void run() {
            logSystem.writeLog(TAG, "Start scan.", BC1LogSystem.LogLevel.LogLevelDebug);
            BluetoothAdapter.getDefaultAdapter().startLeScan(BLEService.this);
        }
    };

    /**
     * Runs after scanTimeout, or at once on scan(false). It resets status only if it is still
     * Scanning, and it tells scanListener the scan is done.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            logSystem.writeLog(TAG, "Stop scan.", BC1LogSystem.LogLevel.LogLevelDebug);
            BluetoothAdapter.getDefaultAdapter().stopLeScan(BLEService.this);
            if (BLEService.this.status == BleStatus.BleStatusScanning) {
                BLEService.this.status = BleStatus.BleStatusDisconnected;
            }
            if (scanListener != null) {
                scanListener.scanDone();
            }
        }
    };

    /**
     * Builds the task that connect posts. Because it runs on the handler, it sees the status left
     * by earlier queued tasks. It rejects the request unless idle, checks the address, marks
     * Connecting, opens the GATT link and starts the 10 s timeout.
     */
    private Runnable createConnectTask(final String address, final IConnectListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                logSystem.writeLog(TAG, "ConnectCore.", BC1LogSystem.LogLevel.LogLevelDebug);
                if (status != BleStatus.BleStatusDisconnected) {
                    logSystem.writeLog(TAG, "Connection canceled because BLE is not idle.", BC1LogSystem.LogLevel.LogLevelDebug);
                    if (listener != null)
                        listener.connectFailed("BLE is not idle.");
                    return;
                }

                // Connecting is set before the address check, so the invalid-address path below
                // must put status back to idle.
                status = BleStatus.BleStatusConnecting;

                BluetoothAdapter.getDefaultAdapter();
                // checkBluetoothAddress accepts only the upper-case colon form, such as
                // "00:11:22:AA:BB:CC". A lower-case address fails here.
                if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                    logSystem.writeLog(TAG, "Connection cancel, address is invalid.", BC1LogSystem.LogLevel.LogLevelDebug);
                    // Like the idle check, this path calls listener only when one is given.
                    if (listener != null)
                        listener.connectFailed(String.format("\"%s\" is not address.", address));
                    status = BleStatus.BleStatusDisconnected;
                    return;
                }

                logSystem.writeLog(TAG, "connectGatt start", BC1LogSystem.LogLevel.LogLevelVerbose);
                // The listener is stored only after both checks, so a rejected attempt never
                // replaces the listener of a live connection.
                connectListener = listener;
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                // autoConnect false makes a direct connection attempt rather than waiting in the
                // background.
                gatt = device.connectGatt(BLEService.this, false, gattCallback);
                // Removing the timeout before posting it keeps only one connect timeout pending.
                handler.removeCallbacks(connectTimeoutTask);
                handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
                logSystem.writeLog(TAG, "connectGatt end", BC1LogSystem.LogLevel.LogLevelVerbose);
            }
        };
    }

    /**
     * Must be set before the other methods run, because most log calls do not check for null.
     */
    protected void setLogSystem(LogSystemCore logSystem) {
        this.logSystem = logSystem;
    }

    /**
     * Fires 10 s after connectGatt. If the status is still Connecting or Connected, the handshake
     * did not finish, so it queues a disconnect.
     */
    Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            logSystem.writeLog(TAG, "ConnectTimeoutCheck.", BC1LogSystem.LogLevel.LogLevelDebug);
            if (status == BleStatus.BleStatusConnecting
                    || status == BleStatus.BleStatusConnected ) {
                logSystem.writeLog(TAG, "Connection timeout", BC1LogSystem.LogLevel.LogLevelVerbose);
                handler.post(createDisconnectTask());
            } else {
                logSystem.writeLog(TAG, "Connection complete", BC1LogSystem.LogLevel.LogLevelVerbose);
            }
        }
    };

    /**
     * Acts only from Connecting, Connected or Communicated; other states ignore it. It cancels
     * both timeouts, asks the link to disconnect and starts disconnectTimeoutTask. The
     * STATE_DISCONNECTED callback normally cancels that timeout.
     */
    final Runnable createDisconnectTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (logSystem != null)
                    logSystem.writeLog(TAG, "DisconnectCore.", BC1LogSystem.LogLevel.LogLevelDebug);
                if (status == BleStatus.BleStatusConnecting ||
                        status == BleStatus.BleStatusConnected ||
                        status == BleStatus.BleStatusCommunicated) {
                    status = BleStatus.BleStatusDisconnecting;
                    handler.removeCallbacks(connectTimeoutTask);
                    handler.removeCallbacks(disconnectTimeoutTask);
                    gatt.disconnect();
                    handler.postDelayed(disconnectTimeoutTask, CONNECT_TIMEOUT);
                }
            }
        };
    }

    /**
     * If no disconnect callback arrives within 10 s, it tears down the link by hand and reports
     * DISCONNECT_ERROR_CODE (99).
     */
    Runnable disconnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            logSystem.writeLog(TAG, "DisconnectTimeoutCheck.", BC1LogSystem.LogLevel.LogLevelDebug);
            if (status == BleStatus.BleStatusDisconnecting) {
                logSystem.writeLog(TAG, "Disconnection timeout", BC1LogSystem.LogLevel.LogLevelVerbose);
                status = BleStatus.BleStatusDisconnected;
                // The device is read before close and null because its address and name are needed
                // for the callback.
                BluetoothDevice device = gatt.getDevice();
                gatt.close();
                gatt = null;
                connectListener.disconnect(device.getAddress(), device.getName(), DISCONNECT_ERROR_CODE);
            } else {
                logSystem.writeLog(TAG, "Disconnection complete", BC1LogSystem.LogLevel.LogLevelVerbose);
            }
        }
    };

    /**
     * The disconnect is posted, not run directly, so it runs after any pending connect task.
     */
    protected void disconnect() {
        ensureHandler();
        handler.post(createDisconnectTask());
    }

    protected void connect(final String address, final IConnectListener listener) {
        ensureHandler();
        handler.post(createConnectTask(address, listener));
    }

    /**
     * With enable true, a scan starts only from idle and a stop is scheduled 5 s later. With
     * enable false during a scan, any pending start or stop is cancelled and a stop is posted at
     * once, so scanDone still fires.
     */
    protected void scan(boolean enable, IScanListener listener) {
        ensureHandler();
        if (enable) {
            if (status == BleStatus.BleStatusDisconnected) {
                status = BleStatus.BleStatusScanning;
                this.scanListener = listener;
                handler.post(startScanTask);
                handler.postDelayed(stopScanTask, scanTimeout);
            } else {
                logSystem.writeLog(TAG, "Scan canceled because BLE is not idle.",
                        BC1LogSystem.LogLevel.LogLevelDebug);
            }
        } else {
            if (status == BleStatus.BleStatusScanning) {
                handler.removeCallbacks(startScanTask);
                handler.removeCallbacks(stopScanTask);
                handler.post(stopScanTask);
            }
        }
    }

    /**
     * Runs on the caller's thread. It returns without effect unless the link is Connected or
     * Communicated and both the service and the write characteristic exist.
     */
    protected void write(byte[] value, IGattListener listener) {
        if (status != BleStatus.BleStatusConnected && status != BleStatus.BleStatusCommunicated) {
            return;
        }

        BluetoothGattService service = gatt.getService(BLEParameter.SERVICE_UUID);
        if (service == null)
            return;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BLEParameter.WRITE_CHARACTERISTIC_UUID);
        if (characteristic == null)
            return;

        // The listener is set before the write so that the notified reply reaches this caller.
        gattListener = listener;
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * The caller marks the handshake as done. Cancelling the connect timeout lets the connection
     * outlive its 10 s limit. This is valid only from Connected.
     */
    protected void setCommunicated() {
        if (status == BleStatus.BleStatusConnected) {
            status = BleStatus.BleStatusCommunicated;
            handler.removeCallbacks(connectTimeoutTask);
        } else {
            logSystem.writeLog(TAG, "setCommunicated at wrong status - " + status.toString(),BC1LogSystem.LogLevel.LogLevelError);
        }
    }

    public BLEService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BLEServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Both calls check status themselves, so this works from any state.
        scan(false, null);
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanListener != null) {
            if (device.getName() != null && allowedDeviceNames.contains(device.getName())) {
                try {
                    scanListener.foundDevice(device);
                } catch (Exception ex) {
                    logSystem.writeLog(TAG, "onLeScan error: " + ex.getMessage(), BC1LogSystem.LogLevel.LogLevelError);
                    if (connectListener != null)
                        connectListener.disconnect("N/A", "N/A", DISCONNECT_ERROR_CODE);
                }
            }
        }
    }

    /**
     * Returned from onBind, so clients in the same process get this service instance through
     * getService.
     */
    protected class BLEServiceBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    /**
     * Communicated is reached only through setCommunicated from Connected. Scanning and Connecting
     * are both entered only from Disconnected.
     */
    public enum BleStatus {
        BleStatusScanning,
        BleStatusConnected,
        BleStatusConnecting,
        BleStatusDisconnected,
        BleStatusDisconnecting,
        BleStatusCommunicated
    }
}
