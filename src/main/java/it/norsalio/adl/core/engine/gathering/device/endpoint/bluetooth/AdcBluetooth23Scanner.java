/*
 * Scans for classic Bluetooth devices through system discovery broadcasts. doStart registers a
 * broadcast receiver at most once and starts adapter discovery. doStop cancels discovery and
 * unregisters the receiver. A flag shared with both methods keeps registration and unregistration
 * paired. The receiver queues each named device found while scanning as OnDeviceScanned. When
 * discovery finishes, it stops the scan and queues OnBluetoothScanTimeout. It reaches the scanner
 * only through a weak reference.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class AdcBluetooth23Scanner extends AdcBluetoothScanner {

    /**
     * Tracks registration so a repeated start does not register twice and a repeated stop does not
     * unregister a receiver that is not registered, which Context.unregisterReceiver rejects with
     * an exception.
     */
    private boolean isBrRegistered;
    private final IntentFilter filter;
    private final BluetoothBroadcastReceiver broadcastReceiver;

    public AdcBluetooth23Scanner(AdcGathererMessenger messenger, Context context) {
        super(messenger, context);
        this.isBrRegistered = false;
        this.filter = new IntentFilter();
        // The receiver handles only these two actions: a device found, and the end of discovery.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        broadcastReceiver = new BluetoothBroadcastReceiver(this);
    }

    @Override
    protected void doStart() {
        if (!isBrRegistered) {
            context.registerReceiver(broadcastReceiver, filter);
            isBrRegistered = true;
            Timber.d("Bt2 scanner broadcast receiver registered");
        } else {
            Timber.d("Bt2 scanner broadcast receiver already registered");
        }
        //noinspection deprecation
        boolean result = adapter.startDiscovery();
        // isScanning reflects whether discovery actually began; while it is false, the receiver
        // ignores found devices.
        isScanning = result;
        Timber.d(result ? "Bt2 scanner is scanning" : "Bt2 scanner discovery not started");

    }

    @Override
    protected void doStop() {
        //noinspection deprecation
        isScanning = adapter.cancelDiscovery();
        Timber.d("Bt2 scanning stopped");
        if (isBrRegistered) {
            context.unregisterReceiver(broadcastReceiver);
            isBrRegistered = false;
            Timber.d("Bt2 scanner broadcast receiver unregistered");
        } else {
            Timber.d("Bt2 scanner broadcast receiver already unregistered");
        }
    }

    private static class BluetoothBroadcastReceiver extends BroadcastReceiver {

        /**
         * A weak reference, so a registered receiver does not by itself keep the scanner alive; a
         * collected scanner makes events no-ops.
         */
        private final WeakReference<AdcBluetooth23Scanner> scanner;

        public BluetoothBroadcastReceiver(AdcBluetooth23Scanner scanner) {
            this.scanner = new WeakReference<>(scanner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with a null or empty action are ignored before the switch.
            if (!TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case BluetoothDevice.ACTION_FOUND:
                        AdcBluetooth23Scanner scanner = this.scanner.get();
                        // Devices are forwarded only while the scanner is alive and still marked
                        // as scanning.
                        if (scanner != null && scanner.isScanning) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // Devices without a name are logged and never forwarded.
                            if (!TextUtils.isEmpty(device.getName())) {
                                Timber.d("New device found: %s(%s)", device.getName(), device.getAddress());
                                scanner.messenger.queueMessage(AdcGathererMessenger.Message.OnDeviceScanned.id, device);
                            } else {
                                Timber.w("New device found with empty name: %s", device.getAddress());
                            }
                        }
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        Timber.d("Discovery finished");
                        AdcBluetooth23Scanner scanner1 = this.scanner.get();
                        if (scanner1 == null) {
                            break;
                        }
                        // The end of discovery is handled like a timeout: the scan is stopped
                        // through the base stopScan and OnBluetoothScanTimeout is queued without a
                        // delay argument.
                        scanner1.stopScan();
                        scanner1.messenger.queueMessage(AdcGathererMessenger.Message.OnBluetoothScanTimeout.id);
                        break;
                }
            }
        }
    }
}
