// Stand-in for the Bewell SDK class prideno.fr.bleframework.command.PedometerVFCommand, missing
// from the vendored tree: the request frames of the VF pedometer (Bewell BW-HB16 tracker). The
// real device bytes are not in the tree; this is a plain encoding of our own, documented below,
// built to match the replies that PedometerVFDataReceiver decodes. A device stand-in reads the
// same layout.
package prideno.fr.bleframework.command;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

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
 * Request frames for the VF pedometer. A frame is [group, command, payload...] with no length
 * byte and no checksum; numbers wider than a byte are little-endian, as in the replies. Groups:
 * <ul>
 * <li>0x01 device control: 0x01 update firmware, 0x02 reset.</li>
 * <li>0x02 queries, answered by a frame starting with the same two bytes: 0x01 device info,
 * 0x02 support function, 0x03 system clock, 0x04 MAC, 0x05 battery, 0x10 notification center,
 * 0x20 alarm [index], 0x21 target, 0x22 user profile, 0x23 metric, 0x24 sedentary alarm,
 * 0x25 HR interval, 0x26 HR mode, 0xA0 start real-time mode.</li>
 * <li>0x03 settings, acknowledged by [0x03, command, status]; the payload has the layout of the
 * matching query reply from its byte 2 on: 0x01 system clock, 0x02 alarm, 0x03 target,
 * 0x10 user profile, 0x11 metric, 0x12 notification center, 0x20 sedentary alarm,
 * 0x21 phone anti-lost [on], 0x24 HR interval, 0x25 HR mode, 0x26 find phone [on],
 * 0x28 wrist sensor [on, seconds LE16], 0x30 ANCS [0x55 open or 0xAA close].</li>
 * <li>0x04 binding: 0x01 bind [system, version], 0x02 unbind.</li>
 * <li>0x05 notifications: 0x01 call [number, name], 0x02 message [media, sender, number, title];
 * each text is UTF-8 behind its length byte, cut to MAX_TEXT_LENGTH bytes.</li>
 * <li>0x08 synchronisation (sent on 0AF1): 0x01 start and 0x02 end [mode, flag]; then
 * [count or days, mode] for 0x03 today activity, 0x04 today sleep, 0x05 history activity,
 * 0x06 history sleep, 0x07 today HR, 0x08 history HR.</li>
 * <li>0xAA 0x0C serial number.</li>
 * </ul>
 */
public class PedometerVFCommand {

    public static final byte GROUP_CONTROL = 0x01;
    public static final byte GROUP_GET = 0x02;
    public static final byte GROUP_SET = 0x03;
    public static final byte GROUP_BIND = 0x04;
    public static final byte GROUP_NOTIFICATION = 0x05;
    public static final byte GROUP_SYNCHRONISATION = 0x08;

    /**
     * Longest text, in UTF-8 bytes, sent in a notification.
     */
    public static final int MAX_TEXT_LENGTH = 32;

    private static final byte ON = 0x55;
    private static final byte OFF = (byte) 0xAA;

    private PedometerVFCommand() {
    }

    // ---- control ----

    public static byte[] updateFirmwareCommand() {
        return new byte[]{GROUP_CONTROL, 0x01};
    }

    public static byte[] reset() {
        return new byte[]{GROUP_CONTROL, 0x02};
    }

    // ---- queries ----

    public static byte[] getDeviceInfoCommand() {
        return new byte[]{GROUP_GET, 0x01};
    }

    public static byte[] getSupportFunctionCommand() {
        return new byte[]{GROUP_GET, 0x02};
    }

    public static byte[] getSystemClockCommand() {
        return new byte[]{GROUP_GET, 0x03};
    }

    public static byte[] getMACCommand() {
        return new byte[]{GROUP_GET, 0x04};
    }

    public static byte[] getBatteryInfoCommand() {
        return new byte[]{GROUP_GET, 0x05};
    }

    public static byte[] getNotificationCenterCommand() {
        return new byte[]{GROUP_GET, 0x10};
    }

    public static byte[] getAlarmCommand(int index) {
        return new byte[]{GROUP_GET, 0x20, (byte) index};
    }

    public static byte[] getTargetCommand() {
        return new byte[]{GROUP_GET, 0x21};
    }

    public static byte[] getUserProfileCommand() {
        return new byte[]{GROUP_GET, 0x22};
    }

    public static byte[] getMetricCommand() {
        return new byte[]{GROUP_GET, 0x23};
    }

    public static byte[] getSeDentaryAlarmCommand() {
        return new byte[]{GROUP_GET, 0x24};
    }

    public static byte[] getHRIntervalCommand() {
        return new byte[]{GROUP_GET, 0x25};
    }

    public static byte[] getHRModeCommand() {
        return new byte[]{GROUP_GET, 0x26};
    }

