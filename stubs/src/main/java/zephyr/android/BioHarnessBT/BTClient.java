// Stand-in for BTClient (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry): the Bluetooth link to a
// BioHarness over the Serial Port Profile (RFCOMM). The constructor connects; start() runs the
// link thread, which first tells the connected listeners and then hands every byte read to the
// link's protocols until Close() or the link drops.
package zephyr.android.BioHarnessBT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BTClient extends Thread {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private final BluetoothSocket socket;
    private final BTComms comms = new BTComms();
    private final List<ConnectedListener<BTClient>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    /** @throws IOException when the device cannot be reached */
    public BTClient(BluetoothAdapter adapter, String address) throws IOException {
        super("BTClient " + address);
        socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
        try {
            socket.connect();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        connected = true;
    }

    public BTComms getComms() {
        return comms;
    }

    public void addConnectedEventListener(ConnectedListener<BTClient> listener) {
        listeners.add(listener);
    }

    public void removeConnectedEventListener(ConnectedListener<BTClient> listener) {
        listeners.remove(listener);
    }

    public boolean IsConnected() {
        return connected;
    }

    public void Close() {
        connected = false;
        // wakes the link thread from a read that closing the socket does not end
        interrupt();
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        ConnectedEvent<BTClient> event = new ConnectedEvent<>(this);
        for (ConnectedListener<BTClient> listener : listeners) {
            listener.Connected(event);
        }
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int read;
            while (connected && (read = in.read(buffer)) >= 0) {
                if (read > 0) {
                    comms.received(buffer, read);
                }
            }
        } catch (IOException e) {
            // link dropped or closed
        } finally {
            Close();
        }
    }
}
