// Stand-in for TIOConnection (Telit TerminalIO library, com.telit.terminalio, served by no registry): a GATT connection to
// a TerminalIO peripheral. Once the services are found it subscribes, one after the other, to every
// notifying or indicating characteristic of the peripheral's own (non Bluetooth SIG) services, then
// reports onConnected; every value those characteristics send is handed on as onDataReceived.
// A peripheral without such a characteristic fails the connection.
package com.telit.terminalio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class TIOConnection {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String SIG_BASE_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    private final BluetoothDevice device;
    private final Deque<BluetoothGattDescriptor> pendingSubscriptions = new ArrayDeque<>();
    private volatile TIOConnectionCallback listener;
    private BluetoothGatt gatt;
    private boolean open;
    private volatile boolean connected;

    TIOConnection(BluetoothDevice device, TIOConnectionCallback listener) {
        this.device = device;
        this.listener = listener;
    }

    synchronized void open(Context context) throws IOException {
        open = true;
        BluetoothGatt opened = device.connectGatt(context, false, new Callback());
        if (open) {
            gatt = opened;
        }
        if (opened == null) {
            open = false;
            throw new IOException("Cannot connect to " + device.getAddress());
        }
    }

    public void setListener(TIOConnectionCallback listener) {
        this.listener = listener;
    }

    /** @throws IOException when the connection is already closed */
    public void disconnect() throws IOException {
        BluetoothGatt current;
        synchronized (this) {
            current = gatt;
        }
        if (current == null) {
            throw new IOException("Connection to " + device.getAddress() + " already closed");
        }
        current.disconnect();
    }

    private void subscribeNext(BluetoothGatt g) {
        BluetoothGattDescriptor next = pendingSubscriptions.poll();
        if (next != null) {
            next.setValue((next.getCharacteristic().getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            if (g.writeDescriptor(next)) {
                return;
            }
            subscribeNext(g);
            return;
        }
        connected = true;
        TIOConnectionCallback current = listener;
        if (current != null) {
            current.onConnected(this);
        }
    }

    private void closed(BluetoothGatt g, String reason) {
        boolean wasConnected = connected;
        connected = false;
        open = false;
        gatt = null;
        pendingSubscriptions.clear();
        g.close();
        TIOConnectionCallback current = listener;
        if (current == null) {
            return;
        }
        if (wasConnected) {
            current.onDisconnected(this, reason);
        } else {
            current.onConnectFailed(this, reason);
        }
    }

    private static boolean isDataCharacteristic(BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        int notifying = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
        return !service.getUuid().toString().endsWith(SIG_BASE_SUFFIX)
                && (characteristic.getProperties() & notifying) != 0;
    }

    private class Callback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (TIOConnection.this) {
                if (!open) {
                    return;
                }
                gatt = g;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    closed(g, "disconnected, status " + status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (TIOConnection.this) {
                if (!open) {
                    return;
                }
                pendingSubscriptions.clear();
                for (BluetoothGattService service : g.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (isDataCharacteristic(service, characteristic)) {
                            g.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                            if (config != null) {
                                pendingSubscriptions.add(config);
                            }
                        }
                    }
                }
                if (status != BluetoothGatt.GATT_SUCCESS || pendingSubscriptions.isEmpty()) {
                    gatt = null;
                    open = false;
                    g.disconnect();
                    g.close();
                    TIOConnectionCallback current = listener;
                    if (current != null) {
                        current.onConnectFailed(TIOConnection.this, "no TerminalIO data characteristic");
                    }
                    return;
                }
                subscribeNext(g);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (TIOConnection.this) {
                if (open && !connected) {
                    subscribeNext(g);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            TIOConnectionCallback current = listener;
            if (current != null && connected && value != null && isDataCharacteristic(characteristic.getService(), characteristic)) {
                current.onDataReceived(TIOConnection.this, value.clone());
            }
        }
    }
}