    public static byte[] startRealTimeModeCommand() {
        return new byte[]{GROUP_GET, (byte) 0xA0};
    }

    public static byte[] getSerialNumberCommand() {
        return new byte[]{(byte) 0xAA, 0x0C};
    }

    // ---- settings ----

    /**
     * The phone's local time of the given instant (milliseconds since the epoch).
     */
    public static byte[] setSystemClockCommand(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        return new byte[]{GROUP_SET, 0x01,
                (byte) year, (byte) (year >> 8),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)};
    }

    public static byte[] setAlarmCommand(PedometerVFAlarm alarm) {
        int days = bit(alarm.isAlarmEnable(), 0)
                | bit(alarm.isMondayRepetition(), 1)
                | bit(alarm.isTuesdayRepetition(), 2)
                | bit(alarm.isWednesdayRepetition(), 3)
                | bit(alarm.isThursdayRepetition(), 4)
                | bit(alarm.isFridayRepetition(), 5)
                | bit(alarm.isSaturdayRepetition(), 6)
                | bit(alarm.isSundayRepetition(), 7);
        return new byte[]{GROUP_SET, 0x02,
                (byte) alarm.getIndex(),
                alarm.getDisplayState() != null ? alarm.getDisplayState().getValue() : 0,
                alarm.getType() != null ? alarm.getType().getValue() : 0,
                (byte) alarm.getHour(),
                (byte) alarm.getMinute(),
                (byte) days,
                (byte) alarm.getDuration()};
    }

    public static byte[] setTargetCommand(PedometerVFTarget target) {
        int step = target.getStep();
        return new byte[]{GROUP_SET, 0x03,
                target.getType() != null ? target.getType().getValue() : 0,
                (byte) step, (byte) (step >> 8), (byte) (step >> 16), (byte) (step >> 24)};
    }

    public static byte[] setUserProfileCommand(PedometerVFUserProfile profile) {
        return new byte[]{GROUP_SET, 0x10,
                (byte) profile.getHeight(),
                (byte) profile.getWeight(), (byte) (profile.getWeight() >> 8),
                (byte) profile.getGender(),
                (byte) profile.getBirthYear(), (byte) (profile.getBirthYear() >> 8),
                (byte) profile.getBirthMonth(),
                (byte) profile.getBirthDay()};
    }

    public static byte[] setMetricCommand(PedometerVFMetric metric) {
        return new byte[]{GROUP_SET, 0x11,
                metric.getDistanceMetric() != null ? metric.getDistanceMetric().getValue() : 0,
                metric.getWeightMetric() != null ? metric.getWeightMetric().getValue() : 0,
                metric.getTemperatureMetric() != null ? metric.getTemperatureMetric().getValue() : 0,
                (byte) metric.getStride(),
                metric.getLanguage() != null ? metric.getLanguage().getValue() : 0,
                metric.getTimeMode() != null ? metric.getTimeMode().getValue() : 0};
    }

    /**
     * Byte 4 is the app switch bits (0x02 message up to 0x80 Twitter, as in the reply); byte 5 is
     * unused and left at 0.
     */
    public static byte[] setNotificationCenterCommand(PedometerVFNotificationCenter center) {
        int apps = bit(center.isMessageOn(), 1)
                | bit(center.isEmailOn(), 2)
                | bit(center.isWeChatOn(), 3)
                | bit(center.isqQOn(), 4)
                | bit(center.isWeiBoOn(), 5)
                | bit(center.isFacebookOn(), 6)
                | bit(center.isTwitterOn(), 7);
        return new byte[]{GROUP_SET, 0x12,
                center.getState() != null ? center.getState().getValue() : 0,
                (byte) apps,
                0,
                center.getCallState() != null ? center.getCallState().getValue() : 0,
                (byte) center.getCallDelay()};
    }

    public static byte[] setSedentaryAlarmCommand(PedometerVFSedentaryAlarm alarm) {
        int days = bit(alarm.isAlarmEnable(), 0)
                | bit(alarm.isMondayRepetition(), 1)
                | bit(alarm.isTuesdayRepetition(), 2)
                | bit(alarm.isWednesdayRepetition(), 3)
                | bit(alarm.isThursdayRepetition(), 4)
                | bit(alarm.isFridayRepetition(), 5)
                | bit(alarm.isSaturdayRepetition(), 6)
                | bit(alarm.isSundayRepetition(), 7);
        return new byte[]{GROUP_SET, 0x20,
                (byte) alarm.getStartHour(),
                (byte) alarm.getStartMinute(),
                (byte) alarm.getEndHour(),
                (byte) alarm.getEndMinute(),
                (byte) alarm.getInterval(), (byte) (alarm.getInterval() >> 8),
                (byte) days};
    }

    public static byte[] setPhoneAntiLostCommand(boolean active) {
        return new byte[]{GROUP_SET, 0x21, (byte) (active ? 1 : 0)};
    }

    public static byte[] setHRIntervalCommand(PedometerVFHRInterval interval) {
        return new byte[]{GROUP_SET, 0x24,
                (byte) interval.getFatBurningHR(),
                (byte) interval.getAerobicHR(),
                (byte) interval.getLimitHR()};
    }

    public static byte[] setHRModeCommand(PedometerVFHRMode mode) {
        return new byte[]{GROUP_SET, 0x25, mode.getValue()};
    }

    public static byte[] setFindPhoneCommand(boolean active) {
        return new byte[]{GROUP_SET, 0x26, (byte) (active ? 1 : 0)};
    }

    public static byte[] setWristSensorCommand(boolean active, long secondsBetweenTwoSend) {
        return new byte[]{GROUP_SET, 0x28, (byte) (active ? 1 : 0),
                (byte) secondsBetweenTwoSend, (byte) (secondsBetweenTwoSend >> 8)};
    }

    public static byte[] openANCSCommand() {
        return new byte[]{GROUP_SET, 0x30, ON};
    }

    public static byte[] closeANCSCommand() {
        return new byte[]{GROUP_SET, 0x30, OFF};
    }

    // ---- binding ----

    public static byte[] bindCommand(PedometerVFBindInfo bindInfo) {
        return new byte[]{GROUP_BIND, 0x01,
                bindInfo.getBindSystem() != null ? bindInfo.getBindSystem().getValue() : 0,
                (byte) bindInfo.getBindSystemVersion()};
    }

    public static byte[] unbindCommand() {
        return new byte[]{GROUP_BIND, 0x02};
    }

    // ---- notifications ----

    public static byte[] sendCallNotificationCommand(String senderNumber, String senderName) {
        return withTexts(new byte[]{GROUP_NOTIFICATION, 0x01}, senderNumber, senderName);
    }

    public static byte[] sendMessageNotificationCommand(MEDIA_RESOURCE media, String sender, String numberSender, String messageTitle) {
        return withTexts(new byte[]{GROUP_NOTIFICATION, 0x02, media.getValue()}, sender, numberSender, messageTitle);
    }

    // ---- synchronisation ----

    public static byte[] setStartSynchronisationCommand(PedometerVFSynchronisationConfig config) {
        return synchronisationCommand((byte) 0x01, config);
    }

    public static byte[] setEndSynchronisationCommand(PedometerVFSynchronisationConfig config) {
        return synchronisationCommand((byte) 0x02, config);
    }

    public static byte[] synchronizeTodayActivityDataCommand(byte number, int sportMode) {
        return new byte[]{GROUP_SYNCHRONISATION, 0x03, number, (byte) sportMode};
    }

    public static byte[] synchronizeTodaySleepDataCommand(byte number, int sleepMode) {
        return new byte[]{GROUP_SYNCHRONISATION, 0x04, number, (byte) sleepMode};
    }

    public static byte[] synchronizeHistoryActivityDataCommand(byte numberOfDay, int sportMode) {
        return new byte[]{GROUP_SYNCHRONISATION, 0x05, numberOfDay, (byte) sportMode};
    }

    public static byte[] synchronizeHistorySleepDataCommand(byte numberOfDay, int sleepMode) {
        return new byte[]{GROUP_SYNCHRONISATION, 0x06, numberOfDay, (byte) sleepMode};
    }

    public static byte[] synchronizeTodayHRDataCommand(byte number, int hrMode) {
        return new byte[]{GROUP_SYNCHRONISATION, 0x07, number, (byte) hrMode};
    }

    public static byte[] synchronizeHistoryHRDataCommand(byte numberOfDay, int hrMode) {
        return new byte[]{GROUP_SYNCHRONISATION, 0x08, numberOfDay, (byte) hrMode};
    }

    // ---- helpers ----

    private static byte[] synchronisationCommand(byte command, PedometerVFSynchronisationConfig config) {
        return new byte[]{GROUP_SYNCHRONISATION, command,
                config.getMode() != null ? config.getMode().getValue() : 0,
                config.getFlag() != null ? config.getFlag().getValue() : 0};
    }

    private static int bit(boolean set, int index) {
        return set ? 1 << index : 0;
    }

    /**
     * Appends each text as [length, UTF-8 bytes]; a null text is sent as length 0, a longer one is
     * cut to MAX_TEXT_LENGTH bytes.
     */
    private static byte[] withTexts(byte[] head, String... texts) {
        byte[] frame = head;
        for (String text : texts) {
            byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            int length = Math.min(bytes.length, MAX_TEXT_LENGTH);
            int start = frame.length;
            frame = Arrays.copyOf(frame, start + 1 + length);
            frame[start] = (byte) length;
            System.arraycopy(bytes, 0, frame, start + 1, length);
        }
        return frame;
    }
}
