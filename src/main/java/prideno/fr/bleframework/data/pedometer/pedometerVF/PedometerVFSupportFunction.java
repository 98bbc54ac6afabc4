/*
 * Records which features the watch reports supporting, as one boolean per feature plus an alarm
 * count. Each getter is named isSupportX, while its setter drops the prefix, so isSupportPSG pairs
 * with setPSG. The object holds no logic of its own. Every flag is false and the count is 0 until
 * something sets them, so an object that was never filled reports no support for anything.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * Utilisé pour la montre pedometerVF
 */

public class PedometerVFSupportFunction {


    /**
     * Measurement and data capabilities. Each one has an isSupport getter and a plain setter
     * further down.
     */
    private boolean pedometer;
    private boolean PSG;
    private boolean singleMovement;
    private boolean realTimeData;
    private boolean update;
    private boolean HR;
    private boolean notificationCenter;
    /** Alarm Functions **/
    private  int alarmCount;
    /**
     * One flag per alarm type. Custom is kept as its own flag, separate from the fixed types.
     */
    private boolean getUpAlarm;
    private boolean sleepAlarm;
    private boolean workoutAlarm;
    private boolean medicineAlarm;
    private boolean appointmentAlarm;
    private boolean partyAlarm;
    private boolean meetingAlarm;
    private boolean customAlarm;


    /**
     * Remote-control capabilities come first, followed by the reminder, locating and mode
     * capabilities.
     */
    private boolean cameraControl;
    private boolean musicControl;
    /**
     * Call reminders use three flags, the general one plus contact and number variants. Each is
     * set on its own; nothing here makes the variants depend on the general flag.
     */
    private boolean callReminder;
    private boolean callContactReminder;
    private boolean callNumberReminder;
    private boolean messageReminder;
    private boolean emailReminder;
    private boolean QQReminder;
    private boolean weChatReminder;
    private boolean sinaWeiBoReminder;
    private boolean facebookReminder;
    private boolean twitterReminder;
    private boolean otherReminder;
    private boolean sedentaryReminder;
    private boolean antiLostReminder;
    private boolean oneClicCall;
    private boolean findPhone;
    private boolean findPedometer;
    private boolean oneClicResetting;
    private boolean wristSense;
    private boolean restingHeartRate;
    private boolean noDisturbMode;
    private boolean displayMode;
    private boolean heartRateMonitoringControl;
    /**
     * Message reminders also have variants, for contact, number and content, and each is separate
     * from messageReminder.
     */
    private boolean messageContactReminder;
    private boolean messageNumberReminder;
    private boolean messageContentReminder;


    /**
     * Getters read the field directly. A true result only means the matching setter was last
     * called with true.
     */
    public boolean isSupportPedometer() {return pedometer;}
    public void setPedometer(boolean pedometer) {this.pedometer = pedometer;}

    public boolean isSupportPSG() {return PSG;}
    public void setPSG(boolean PSG) {this.PSG = PSG;}

    public boolean isSupportSingleMovement() {return singleMovement;}
    public void setSingleMovement(boolean singleMovement) {this.singleMovement = singleMovement;}

    public boolean isSupportRealTimeData() {return realTimeData;}
    public void setRealTimeData(boolean realTimeData) {this.realTimeData = realTimeData;}

    public boolean isSupportUpdate() {return update;}
    public void setUpdate(boolean update) {this.update = update;}

    public boolean isSupportHR() {return HR;}
    public void setHR(boolean HR) {this.HR = HR;}

    public boolean isSupportNotificationCenter() {return notificationCenter;}
    public void setNotificationCenter(boolean notificationCenter) {this.notificationCenter = notificationCenter;}

    /**
     * Returned as stored, so it is 0 both when never set and when explicitly set to 0. The two
     * cases cannot be told apart here.
     */
    public int getAlarmCount() {return alarmCount;}
    /**
     * Any int is accepted, including negative values. Nothing ties this count to how many of the
     * alarm-type flags are true.
     */
    public void setAlarmCount(int alarmCount) {this.alarmCount = alarmCount;}

    /**
     * The alarm-type getters start here. Each reflects only its own flag and is independent of the
     * alarm count.
     */
    public boolean isSupportGetUpAlarm() {return getUpAlarm; }
    public void setGetUpAlarm(boolean getUpAlarm) {this.getUpAlarm = getUpAlarm;}

    public boolean isSupportSleepAlarm() {return sleepAlarm; }
    public void setSleepAlarm(boolean sleepAlarm) {this.sleepAlarm = sleepAlarm;}

    public boolean isSupportWorkoutAlarm() {return workoutAlarm;}
    public void setWorkoutAlarm(boolean workoutAlarm) {this.workoutAlarm = workoutAlarm;}

    public boolean isSupportMedicineAlarm() {return medicineAlarm;}
    public void setMedicineAlarm(boolean medicineAlarm) {this.medicineAlarm = medicineAlarm;}

    public boolean isSupportAppointmentAlarm() {return appointmentAlarm;}
    public void setAppointmentAlarm(boolean appointmentAlarm) {this.appointmentAlarm = appointmentAlarm;}

    public boolean isSupportPartyAlarm() {return partyAlarm;}
    public void setPartyAlarm(boolean partyAlarm) {this.partyAlarm = partyAlarm;}

    public boolean isSupportMeetingAlarm() {return meetingAlarm;}
    public void setMeetingAlarm(boolean meetingAlarm) {this.meetingAlarm = meetingAlarm;}

    public boolean isSupportCustomAlarm() {return customAlarm;}
    public void setCustomAlarm(boolean customAlarm) {this.customAlarm = customAlarm;}


