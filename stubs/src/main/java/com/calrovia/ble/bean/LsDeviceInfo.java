// Stand-in for the CalroVia BLE SDK's LsDeviceInfo (com.calrovia.ble, not in the tree, served by
// no registry): a device found by a search, as the app hands it back to the manager.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.DeviceType;

public class LsDeviceInfo {

    private final String macAddress;
    private final String deviceName;
    private final DeviceType deviceType;
    private boolean supportedBinding;

    public LsDeviceInfo(String macAddress, String deviceName, DeviceType deviceType) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setSupportedBinding(boolean supportedBinding) {
        this.supportedBinding = supportedBinding;
    }

    @Override
    public String toString() {
        return "LsDeviceInfo{" + macAddress + ", " + deviceName + ", " + deviceType
                + ", binding=" + supportedBinding + "}";
    }
}
