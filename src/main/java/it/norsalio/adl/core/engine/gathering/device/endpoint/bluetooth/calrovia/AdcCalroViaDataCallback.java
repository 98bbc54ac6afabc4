/*
 * Bridges the CalroVia SDK's ReceiveDataCallback to the gatherer's messenger. The SDK calls in on
 * its own thread, and only two events are passed on. A connect-state change becomes
 * CalroViaOnDeviceConnectStateChange, which AdcCalroViaInterface turns into connected,
 * disconnected or retry messages. An A3 weight reading becomes CalroViaDoThrottleData. Both paths
 * remove the pending OnCommunicationTimeout before queueing, so an earlier timeout is replaced
 * rather than stacked.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia;

import com.calrovia.ble.ReceiveDataCallback;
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

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;

import timber.log.Timber;

/**
 * Receives the CalroVia SDK data callbacks and turns the few that matter into messages on the
 * interface messenger, so all handling happens on the messenger's thread and not on the SDK's.
 * Callbacks that only log have no effect on the gathering flow.
 */
class AdcCalroViaDataCallback extends ReceiveDataCallback {

    /**
     * Set once by the constructor and shared with AdcCalroViaInterface, whose handler receives
     * what is queued here, so every id used must be one that the interface or its superclasses
     * handle.
     */
    private final AdcGathererInterfaceMessenger messenger;

    AdcCalroViaDataCallback(AdcGathererInterfaceMessenger messenger) {
        this.messenger = messenger;

    }

    @Override
    public void onCallerServiceStateChange(String s, CallerServiceState callerServiceState) {
        super.onCallerServiceStateChange(s, callerServiceState);
        Timber.d("onCallerServiceStateChange called");
    }

    /**
     * The order is fixed: remove the pending OnCommunicationTimeout, queue the new state, then
     * re-arm the timeout with a 10 000 ms delay. Removing first stops an earlier, longer timeout,
     * such as the 60 s one armed by executeConnection, from firing after the state has arrived.
     * Re-arming means a stall after this event still ends the attempt.
     */
    @Override
    public void onDeviceConnectStateChange(DeviceConnectState deviceConnectState, String s) {
        super.onDeviceConnectStateChange(deviceConnectState, s);
        Timber.d("onDeviceConnectStateChange called");

        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.CalroViaOnDeviceConnectStateChange.id, deviceConnectState);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 1000 * 10L);
    }

    /**
     * Like the other log-only overrides, this leaves any pending OnCommunicationTimeout in place,
     * so these events do not count as progress toward keeping the attempt alive.
     */
    @Override
    public void onHistoryDataNotify(String s, DataSyncingState dataSyncingState, int i) {
        super.onHistoryDataNotify(s, dataSyncingState, i);
        Timber.d("onHistoryDataNotify called");
    }

    @Override
    public void onPedometerSportsModeNotify(String s, SportNotify sportNotify) {
        super.onPedometerSportsModeNotify(s, sportNotify);
        Timber.d("onPedometerSportsModeNotify called");
    }

    @Override
    public void onReceiveBloodGlucoseData(BloodGlucoseData bloodGlucoseData) {
        super.onReceiveBloodGlucoseData(bloodGlucoseData);
        Timber.d("onReceiveBloodGlucoseData called");
    }

    @Override
    public void onReceiveBloodPressureData(BloodPressureData bloodPressureData) {
        super.onReceiveBloodPressureData(bloodPressureData);
        Timber.d("onReceiveBloodPressureData called");
    }

    @Override
    public void onReceiveDeviceInfo(LsDeviceInfo lsDeviceInfo) {
        super.onReceiveDeviceInfo(lsDeviceInfo);
        Timber.d("onReceiveDeviceInfo called");
    }

    @Override
    public void onReceiveHeightData(HeightData heightData) {
        super.onReceiveHeightData(heightData);
        Timber.d("onReceiveHeightData called");
    }

    @Override
    public void onReceiveKitchenScaleData(KitchenScaleData kitchenScaleData) {
        super.onReceiveKitchenScaleData(kitchenScaleData);
        Timber.d("onReceiveKitchenScaleData called");
    }

    @Override
    public void onReceivePedometerData(PedometerData pedometerData) {
        super.onReceivePedometerData(pedometerData);
        Timber.d("onReceivePedometerData called");
    }

    @Override
    public void onReceivePedometerMeasureData(Object o, PacketProfile packetProfile, String s) {
        super.onReceivePedometerMeasureData(o, packetProfile, s);
        Timber.d("onReceivePedometerMeasureData called");
    }

    @Override
    public void onReceiveRealtimeMeasureData(String s, Object o) {
        super.onReceiveRealtimeMeasureData(s, o);
        Timber.d("onReceiveRealtimeMeasureData called");
    }

    @Override
    public void onReceiveUserInfo(WeightUserInfo weightUserInfo) {
        super.onReceiveUserInfo(weightUserInfo);
        Timber.d("onReceiveUserInfo called");
    }

    /**
     * An A3 reading is the data the gathering waits for. The pending timeout is removed and the
     * reading is queued as CalroViaDoThrottleData. Unlike the state-change path, no new timeout is
     * armed here.
     */
    @Override
    public void onReceiveWeightData_A3(WeightData_A3 weightData_a3) {
        super.onReceiveWeightData_A3(weightData_a3);
        Timber.d("onReceiveWeightData_A3 called");

        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.CalroViaDoThrottleData.id, weightData_a3);
    }

    /**
     * A2 weight readings are only logged and never reach the messenger, so a meter reporting only
     * this format yields no data message from this class.
     */
    @Override
    public void onReceiveWeightDta_A2(WeightData_A2 weightData_a2) {
        super.onReceiveWeightDta_A2(weightData_a2);
        Timber.d("onReceiveWeightDta_A2 called");
    }

    @Override
    public void onWeightScaleInfoUpdate(Object o, PacketProfile packetProfile, String s) {
        super.onWeightScaleInfoUpdate(o, packetProfile, s);
        Timber.d("onWeightScaleInfoUpdate called");
    }
}
