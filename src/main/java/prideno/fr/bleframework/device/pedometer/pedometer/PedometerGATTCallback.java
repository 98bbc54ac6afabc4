/*
 * Defines the result hooks a pedometer client can receive: one for each get or set operation, plus
 * real-time, battery and daily-info reports. Every method has an empty body, so a subclass
 * overrides only the events it needs and any other event is ignored. Each hook takes a status flag
 * first. For get operations, the decoded payload follows the flag.
 */
package prideno.fr.bleframework.device.pedometer.pedometer;

import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAchievement;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailyInfo;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailySegment;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData;

/**
 * No method is abstract, so an anonymous subclass with a single override is enough to use this
 * class.
 */
public abstract class PedometerGATTCallback {
    public void onGetTime(boolean status, long time) {}
    public void onSetTime(boolean status) {}
    public void onGetProfile(boolean status, PedometerProfileData profileData) {}
    public void onSetProfile(boolean status) {}
    public void onGetDailyData(boolean status, PedometerSportData sportData, PedometerSleepData sleepData) {}
    /**
     * Unlike most hooks, the real-time reading comes as six separate values instead of one data
     * object. Overrides must keep the argument order status, step, calories, kilometres, miles,
     * diff.
     */
    public void onGetPedometerRealTimeInfo(boolean status, long step, long calories, long kilometres, long miles, long diff) {}
    public void onGetGoal(boolean status, int goal) {}
    public void onSetGoal(boolean status) {}
    public void onGetRisingAlarm(boolean status, PedometerAlarm alarm) {}
    public void onSetRisingAlarm(boolean status) {}
    public void onGetSleepingAlarm(boolean status, PedometerAlarm alarm) {}
    public void onSetSleepingAlarm(boolean status) {}
    public void onGetEatingAlarm(boolean status, PedometerAlarm alarm) {}
    public void onSetEatingAlarm(boolean status) {}
    public void onGetSportAlarm(boolean status, PedometerAlarm alarm) {}
    public void onSetSportAlarm(boolean status) {}
    public void onGetDrinkingAlarm(boolean status, PedometerAlarm alarm) {}
    public void onSetDrinkingAlarm(boolean status) {}
    public void onGetAchievement(boolean status, PedometerAchievement achievement) {}
    /**
     * The activity distribution is a boxed Boolean array, so each element can be null as well as
     * true or false.
     */
    public void onGetActivityDistribution(boolean status, Boolean[] activityDistribution) {}
    public void onGetDailySegment(boolean status, PedometerDailySegment segment) {}
    public void onStopRealTimeMode(boolean status) {}
    public void onGetBatteryLevel(boolean status, int level) {}
    public void onGetDailyInfo(boolean status, PedometerDailyInfo dailyInfo) {}
}
