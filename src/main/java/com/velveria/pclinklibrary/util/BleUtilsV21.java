/*
 * Scans for BLE devices with BluetoothLeScanner, for API 21 and later. Single and batched results
 * both go to postOnScanResult. Failures only reach the superclass callback. initScanner must run
 * first to get the scanner, low-latency settings and an empty filter list. scanLeDevice then
 * starts the scan and checker together only when no checker exists, and stops both on disable.
 */
package com.velveria.pclinklibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;

import com.velveria.pclinklibrary.interfaces.BleUtilsListener;

import java.util.ArrayList;
import java.util.List;

public class BleUtilsV21 extends BaseBleUtils{
    private BluetoothLeScanner mScanner;
    private ScanCallback mScanCallback;
    /**
     * Left empty by initScanner, so the scan is not narrowed to particular devices.
     */
    private List<ScanFilter> mFilters;
    private ScanSettings mSettings;

    public BleUtilsV21(BluetoothAdapter ba, BleUtilsListener handler){
        super(ba, handler);

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                postOnScanResult(result.getDevice(), result.getRssi());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                // Each entry in a batch is handled as a separate result, with the same one-second
                // throttle per device.
                for (ScanResult r : results) {
                    postOnScanResult(r.getDevice(), r.getRssi());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
    }

    public void initScanner(){
        // May be null when Bluetooth is off, in which case scanLeDevice does nothing.
        mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mFilters = new ArrayList<>();
    }

    public void scanLeDevice(final boolean enable) {
        if(null!=mBluetoothAdapter){
            if(mBluetoothAdapter.isEnabled()){
                // Does nothing until initScanner has supplied a scanner.
                if(null!=mScanner){
                    if (enable) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                            }
                        }, SCAN_PERIOD);
                        // As in the legacy scanner, a running checker means the scan is already
                        // active.
                        if(null==mCheckDevThread){
                            mScanner.startScan(mFilters, mSettings, mScanCallback);
                            mCheckDevThread = new checkDevThread();
                            mCheckDevHandler = new checkDevHandler();
                            mCheckDevThread.start();
                        }
                    } else {
                        // Stops delivery to mScanCallback, then asks the checker to stop.
                        mScanner.stopScan(mScanCallback);
                        if(null!=mCheckDevThread)
                            mCheckDevThread.stop1();
                    }
                }
            }
        }
    }
}
