/*
 * Wraps one PedometerVF device with one method per device operation, each turning its arguments
 * into a command through a static PedometerVFCommand factory and handing it to the device's BLE
 * connection. Every method follows the same path: check pedometerVF.hasConnection(), write one
 * level-1 DebugLog line tagged with the device name and address, then call sendCommand with the
 * built command, the value 2 and a string tag. The synchronisation methods pass "0AF1" as that tag
 * and every other method passes "0AF6". No state is kept besides the device reference, and while
 * the device reports no connection each call does nothing.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import java.util.Date;

import prideno.fr.bleframework.command.PedometerVFCommand;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.data.MEDIA_RESOURCE;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBindInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRInterval;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFNotificationCenter;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSynchronisationConfig;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFTarget;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;

/**
 * Keeps no buffer or queue of its own: each method sends at most one command per call, and a call
 * made while disconnected is dropped, not held for later.
 */
public class PedometerVFCommandProvider {

    //===|   ATTRIBUTES   |===//

    public PedometerVF pedometerVF;

    //===|   CONSTRUCTORS   |===//
    public PedometerVFCommandProvider(PedometerVF pedometerVF){
        // The device must be non-null: nothing checks it here, and every method dereferences it
        // first, so a null would throw NullPointerException on the first call.
        this.pedometerVF = pedometerVF;
    }
    //==========|||==========//

