/*
 * Scans for BLE devices with BluetoothAdapter.startLeScan, for API levels below 21. Each result
 * goes to postOnScanResult. scanLeDevice(true) starts the scan and the checker only when no
 * checker exists. scanLeDevice(false) stops the scan and asks the checker to stop. Until its
 * MSG_STOP has been handled, a new start request is ignored.
 */
package com.velveria.pclinklibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.velveria.pclinklibrary.interfaces.BleUtilsListener;

public class BleUtilsLegacy extends BaseBleUtils{
    private BluetoothAdapter.LeScanCallback         mScanCallback;

    public BleUtilsLegacy(BluetoothAdapter ba, BleUtilsListener handler){
        super(ba, handler);

        mScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                postOnScanResult(device,rssi);
            }
        };
    }

    public void scanLeDevice(final boolean enable) {
        if(null!=mBluetoothAdapter){
            if(mBluetoothAdapter.isEnabled()){
                if (enable) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                        }
                    }, SCAN_PERIOD);
                    // A non-null checker means a scan is already running, so repeated enable calls
                    // do not start a second scan.
                    if(null==mCheckDevThread){
                        mBluetoothAdapter.startLeScan(mScanCallback);
                        mCheckDevThread = new checkDevThread();
                        mCheckDevHandler = new checkDevHandler();
                        mCheckDevThread.start();
                    }
                } else {
                    // Stops the platform scan at once. The thread stops on its own shortly
                    // afterwards.
                    mBluetoothAdapter.stopLeScan(mScanCallback);
                    if(null!=mCheckDevThread)
                        mCheckDevThread.stop1();
                }
            }
        }
    }
}
