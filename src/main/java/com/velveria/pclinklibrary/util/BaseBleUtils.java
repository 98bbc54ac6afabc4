/*
 * Tracks nearby BLE devices for the scanning subclasses and reports them to a BleUtilsListener.
 * Each scan result goes through postOnScanResult, which adds or refreshes an entry in mScanDevices
 * and calls onScanned, skipping devices in the paired list. A checkDevThread wakes every second
 * and posts MSG_LOST for each entry not seen for three seconds. checkDevHandler then removes that
 * entry and calls onLost. Both sides pause the checker while they change the list. Subclasses must
 * create mCheckDevThread and mCheckDevHandler before results arrive, and stop1 eventually leads
 * MSG_STOP to clear them both.
 */
package com.velveria.pclinklibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.velveria.pclinklibrary.interfaces.BleUtilsListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseBleUtils{
    /**
     * Milliseconds; subclasses use it as the postDelayed delay when a scan starts.
     */
    protected static final long SCAN_PERIOD = 10000;
    private final int MSG_LOST = 0;
    private final int MSG_STOP = 1;
    private final String BUNDLE_DEV_ADDRESS = "BUNDLE_DEV_ADDRESS";

    protected BluetoothAdapter                      mBluetoothAdapter;
    private BleUtilsListener mHandler;

    private List<BluetoothDevice>                       mPairedDevices;
    private List<scanDevice>                                mScanDevices;

    /**
     * Background checker. Its pause flag, guarded by mPauseLock, lets list writers hold it off.
     * The flag is only seen at the start of the checker's next pass.
     */
    protected class checkDevThread extends Thread{
        private boolean stop;
        private boolean mPaused;
        private Object mPauseLock = new Object();

        public checkDevThread(){

        }

        public void onPause(){
            synchronized (mPauseLock) {
                mPaused = true;
            }
        }

        public void onResume() {
            synchronized (mPauseLock) {
                mPaused = false;
                mPauseLock.notifyAll();
            }
        }

        /**
         * Wakes a paused thread so its loop can see stop and exit.
         */
        public void stop1(){
            stop = true;
            if(mPaused){
                onResume();
            }
        }

        @Override
        public void run() {
            super.run();

            while(!stop){
                try {
                    Thread.sleep(1000);
                    // Holding the lock during the scan pass means onResume's notifyAll cannot
                    // arrive until this pass has ended.
                    synchronized (mPauseLock) {
                        while (mPaused) {
                            mPauseLock.wait();
                        }

                        // Report devices not seen for at least 3 seconds as lost
                        Calendar cal = Calendar.getInstance();
                        for(int i=0;i<mScanDevices.size();i++){
                            scanDevice d = mScanDevices.get(i);
                            // Example: last seen at 10.0 s and now 13.2 s gives 3, so the device
                            // is reported. The processing flag stops the same device being posted
                            // again before the handler removes it.
                            if(calculateDefferenceInSeconds(cal.getTimeInMillis(), d.date.getTime())>=3&&!d.processing){
                                d.processing = true;
                                mScanDevices.set(i,d);

                                Message msg = new Message();
                                msg.what = MSG_LOST;

                                Bundle data = new Bundle();
                                data.putString(BUNDLE_DEV_ADDRESS, d.device.getAddress());
                                msg.setData(data);
                                mCheckDevHandler.sendMessage(msg);

                            }
                        }
                    }
                }
                catch (InterruptedException e) {
                }
            }

            // After the loop ends, this asks the handler to clear both references on its own
            // thread, which lets a later scanLeDevice(true) start a new checker.
            Message msg = new Message();
            msg.what = MSG_STOP;
            mCheckDevHandler.sendMessage(msg);
        }
    }

    protected checkDevThread mCheckDevThread;
    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that called scanLeDevice.
     */
    protected class checkDevHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_LOST:

                    mCheckDevThread.onPause();

                    Bundle data =  msg.getData();
                    String devAddress = data.getString(BUNDLE_DEV_ADDRESS);
                    if(!TextUtils.isEmpty(devAddress)){
                        // Looks the device up again by address, because the list may have changed
                        // since the message was posted.
                        int idx = indexOfBluetoothDevices(mScanDevices, devAddress);
                        if(-1!=idx){

                            if(idx<mScanDevices.size()){
                                BluetoothDevice dev = mScanDevices.get(idx).device;

                                mScanDevices.remove(idx);
                                mHandler.onLost(dev);
                            }
                        }
                    }
                    mCheckDevThread.onResume();
                    break;
                case MSG_STOP:
                    mCheckDevThread = null;
                    mCheckDevHandler = null;
                    break;

            }
        }
    }

    protected checkDevHandler mCheckDevHandler;

    protected void postOnScanResult(BluetoothDevice device, int rssi){
        if(null!=device&&!TextUtils.isEmpty(device.getAddress())){

            mCheckDevThread.onPause();

            // A paired device is dropped from tracking and never reported as scanned or lost.
            if (indexOfDevices(mPairedDevices, device) != -1) {
                int idx = indexOfBluetoothDevices(mScanDevices, device);
                if (idx != -1) {
                    mScanDevices.remove(idx);
                }
                mCheckDevThread.onResume();
                return;
            }
            Calendar cal = Calendar.getInstance();
            int i =indexOfBluetoothDevices(mScanDevices,device);
            if(-1 ==i){
                scanDevice d = new scanDevice();
                d.device = device;
                d.date = cal.getTime();
                d.processing = false;

                mScanDevices.add(d);

                mHandler.onScanned(device,rssi);
            }else{
                scanDevice d = mScanDevices.get(i);
                long diff = calculateDefferenceInSeconds(cal.getTimeInMillis(),d.date.getTime());
                // Repeats within one second neither refresh the timestamp nor call onScanned.
                // Example: seen at 5.0 s, a result at 5.8 s gives 0 and is ignored, while one at
                // 6.1 s gives 1 and refreshes the entry.
                if(diff<1){
                    mCheckDevThread.onResume();
                    return;
                }
                d.date = cal.getTime();
                // Clearing the flag lets the checker flag this device again once it goes quiet.
                d.processing = false;

                mScanDevices.set(i, d);

                mHandler.onScanned(device,rssi);
            }

            mCheckDevThread.onResume();
        }
    }

    /**
     * Both lists start empty, and the checker and handler stay null until a subclass starts a
     * scan.
     */
    public BaseBleUtils(BluetoothAdapter ba, BleUtilsListener handler){
        mBluetoothAdapter = ba;
        mHandler = handler;

        mPairedDevices = new ArrayList<BluetoothDevice>();
        mScanDevices = new ArrayList<scanDevice>();
    }

    /**
     * Returns the index of the first device whose address matches, or -1.
     */
    public int indexOfDevices(List<BluetoothDevice> list, BluetoothDevice device) {
        int result = -1;

        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice dev = list.get(i);
            if (dev.getAddress().equals(device.getAddress())) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Same address comparison as indexOfDevices.
     */
    public int indexOfPaired(List<BluetoothDevice> list, BluetoothDevice device) {
        int result = -1;
        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice dev = list.get(i);
            if (dev.getAddress().equals(device.getAddress())) {
                result = i;
                break;
            }
        }

        return result;
    }

    private int indexOfBluetoothDevices(List<scanDevice> list, BluetoothDevice device) {
        int result = -1;

        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice dev = list.get(i).device;
            if (dev.getAddress().equals(device.getAddress())) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Address-string form, used by the handler, which receives only the address in the message
     * Bundle.
     */
    private int indexOfBluetoothDevices(List<scanDevice> list, String address) {
        int result = -1;

        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice dev = list.get(i).device;
            if (dev.getAddress().equals(address)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Absolute difference in whole seconds, truncated: 2999 ms gives 2.
     */
    private long calculateDefferenceInSeconds(long mDateOne, long mDateTwo){
        long mRet = 0;

        mRet = Math.abs(mDateTwo - mDateOne)/1000;

        return mRet;
    }

    public void addPairedDevice(BluetoothDevice device){
        // The contains check keeps duplicates out of the paired list.
        if(!mPairedDevices.contains(device))
            mPairedDevices.add(device);
    }

    public void removePairedDevice(BluetoothDevice device){
        if(mPairedDevices.contains(device))
            mPairedDevices.remove(device);
    }

    public void removeAllPairedDevice(){
        mPairedDevices.clear();
    }

    /**
     * One tracked device with its last-seen time; processing marks a lost report that is still
     * pending.
     */
    public class scanDevice{
        public BluetoothDevice device;
        public Date date;
        public boolean processing;
    }
}
