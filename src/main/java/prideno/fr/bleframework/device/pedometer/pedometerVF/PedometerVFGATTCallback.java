/*
 * Declares the listener through which a pedometer connection reports results. Every method has an
 * empty body, so a subclass overrides only the events it cares about and the rest do nothing.
 * Requests that change a setting come back as a boolean outcome, while reads come back as a data
 * object. Activity, sleep and heart-rate data each have three hooks: one for today's data, one for
 * history records, and one for the end of the history synchronisation.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBatteryInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFDeviceInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRInterval;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFNotificationCenter;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFRealTimeData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSupportFunction;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFTarget;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;

/**
 * The class is abstract even though no method is abstract, so it cannot be instantiated directly,
 * but an anonymous subclass that overrides a single hook still compiles.
 */
public abstract class PedometerVFGATTCallback {
    public void onGetDeviceInfo(PedometerVFDeviceInfo pedometerVFDeviceInfo) {}
    public void onGetBatteryInfo(PedometerVFBatteryInfo pedometerVFBatteryInfo) {}
    /**
     * The onSet... hooks carry only a boolean outcome and no value. To confirm what the device now
     * holds, read it back through the matching onGet... hook.
     */
    public void onSetSystemClock(boolean success) {}
    public void onGetSystemClock(long time) {}
    public void onBindDevice(boolean success) {}
    public void onUnbindDevice(boolean success) {}
    public void onGetMAC(String MAC) {}
    public void onGetSerialNumber(String SN) {}
    /**
     * These two take no arguments, like onSetPhoneAntiLost below. The call itself is the whole
     * signal.
     */
    public void onSetFindPhone() {}
    public void onRequireFindPhone() {}
    public void onGetSupportFunction(PedometerVFSupportFunction pedometerVFSupportFunction) {}
    /**
     * hasData comes with every today and history hook, for activity, sleep and heart rate alike.
     * Check it before using the contents of the data object passed alongside it.
     */
    public void onGetTodayActivityData(PedometerSportData pedometerSportData, boolean hasData) {}
    /**
     * Reports only the outcome of ending activity history synchronisation. The records themselves
     * arrive through onGetHistoryActivityData, each with its own hasData flag.
     */
    public void onSetSynchronisationActivityHistoryEnd(boolean success) {}
    public void onGetHistoryActivityData(PedometerSportData pedometerSportData, boolean hasData) {}
    public void onGetTodaySleepData(PedometerSleepData pedometerSleepData, boolean hasData) {}
    public void onSetSynchronisationSleepHistoryEnd(boolean success) {}
    public void onGetHistorySleepData(PedometerSleepData pedometerSleepData, boolean hasData) {}
    public void onGetTodayHRData(PedometerVFHRData pedometerVFHRData, boolean hasData) {}
    public void onSetSynchronisationHRHistoryEnd(boolean success) {}
    public void onGetHistoryHRData(PedometerVFHRData pedometerVFHRData, boolean hasData) {}
    public void onSetPhoneAntiLost() {}
    public void onSetHRMode(boolean success) {}
    public void onGetHRMode(PedometerVFHRMode pedometerVFHRMode) {}
    public void onSetHRInterval(boolean success) {}
    public void onGetHRInterval(PedometerVFHRInterval pedometerVFHRInterval) {}
    public void onGetRealTimeData(PedometerVFRealTimeData pedometerVFRealTimeData) {}
    public void onSetTarget(boolean success) {}
    public void onGetTarget(PedometerVFTarget pedometerVFTarget) {}
    public void onSetProfile(boolean success) {}
    public void onGetUserProfile(PedometerVFUserProfile pedometerVFUserProfile) {}
    public void onSetMetric(boolean success) {}
    public void onGetMetric(PedometerVFMetric pedometerVFMetric) {}
    public void onSetAlarm(boolean success) {}
    public void onGetAlarm(PedometerVFAlarm pedometerVFAlarm) {}
    public void onSetSedentaryAlarm(boolean success) {}
    public void onGetSedentaryAlarm(PedometerVFSedentaryAlarm pedometerVFSedentaryAlarm) {}
    public void onSetWristSensor(boolean success) {}
    public void onGetNotificationCenter(PedometerVFNotificationCenter pedometerVFNotificationCenter) {}
}
