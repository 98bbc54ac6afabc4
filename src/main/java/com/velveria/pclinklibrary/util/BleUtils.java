/*
 * Picks a BLE scanner by API level and forwards each call to it. API 21 and up uses BleUtilsV21,
 * and API 18 to 20 uses BleUtilsLegacy. Every method tests with instanceof BleUtilsV21 and
 * otherwise casts to BleUtilsLegacy. Below API 18 mUtils stays null.
 */
package com.velveria.pclinklibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.velveria.pclinklibrary.interfaces.BleUtilsListener;

import java.util.List;

public class BleUtils {
    /**
     * Holds either a BleUtilsV21 or a BleUtilsLegacy, typed as Object so that neither class is
     * referenced directly in the field's type.
     */
    private Object mUtils;

    public BleUtils(BluetoothAdapter ba, BleUtilsListener handler){
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
                mUtils = new BleUtilsV21(ba, handler);
            }else{
                mUtils = new BleUtilsLegacy(ba, handler);
            }
        }
    }

    /**
     * Only the V21 path needs this step, and it must run before scanLeDevice there, since that
     * scanner ignores calls while it has no scanner.
     */
    public void initScanner(){
        if(mUtils instanceof BleUtilsV21){
            ((BleUtilsV21) mUtils).initScanner();
        }
    }

    public void scanLeDevice(boolean enable){
        if(mUtils instanceof BleUtilsV21){
            ((BleUtilsV21) mUtils).scanLeDevice(enable);
        }else{
            ((BleUtilsLegacy) mUtils).scanLeDevice(enable);
        }
    }

    /**
     * Both implementations inherit the same address lookup from BaseBleUtils, so the branch only
     * picks the instance.
     */
    public int indexOfDevices(List<BluetoothDevice> list, BluetoothDevice device){
        int result = -1;

        if(mUtils instanceof BleUtilsV21){
            result =  ((BleUtilsV21) mUtils).indexOfDevices(list, device);
        }else{
            result =  ((BleUtilsLegacy) mUtils).indexOfDevices(list, device);
        }

        return result;
    }

    public int indexOfPaired(List<BluetoothDevice> list, BluetoothDevice device){
        int result = -1;

        if(mUtils instanceof BleUtilsV21){
            result =  ((BleUtilsV21) mUtils).indexOfPaired(list, device);
        }else{
            result =  ((BleUtilsLegacy) mUtils).indexOfPaired(list, device);
        }

        return result;
    }

    public void addPairedDevice(BluetoothDevice device){
        if(mUtils instanceof BleUtilsV21){
            ((BleUtilsV21) mUtils).addPairedDevice(device);
        }else{
            ((BleUtilsLegacy) mUtils).addPairedDevice(device);
        }
    }

    public void removePairedDevice(BluetoothDevice device){
        if(mUtils instanceof BleUtilsV21){
            ((BleUtilsV21) mUtils).removePairedDevice(device);
        }else{
            ((BleUtilsLegacy) mUtils).removePairedDevice(device);
        }
    }

    public void removeAllPairedDevice(){
        if(mUtils instanceof BleUtilsV21){
            ((BleUtilsV21) mUtils).removeAllPairedDevice();
        }else{
            ((BleUtilsLegacy) mUtils).removeAllPairedDevice();
        }
    }
}
