// Stand-in for TIOManager (Telit TerminalIO library, com.telit.terminalio, served by no registry): scans with Android's
// BLE scanner and reports each advertising peripheral, first as found, then as updated. It does not
// filter by service: the caller picks its peripheral. done() stops the scan and forgets the
// peripherals not marked to be saved.
package com.telit.terminalio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.InvalidObjectException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TIOManager {

    private static TIOManager instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Map<String, TIOPeripheral> peripherals = new LinkedHashMap<>();
    private ScanCallback scanCallback;

    private TIOManager(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    /** Keeps the manager while the application context stays the same. */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TIOManager(application);
        }
    }

    /** Null before initialize. */
    public static synchronized TIOManager getInstance() {
        return instance;
    }

    public synchronized void startScan(final TIOManagerCallback callback) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return;
        }
        stopScanQuietly(scanner);
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                TIOPeripheral peripheral;
                boolean known;
                synchronized (TIOManager.this) {
                    if (scanCallback != this) {
                        return;
                    }
                    String address = result.getDevice().getAddress();
                    peripheral = peripherals.get(address);
                    known = peripheral != null;
                    if (!known) {
                        peripheral = new TIOPeripheral(context, result.getDevice());
                        peripherals.put(address, peripheral);
                    }
                }
                if (known) {
                    callback.onPeripheralUpdate(peripheral);
                } else {
                    callback.onPeripheralFound(peripheral);
                }
            }
        };
        scanner.startScan(scanCallback);
    }

    /** @throws InvalidObjectException when the manager has no Bluetooth to scan with */
    public synchronized void stopScan() throws InvalidObjectException {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            throw new InvalidObjectException("Bluetooth LE scanner not available");
        }
        stopScanQuietly(scanner);
    }

    public synchronized void done() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            stopScanQuietly(scanner);
        }
        scanCallback = null;
        Iterator<TIOPeripheral> iterator = peripherals.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().shallBeSaved()) {
                iterator.remove();
            }
        }
    }

    private BluetoothLeScanner scanner() {
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private void stopScanQuietly(BluetoothLeScanner scanner) {
        if (scanCallback != null) {
            scanner.stopScan(scanCallback);
            scanCallback = null;
        }
    }
}