    //===|   METHODS   |===//
    public void updateFirmware()
    {
        // Gate shared by every method: with no connection the call returns at once with no log
        // line and no exception, so a caller cannot tell a dropped command from a sent one.
        if (pedometerVF.hasConnection())
        {
            // Log prefix used throughout, in the form [PedometerVF:name](address) followed by the
            // action; name and address are fetched from getBleDevice() on every call.
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " update FW");
            // The value 2 and the tag go to sendCommand unchanged; "0AF6" is used here and by all
            // methods outside the synchronisation group, which uses "0AF1", so a new method should
            // take the tag of the group it joins.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.updateFirmwareCommand(), 2, "0AF6");
        }
    }
    /**
     * Like the other getters, it sends a request with no arguments and returns nothing, so any
     * answer from the device does not come back through this method.
     */
    public void getDeviceInfo()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get device information");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getDeviceInfoCommand(), 2, "0AF6");
        }
    }
    public void getSupportFunction()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get support function");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSupportFunctionCommand(), 2, "0AF6");
        }
    }
    public void getSystemClock()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get system clock");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSystemClockCommand(), 2, "0AF6");
        }
    }
    public void getMAC()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get MAC");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getMACCommand(), 2, "0AF6");
        }
    }
    public void getBatteryInfo()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get battery information");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getBatteryInfoCommand(), 2, "0AF6");
        }
    }
    public void getNotificationCenter()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get notification center");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getNotificationCenterCommand(), 2, "0AF6");
        }
    }
    /**
     * index goes unchanged to getAlarmCommand and into the log; no range check is done here, so
     * any int, negative included, reaches the command builder as is.
     */
    public void getAlarm(int index)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get alarm " + index);
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getAlarmCommand(index), 2, "0AF6");
        }
    }
    public void getTarget()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get target");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getTargetCommand(), 2, "0AF6");
        }
    }
    public void getUserProfile()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get user profile");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getUserProfileCommand(), 2, "0AF6");
        }
    }
    public void getMetric()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get metric");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getMetricCommand(), 2, "0AF6");
        }
    }
    public void getSedentaryAlarm()
    {
        if(pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get sedentary alarm");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSeDentaryAlarmCommand(), 2, "0AF6");
        }
    }
    public void getHRInterval()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get HR interval");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getHRIntervalCommand(), 2, "0AF6");
        }
    }
    public void getHRMode()
    {
        if(pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get HR mode");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getHRModeCommand(), 2, "0AF6");
        }
    }
    /**
     * The log reads time as milliseconds since the epoch through Date(long), so 0 is printed as
     * the start of 1970 in the default time zone; the same long goes unchanged to
     * setSystemClockCommand.
     */
    public void setSystemClock(long time)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set system clock " + new Date(time).toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setSystemClockCommand(time), 2, "0AF6");
        }
    }
    /**
     * While connected, alarm must be non-null: alarm.toString() runs in the log line before the
     * command is built, so a null throws NullPointerException and nothing is sent.
     */
    public void setAlarm(PedometerVFAlarm alarm)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set alarm " + alarm.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setAlarmCommand(alarm), 2, "0AF6");
        }
    }
    /**
     * Same rule as setAlarm: target.toString() runs before the command is built, so a null target
     * throws once a connection exists.
     */
    public void setTarget(PedometerVFTarget target)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set target " + target.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setTargetCommand(target), 2, "0AF6");
        }
    }
    /**
     * userProfile must be non-null when connected, for the same reason as the other setters; its
     * toString() output is what appears in the log.
     */
    public void setUserProfile(PedometerVFUserProfile userProfile)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set user profile " + userProfile.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setUserProfileCommand(userProfile), 2, "0AF6");
        }
    }
    /**
     * Same null rule; metric is logged through its toString() and then passed whole to
     * setMetricCommand.
     */
    public void setMetric(PedometerVFMetric metric)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set metric " + metric.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setMetricCommand(metric), 2, "0AF6");
        }
    }
    /**
     * Same null rule; the sedentary alarm object is passed whole to setSedentaryAlarmCommand.
     */
    public void setSedentaryAlarm(PedometerVFSedentaryAlarm sedentaryAlarm)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set sedentary alarm " + sedentaryAlarm.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setSedentaryAlarmCommand(sedentaryAlarm), 2, "0AF6");
        }
    }
    /**
     * anc must be non-null when connected, since anc.toString() is called for the log before
     * setNotificationCenterCommand builds the command.
     */
    public void setNotificationCenter(PedometerVFNotificationCenter anc)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set notification center " + anc.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setNotificationCenterCommand(anc), 2, "0AF6");
        }
    }
    /**
     * Both strings are joined into the log with +, where a null shows as the text null and does
     * not throw; the log prints name before number, but the builder takes number first, so the
     * argument order matters.
     */
    public void sendCallNotification(String senderNumber, String senderName)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " send call notification " + senderName + "/" + senderNumber);
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.sendCallNotificationCommand(senderNumber,senderName), 2, "0AF6");
        }
    }
    /**
     * media must be non-null when connected, because media.toString() runs in the log; the three
     * strings reach the log through + and reach the builder in the same order as the parameters.
     */
    public void sendMessageNotification(MEDIA_RESOURCE media, String sender, String numberSender, String messageTitle)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " send message notification " + messageTitle + "/" + sender + "/" + numberSender + " " + media.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.sendMessageNotificationCommand(media, sender, numberSender, messageTitle), 2, "0AF6");
        }
    }
    /**
     * Same null rule as the other setters; hrInterval is logged and then passed whole to
     * setHRIntervalCommand.
     */
    public void setHRInterval(PedometerVFHRInterval hrInterval)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set HR interval " + hrInterval.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setHRIntervalCommand(hrInterval), 2, "0AF6");
        }
    }
    /**
     * Same null rule; hrMode is logged through toString() and passed to setHRModeCommand.
     */
    public void setHRMode(PedometerVFHRMode hrMode)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName()+ "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set HR mode " + hrMode.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setHRModeCommand(hrMode), 2, "0AF6");
        }
    }
    /**
     * bindInfo must be non-null when connected, since bindInfo.toString() is evaluated for the log
     * first.
     */
    public void bind(PedometerVFBindInfo bindInfo)
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " bind " + bindInfo.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.bindCommand(bindInfo), 2, "0AF6");
        }
    }
    /**
     * Takes no arguments; the class keeps no record of a binding, so unbind is sent whether or not
     * bind was called before.
     */
    public void unbind()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " unbind");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.unbindCommand(), 2, "0AF6");
        }
    }
    /**
     * Sends the command and keeps no flag, so repeated open or close calls each send their own
     * command.
     */
    public void openANCS()
    {
        if (pedometerVF.hasConnection()) {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " open ANCS");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.openANCSCommand(), 2, "0AF6");
        }
    }
    /**
     * Independent of openANCS: no check is made that an open was sent first.
     */
    public void closeANCS()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " close ANCS");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.closeANCSCommand(), 2, "0AF6");
        }
    }
    /**
     * First method of the group sent with the "0AF1" tag; nothing here records that
     * synchronisation has started, so the synchronize methods and the end call can be made in any
     * order.
     */
    public void setStartSynchronisation(PedometerVFSynchronisationConfig syncConfig)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " start synchronisation " + syncConfig.toString());
            // Tag "0AF1" here and in every synchronisation method below, in place of the "0AF6"
            // used elsewhere.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setStartSynchronisationCommand(syncConfig), 2, "0AF1");
        }
    }
    /**
     * syncConfig must be non-null when connected, as its toString() runs in the log; this sends
     * with the same "0AF1" tag as the start call.
     */
    public void setEndSynchronisatio(PedometerVFSynchronisationConfig syncConfig)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " end synchronisation " + syncConfig.toString());
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setEndSynchronisationCommand(syncConfig), 2, "0AF1");

        }
    }
    /**
     * number is a Java byte, so only -128 to 127 fit, and an int cast to it wraps, e.g. 200
     * becomes -56; number and sportMode go unchanged to the builder and, unlike setter arguments,
     * are not logged.
     */
    public void synchronizeTodayActivityData(byte number, int sportMode)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " synchronize today activity data");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeTodayActivityDataCommand(number, sportMode), 2, "0AF1");
        }
    }
    /**
     * Same shape as the activity call: a byte count and an int mode, passed unchanged and not
     * logged, sent with the "0AF1" tag.
     */
    public void synchronizeTodaySleepData(byte number, int sleepMode)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " synchronize today sleep data");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeTodaySleepDataCommand(number, sleepMode), 2, "0AF1");
        }
    }
    /**
     * Same shape again, for heart rate data; hrMode is an int here, not the PedometerVFHRMode
     * object taken by setHRMode.
     */
    public void synchronizeTodayHRData(byte number, int hrMode)
    {
        if(pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " synchronize today HR data");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeTodayHRDataCommand(number, hrMode), 2, "0AF1");
        }
    }
    /**
     * numberOfDay is a byte, so the same -128 to 127 range and wrapping on cast apply; neither
     * argument is checked or logged.
     */
    public void synchronizeHistoryActivityData(byte numberOfDay, int sportMode)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " synchronize history activity data");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeHistoryActivityDataCommand(numberOfDay, sportMode), 2, "0AF1");
        }
    }
    /**
     * Same byte range and unchecked arguments as the other history calls, sent with the "0AF1"
     * tag.
     */
    public void synchronizeHistorySleepData(byte numberOfDay, int sleepMode)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " synchronize history sleep data");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeHistorySleepDataCommand(numberOfDay, sleepMode), 2, "0AF1");
        }
    }
    /**
     * Same rules as the other history calls; hrMode is a plain int passed unchanged.
     */
    public void synchronizeHistoryHRData(byte numberOfDay, int hrMode)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " synchronize history HR data");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeHistoryHRDataCommand(numberOfDay, hrMode), 2, "0AF1");
        }
    }
    /**
     * Despite dealing with live data, this uses the "0AF6" tag of the general commands, not the
     * "0AF1" of the synchronisation group.
     */
    public void startRealTimeMode()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " start real time mode");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.startRealTimeModeCommand(), 2, "0AF6");
        }
    }

    /**
     * No arguments; like the other getters it returns nothing, and the result is not available
     * through this class.
     */
    public void getSerialNumber()
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " get serial number");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSerialNumberCommand(), 2, "0AF6");
        }
    }
    /**
     * active is logged as true or false and passed unchanged; false still sends a command, so it
     * is not a no-op.
     */
    public void setPhoneAntiLostCommand(boolean active)
    {
        if(pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set phone anti lost " + active);
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setPhoneAntiLostCommand(active), 2, "0AF6");
        }
    }
    /**
     * The builder called is PedometerVFCommand.reset(), named without the Command suffix most
     * factories here use; same gate, log and "0AF6" tag as the rest.
     */
    public void reset(){
        if(pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " reset");
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.reset(), 2, "0AF6");
        }
    }
    /**
     * secondsBetweenTwoSend is passed as a long with no bounds check and logged after the word
     * delay; the command is sent even when active is false.
     */
    public void setWristSensor(boolean active, long secondsBetweenTwoSend){
        if(pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set wrist sensor " + active + " delay " + secondsBetweenTwoSend);
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setWristSensorCommand(active, secondsBetweenTwoSend), 2, "0AF6");
        }
    }
    /**
     * active is passed unchanged, and a false value sends its own command as well.
     */
    public void setFindPhoneCommand(boolean active)
    {
        if (pedometerVF.hasConnection())
        {
            DebugLog.log(this, 1, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ")" + " set find phone " + active);
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setFindPhoneCommand(active), 2, "0AF6");
        }
    }
    //==========|||==========//
}
