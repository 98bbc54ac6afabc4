// Stand-in for the CalroVia BLE SDK's ReceiveDataCallback (com.calrovia.ble, not in the tree,
// served by no registry): what LsBleManager reports while connected to a measuring device.
// Subclasses override what they need; the stand-in scale only produces connection states and
// WeightData_A3.
package com.calrovia.ble;

import com.calrovia.ble.bean.BloodGlucoseData;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.SportNotify;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DataSyncingState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

public abstract class ReceiveDataCallback {

    public void onCallerServiceStateChange(String macAddress, CallerServiceState state) {
    }

    public void onDeviceConnectStateChange(DeviceConnectState state, String macAddress) {
    }

    public void onHistoryDataNotify(String macAddress, DataSyncingState state, int count) {
    }

    public void onPedometerSportsModeNotify(String macAddress, SportNotify sportNotify) {
    }

    public void onReceiveBloodGlucoseData(BloodGlucoseData data) {
    }

    public void onReceiveBloodPressureData(BloodPressureData data) {
    }

    public void onReceiveDeviceInfo(LsDeviceInfo lsDeviceInfo) {
    }

    public void onReceiveHeightData(HeightData data) {
    }

    public void onReceiveKitchenScaleData(KitchenScaleData data) {
    }

    public void onReceivePedometerData(PedometerData data) {
    }

    public void onReceivePedometerMeasureData(Object data, PacketProfile profile, String macAddress) {
    }

    public void onReceiveRealtimeMeasureData(String macAddress, Object data) {
    }

    public void onReceiveUserInfo(WeightUserInfo userInfo) {
    }

    public void onReceiveWeightData_A3(WeightData_A3 data) {
    }

    public void onReceiveWeightDta_A2(WeightData_A2 data) {
    }

    public void onWeightScaleInfoUpdate(Object data, PacketProfile profile, String macAddress) {
    }
}
