/*
 * Scans for Bluetooth Low Energy devices through the platform BluetoothLeScanner. doStart lazily
 * creates the callback and obtains the scanner. It starts an unfiltered low-latency scan and
 * queues OnBluetoothScanTimeout with a delay read from resources. doStop removes that pending
 * timeout and any queued scan results, stops and flushes the scan, and drops the callback. The
 * callback queues each named device as OnDeviceScanned and reports failures as
 * OnBluetoothScanFailed, reaching the scanner only through a weak reference.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

public class AdcBluetoothLeScanner extends AdcBluetoothScanner {

    private BluetoothLeScanner bleScanner;
    private BluetoothLeScanCallback callback;
    /**
     * Delay passed with the timeout message queued on each start, read once from an integer
     * resource.
     */
    private final long scanTimeout;

    public AdcBluetoothLeScanner(AdcGathererMessenger messenger, Context context) {
        super(messenger, context);
        callback = new BluetoothLeScanCallback(this);
        scanTimeout =  context.getResources().getInteger(R.integer.adc_ble_scan_timeout);
    }

    private ScanSettings getScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // The callback type, match mode and match count setters exist only from API 23, so older
        // devices use builder defaults for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            // Asks for a match to be reported after a single advertisement instead of waiting for
            // several.
            builder.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);
        }
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // A delay of 0 delivers each result to onScanResult immediately instead of batching them.
        builder.setReportDelay(0);
        return builder.build();
    }

    @Override
    protected void doStart() {
        // doStop sets the callback to null, so a restart needs a fresh one.
        if(callback == null){
            callback = new BluetoothLeScanCallback(this);
        }
        if (bleScanner == null) {
            bleScanner = adapter.getBluetoothLeScanner();
        }
        // Starts scanning.
        bleScanner.startScan(new ArrayList<ScanFilter>(), getScanSettings(), callback);
        // startScan returns nothing, so the flag is set unconditionally; a failure arrives later
        // through onScanFailed.
        isScanning = true;
        Timber.d("Ble scanner is scanning");
        //set to timeout the ble scan
        messenger.removeMessages(AdcGathererMessenger.Message.OnBluetoothScanTimeout.id);
        messenger.queueMessage(AdcGathererMessenger.Message.OnBluetoothScanTimeout.id, scanTimeout);
    }

    @Override
    protected void doStop() {
        messenger.removeMessages(AdcGathererMessenger.Message.OnBluetoothScanTimeout.id);
        // Discards device messages already queued but not yet handled, so no device is reported
        // after the stop.
        messenger.removeMessages(AdcGathererMessenger.Message.OnDeviceScanned.id);
        bleScanner.stopScan(callback);
        // Delivers any results the platform still holds to the callback before it is dropped.
        bleScanner.flushPendingScanResults(callback);
        // Dropped so the next doStart builds a new callback.
        callback = null;
        isScanning = false;
        Timber.d("Scanning for ble devices stopped");
    }

    private static class BluetoothLeScanCallback extends ScanCallback{
        private final WeakReference<AdcBluetoothLeScanner> scanner;

        private BluetoothLeScanCallback(AdcBluetoothLeScanner scanner) {
            super();
            this.scanner = new WeakReference<>(scanner);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Devices without a name are logged as warnings and not forwarded.
            if(!TextUtils.isEmpty(device.getName())) {
                Timber.d("New device found: %s(%s)", device.getName(), device.getAddress());
                // Results that arrive after the scanner has been collected are dropped.
                AdcBluetoothLeScanner scanner = this.scanner.get();
                if (scanner != null)
                    scanner.messenger.queueMessage(AdcGathererMessenger.Message.OnDeviceScanned.id, device);
            }else{
                Timber.w("New device found with empty name: %s", device.getAddress());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Timber.d("Scan failed with code %s", errorCode);
            AdcBluetoothLeScanner scanner = this.scanner.get();
            // A collected scanner means the failure is only logged.
            if (scanner != null)
                scanner.messenger.queueMessage(AdcGathererMessenger.Message.OnBluetoothScanFailed.id);
        }
    }
}