    /**
     * The control getters follow the same pattern. The stored boolean is the only source of the
     * answer.
     */
    public boolean isSupportCameraControl() {return cameraControl;}
    public void setCameraControl(boolean cameraControl) {this.cameraControl = cameraControl;}

    public boolean isSupportMusicControl() {return musicControl;}
    public void setMusicControl(boolean musicControl) {this.musicControl = musicControl;}

    /**
     * Reading only this flag ignores the contact and number variants. Check those separately when
     * the distinction matters.
     */
    public boolean isSupportCallReminder() {return callReminder;}
    public void setCallReminder(boolean callReminder) {this.callReminder = callReminder;}

    public boolean isSupportCallContactReminder() {return callContactReminder;}
    public void setCallContactReminder(boolean callContactReminder) {this.callContactReminder = callContactReminder;}

    public boolean isSupportCallNumberReminder() {return callNumberReminder;}
    public void setCallNumberReminder(boolean callNumberReminder) {this.callNumberReminder = callNumberReminder;}

    /**
     * General message support. The finer message variants have their own accessors near the end of
     * the class.
     */
    public boolean isSupportMessageReminder() {return messageReminder;}
    public void setMessageReminder(boolean messageReminder) {this.messageReminder = messageReminder;}

    public boolean isSupportEmailReminder() {return emailReminder;}
    public void setEmailReminder(boolean emailReminder) {this.emailReminder = emailReminder;}

    public boolean isSupportQQReminder() {return QQReminder;}
    public void setQQReminder(boolean QQReminder) {this.QQReminder = QQReminder;}

    public boolean isSupportWeChatReminder() {return weChatReminder;}
    public void setWeChatReminder(boolean weChatReminder) {this.weChatReminder = weChatReminder;}

    public boolean isSupportSinaWeiBoReminder() {return sinaWeiBoReminder;}
    public void setSinaWeiBoReminder(boolean sinaWeiBoReminder) {this.sinaWeiBoReminder = sinaWeiBoReminder;}

    public boolean isSupportFacebookReminder() {return facebookReminder;}
    public void setFacebookReminder(boolean facebookReminder) {this.facebookReminder = facebookReminder;}

    public boolean isSupportTwitterReminder() {return twitterReminder;}
    public void setTwitterReminder(boolean twitterReminder) {this.twitterReminder = twitterReminder;}

    /**
     * Stored independently of the named app reminders. Setting it true does not set any of them.
     */
    public boolean isSupportOtherReminder() {return otherReminder;}
    public void setOtherReminder(boolean otherReminder) {this.otherReminder = otherReminder;}

    public boolean isSupportSedentaryReminder() {return sedentaryReminder;}
    public void setSedentaryReminder(boolean sedentaryReminder) {this.sedentaryReminder = sedentaryReminder;}

    public boolean isSupportAntiLostReminder() {return antiLostReminder;}
    public void setAntiLostReminder(boolean antiLostReminder) {this.antiLostReminder = antiLostReminder;}

    public boolean isSupportOneClicCall() {return oneClicCall;}
    public void setOneClicCall(boolean oneClicCall) {this.oneClicCall = oneClicCall;}

    public boolean isSupportFindPhone() {return findPhone;}
    public void setFindPhone(boolean findPhone) {this.findPhone = findPhone;}

    public boolean isSupportFindPedometer() {return findPedometer;}
    public void setFindPedometer(boolean findPedometer) {this.findPedometer = findPedometer;}

    public boolean isSupportOneClicResetting() {return oneClicResetting;}
    public void setOneClicResetting(boolean oneClicResetting) {this.oneClicResetting = oneClicResetting;}

    public boolean isSupportWristSense() {return wristSense;}
    public void setWristSense(boolean wristSense) {this.wristSense = wristSense;}

    /**
     * Heart-rate related capabilities are split across this flag, the HR flag and
     * heartRateMonitoringControl. Each is set separately.
     */
    public boolean isSupportRestingHeartRate() {return restingHeartRate;}
    public void setRestingHeartRate(boolean restingHeartRate) {this.restingHeartRate = restingHeartRate;}

    public boolean isSupportNoDisturbMode() {return noDisturbMode;}
    public void setNoDisturbMode(boolean noDisturbMode) {this.noDisturbMode = noDisturbMode;}

    public boolean isSupportDisplayMode() {return displayMode;}
    public void setDisplayMode(boolean displayMode) {this.displayMode = displayMode;}

    public boolean isSupportHeartRateMonitoringControl() {return heartRateMonitoringControl;}
    public void setHeartRateMonitoringControl(boolean heartRateMonitoringControl) {this.heartRateMonitoringControl = heartRateMonitoringControl;}

    /**
     * Mirrors the call reminder variants. A caller needing content-level support must check
     * messageContentReminder as well.
     */
    public boolean isSupportMessageContactReminder() {return messageContactReminder;}
    public void setMessageContactReminder(boolean messageContactReminder) {this.messageContactReminder = messageContactReminder;}

    public boolean isSupportMessageNumberReminder() {return messageNumberReminder;}
    public void setMessageNumberReminder(boolean messageNumberReminder) {this.messageNumberReminder = messageNumberReminder;}

    public boolean isSupportMessageContentReminder() {return messageContentReminder;}
    /**
     * Last capability pair. Adding a capability means adding a field plus an isSupport getter and
     * a setter that follow the same naming.
     */
    public void setMessageContentReminder(boolean messageContentReminder) {this.messageContentReminder = messageContentReminder;}
}
