// Stand-in for TIOPeripheral (Telit TerminalIO library, com.telit.terminalio, served by no registry): a peripheral seen by
// TIOManager's scan, which the caller connects to.
package com.telit.terminalio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;

public class TIOPeripheral {

    private final Context context;
    private final BluetoothDevice device;
    private volatile boolean shallBeSaved;

    TIOPeripheral(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    /** The peripheral's Bluetooth address. */
    public String getAddress() {
        return device.getAddress();
    }

    /** Whether TIOManager.done() keeps this peripheral. */
    public void setShallBeSaved(boolean shallBeSaved) {
        this.shallBeSaved = shallBeSaved;
    }

    boolean shallBeSaved() {
        return shallBeSaved;
    }

    /** @throws IOException when the GATT connection cannot be started */
    public TIOConnection connect(TIOConnectionCallback callback) throws IOException {
        TIOConnection connection = new TIOConnection(device, callback);
        connection.open(context);
        return connection;
    }

    @Override
    public String toString() {
        return "TIOPeripheral{" + device.getName() + ", " + device.getAddress() + "}";
    }
}
