/*
 * Builds the fixed 16-byte command frames sent to a pedometer device, with one static method per
 * operation and no shared state, so calls can come in any order. Each frame starts with an opcode
 * byte, carries its parameters in the next bytes, pads with zeros, and ends with a check byte
 * equal to the low 8 bits of the sum of the first 15 bytes. Methods that take a map read one value
 * under a fixed key ("TIMESTAMP", "PROFILE", "UNIT" or "ALARM"), lay out 15 bytes and pass them to
 * getCommandWithChecksum, which appends the check byte. Methods without parameters write the last
 * byte themselves as the opcode. A second constant table pairs each opcode with a value that has
 * the top bit set.
 */
package prideno.fr.bleframework.command;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData;
import prideno.fr.bleframework.tool.Tool;

public class PedometerCommand {
    /**
     * Opcodes placed in byte 0 of each frame; all are below 0x80, so as Java bytes they are
     * positive.
     */
    public static final byte SET_TIME_PREFIX = 1;
    public static final byte SET_PROFILE_PREFIX = 2;
    public static final byte GET_DAILY_SEGMENTS_PREFIX = 0x43;
    public static final byte DELETE_DAILY_INFO_PREFIX = 4;
    public static final byte GET_DAILY_INFO_PREFIX = 7;
    public static final byte GET_ACHIEVEMENT_PREFIX = 8;
    public static final byte START_REAL_TIME_MODE_PREFIX = 9;
    public static final byte STOP_REAL_TIME_MODE_PREFIX = 10;
    public static final byte SET_GOAL_PREFIX = 11;
    public static final byte GET_BATTERY_INFO_PREFIX = 19;
    public static final byte SET_SPORT_ALARM_PREFIX = 37;
    public static final byte GET_SPORT_ALARM_PREFIX = 38;
    public static final byte PEDO_RESET_PREFIX = 18;
    public static final byte GET_TIME_PREFIX = 0x41;
    public static final byte GET_PROFILE_PREFIX = 0x42;
    public static final byte GET_ACTIVITY_DISTRIBUTION_PREFIX = 0x46;
    public static final byte GET_GOAL_PREFIX = 0x4B;
    public static final byte GET_CURRENT_SPORT_INFO_PREFIX = 0x48;
    public static final byte SET_DRINKING_ALARM_PREFIX = 0x57;
    public static final byte GET_DRINKING_ALARM_PREFIX = 0x58;
    public static final byte SET_RISING_ALARM_PREFIX = 0x59;
    public static final byte GET_RISING_ALARM_PREFIX = 0x5A;
    public static final byte SET_SLEEPING_ALARM_PREFIX = 0x5B;
    public static final byte GET_SLEEPING_ALARM_PREFIX = 0x5C;
    public static final byte SET_EATING_ALARM_PREFIX = 0x5D;
    public static final byte GET_EATING_ALARM_PREFIX = 0x5E;

    /**
     * Each value here is its opcode with bit 7 set, written as a signed byte: SET_TIME 0x01
     * becomes 0x81 = -127, and GET_DAILY_SEGMENTS 0x43 becomes 0xC3 = -61.
     */
    public static final byte SET_TIME_KO_PREFIX = -127;
    public static final byte SET_PROFILE_KO_PREFIX = -126;
    public static final byte GET_DAILY_SEGMENTS_KO_PREFIX = -61;
    public static final byte DELETE_DAILY_INFO_KO_PREFIX = -124;
    public static final byte GET_DAILY_INFO_KO_PREFIX = -121;
    public static final byte GET_ACHIEVEMENT_KO_PREFIX = -120;
    public static final byte START_REAL_TIME_MODE_KO_PREFIX = -119;
    public static final byte STOP_REAL_TIME_MODE_KO_PREFIX = -118;
    public static final byte SET_GOAL_KO_PREFIX = -117;
    public static final byte GET_BATTERY_INFO_KO_PREFIX = -109;
    public static final byte SET_SPORT_ALARM_KO_PREFIX = -91;
    public static final byte GET_SPORT_ALARM_KO_PREFIX = -90;
    public static final byte PEDO_RESET_KO_PREFIX = -110;
    public static final byte GET_TIME_KO_PREFIX = -63;
    public static final byte GET_PROFILE_KO_PREFIX = -62;
    public static final byte GET_ACTIVITY_DISTRIBUTION_KO_PREFIX = -58;
    public static final byte GET_GOAL_KO_PREFIX = -53;
    public static final byte GET_CURRENT_SPORT_INFO_KO_PREFIX = -56;
    public static final byte SET_DRINKING_ALARM_KO_PREFIX = -41;
    public static final byte GET_DRINKING_ALARM_KO_PREFIX = -40;
    public static final byte SET_RISING_ALARM_KO_PREFIX = -39;
    public static final byte GET_RISING_ALARM_KO_PREFIX = -38;
    public static final byte SET_SLEEPING_ALARM_KO_PREFIX = -37;
    public static final byte GET_SLEEPING_ALARM_KO_PREFIX = -36;
    public static final byte SET_EATING_ALARM_KO_PREFIX = -35;
    public static final byte GET_EATING_ALARM_KO_PREFIX = -34;

    /**
     * Converts an epoch-millisecond timestamp into six date and time fields, each passed through
     * Tool.bcdToHex, and returns the checksummed frame.
     */
    public static byte[] setTimeCommandWithParameter(HashMap<String, Object> mData) {
        // The map value must be a Long: casting Object to long unboxes through Long, so an Integer
        // throws ClassCastException and a missing key throws NullPointerException.
        long timeStamp = (long) mData.get("TIMESTAMP");
        Date timeDate = new Date(timeStamp);
        // Calendar.getInstance uses the default time zone and locale, so the fields below are
        // local time, not UTC.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(timeDate);
        // The year is sent as an offset from 2000, so 2024 becomes 24 before conversion.
        int year = timeCalendar.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH counts from 0 for January, so adding 1 gives the 1 to 12 month number,
        // for example March 2 + 1 = 3.
        int month = timeCalendar.get(Calendar.MONTH) + 1;
        int day = timeCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = timeCalendar.get(Calendar.MINUTE);
        int second = timeCalendar.get(Calendar.SECOND);
        // Layout: opcode, year, month, day, hour, minute, second, then eight zero bytes to reach
        // the 15 bytes that the checksum step needs.
        byte[] values = new byte[]{SET_TIME_PREFIX,
                (byte) Tool.bcdToHex(year),
                (byte) Tool.bcdToHex(month),
                (byte) Tool.bcdToHex(day),
                (byte) Tool.bcdToHex(hour),
                (byte) Tool.bcdToHex(minute),
                (byte) Tool.bcdToHex(second),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    /**
     * With only the opcode non-zero, the check byte equals the opcode itself, so the 16th byte is
     * written directly instead of calling getCommandWithChecksum.
     */
    public static byte[] getTimeCommand() {
        byte[] values = new byte[]{GET_TIME_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_TIME_PREFIX};
        return values;
    }

    /**
     * Sends gender, age, height, weight and step length as one byte each, read from the
     * PedometerProfileData stored under "PROFILE".
     */
    public static byte[] setProfileCommandWithParameter(HashMap<String, Object> mData) {
        PedometerProfileData profileData = (PedometerProfileData) mData.get("PROFILE");
        // Each cast keeps only the low 8 bits, so a height of 180 goes out as bit pattern 0xB4
        // (the byte -76) and anything above 255 wraps.
        byte[] values = new byte[]{SET_PROFILE_PREFIX,
                (byte) profileData.getGender(),
                (byte) profileData.getAge(),
                (byte) profileData.getHeight(),
                (byte) profileData.getWeight(),
                (byte) profileData.getStepLength(),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    public static byte[] getProfileCommand() {
        byte[] values = new byte[]{GET_PROFILE_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_PROFILE_PREFIX};
        return values;
    }

    /**
     * Byte 1 carries the "UNIT" value, which must be an Integer in the map; values above 255 lose
     * their high bits.
     */
    public static byte[] getDailySegmentsCommandWithParameter(HashMap<String, Object> mData) {
        int unit = (int) mData.get("UNIT");
        byte[] values = new byte[]{GET_DAILY_SEGMENTS_PREFIX,
                (byte) unit,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    /**
     * Same frame shape as the daily segments request: opcode, the "UNIT" byte, thirteen zeros,
     * then the checksum.
     */
    public static byte[] deleteDailyInfoCommandWithParameter(HashMap<String, Object> mData) {
        int unit = (int) mData.get("UNIT");
        byte[] values = new byte[]{DELETE_DAILY_INFO_PREFIX,
                (byte) unit,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    /**
     * Fixed frame: opcode in bytes 0 and 15, zeros between.
     */
    public static byte[] getActivityDistributionCommand() {
        byte[] values = new byte[]{GET_ACTIVITY_DISTRIBUTION_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_ACTIVITY_DISTRIBUTION_PREFIX};
        return values;
    }

    /**
     * Opcode plus the "UNIT" byte, checksummed like the other single-parameter requests.
     */
    public static byte[] getDailyInfoCommandWithParameter(HashMap<String, Object> mData) {
        int unit = (int) mData.get("UNIT");
        byte[] values = new byte[]{GET_DAILY_INFO_PREFIX,
                (byte) unit,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    /**
     * Opcode plus the "UNIT" byte; for a unit of 2 the check byte is 0x08 + 0x02 = 0x0A.
     */
    public static byte[] getAchievementCommandWithParameter(HashMap<String, Object> mData) {
        int unit = (int) mData.get("UNIT");
        byte[] values = new byte[]{GET_ACHIEVEMENT_PREFIX,
                (byte) unit,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    /**
     * Start and stop frames differ only in the opcode, which also fills the trailing byte.
     */
    public static byte[] startRealTimeModeCommand() {
        byte[] values = new byte[]{START_REAL_TIME_MODE_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, START_REAL_TIME_MODE_PREFIX};
        return values;
    }

    public static byte[] stopRealTimeModeCommand() {
        byte[] values = new byte[]{STOP_REAL_TIME_MODE_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, STOP_REAL_TIME_MODE_PREFIX};
        return values;
    }

    /**
     * The goal is read from the "UNIT" key, not a key named after the goal.
     */
    public static byte[] setGoalCommandWithParameter(HashMap<String, Object> mData) {
        int goal = (int) mData.get("UNIT");
        // The goal is packed as three big-endian bytes and bits above 24 are dropped: 10000 =
        // 0x002710 gives 0x00, 0x27, 0x10, and the check byte becomes 0x0B + 0x27 + 0x10 = 0x42.
        byte[] values = new byte[]{SET_GOAL_PREFIX,
                (byte) ((goal >> 16) & 0xFF),
                (byte) ((goal >> 8) & 0xFF),
                (byte) (goal & 0xFF),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    public static byte[] getGoalCommand() {
        byte[] values = new byte[]{GET_GOAL_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_GOAL_PREFIX};
        return values;
    }

    /**
     * Fixed frame; the trailing byte is the opcode, as the checksum of a frame with only the
     * opcode set.
     */
    public static byte[] getBatteryInfoCommand() {
        byte[] values = new byte[]{GET_BATTERY_INFO_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_BATTERY_INFO_PREFIX};
        return values;
    }

    /**
     * Layout: opcode, start hour, start minute, end hour, end minute (each via Tool.bcdToHex),
     * week flag byte, repeat period byte, then eight zeros.
     */
    public static byte[] setSportAlarmCommandWithParameter(HashMap<String, Object> mData) {
        PedometerAlarm alarm = (PedometerAlarm) mData.get("ALARM");
        byte[] values = new byte[]{SET_SPORT_ALARM_PREFIX,
                (byte) Tool.bcdToHex(alarm.getStartHour()),
                (byte) Tool.bcdToHex(alarm.getStartMinute()),
                (byte) Tool.bcdToHex(alarm.getEndHour()),
                (byte) Tool.bcdToHex(alarm.getEndMinute()),
                (byte) (alarm.getWeekFlag()),
                (byte) (alarm.getRepeatPeriod()),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    public static byte[] getSportAlarmCommand() {
        byte[] values = new byte[]{GET_SPORT_ALARM_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_SPORT_ALARM_PREFIX};
        return values;
    }

    /**
     * Fixed frame with the opcode repeated as the check byte.
     */
    public static byte[] getCurrentSportInfoCommand() {
        byte[] values = new byte[]{GET_CURRENT_SPORT_INFO_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_CURRENT_SPORT_INFO_PREFIX};
        return values;
    }

    /**
     * Uses exactly the same field layout as the sport alarm; only the opcode differs.
     */
    public static byte[] setDrinkingAlarmCommandWithParameter(HashMap<String, Object> mData) {
        PedometerAlarm alarm = (PedometerAlarm) mData.get("ALARM");
        byte[] values = new byte[]{SET_DRINKING_ALARM_PREFIX,
                (byte) Tool.bcdToHex(alarm.getStartHour()),
                (byte) Tool.bcdToHex(alarm.getStartMinute()),
                (byte) Tool.bcdToHex(alarm.getEndHour()),
                (byte) Tool.bcdToHex(alarm.getEndMinute()),
                (byte) (alarm.getWeekFlag()),
                (byte) (alarm.getRepeatPeriod()),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    public static byte[] getDrinkingAlarmCommand() {
        byte[] values = new byte[]{GET_DRINKING_ALARM_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_DRINKING_ALARM_PREFIX};
        return values;
    }

    /**
     * Layout: opcode, alarm index, general enable as 1 or 0, start hour and minute via
     * Tool.bcdToHex, seven day flags from Sunday to Saturday as 1 or 0, then three zeros; no end
     * time is sent.
     */
    public static byte[] setRisingAlarmCommandWithParameter(HashMap<String, Object> mData) {
        PedometerAlarm alarm = (PedometerAlarm) mData.get("ALARM");
        byte[] values = new byte[]{SET_RISING_ALARM_PREFIX,
                (byte) alarm.getIndex(),
                (byte) (alarm.isGeneralEnable() ? 1 : 0),
                (byte) Tool.bcdToHex(alarm.getStartHour()),
                (byte) Tool.bcdToHex(alarm.getStartMinute()),
                (byte) (alarm.isSundayEnable() ? 1 : 0),
                (byte) (alarm.isMondayEnable() ? 1 : 0),
                (byte) (alarm.isTuesDayEnable() ? 1 : 0),
                (byte) (alarm.isWednesdayEnable() ? 1 : 0),
                (byte) (alarm.isThursdayEnable() ? 1 : 0),
                (byte) (alarm.isFridayEnable() ? 1 : 0),
                (byte) (alarm.isSaturdayEnable() ? 1 : 0),
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    /**
     * Unlike the other fixed requests, this one carries an index taken from "UNIT" in byte 1, so
     * the trailing byte cannot simply repeat the opcode and is computed instead.
     */
    public static byte[] getRisingAlarmCommand(HashMap<String, Object> mData) {
        int index = (int) mData.get("UNIT");
        byte[] values = new byte[]{GET_RISING_ALARM_PREFIX, (byte) index, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return getCommandWithChecksum(values);
    }

    /**
     * Same index, enable, start time and seven-day layout as the rising alarm, under the sleeping
     * alarm opcode.
     */
    public static byte[] setSleepingAlarmCommandWithParameter(HashMap<String, Object> mData) {
        PedometerAlarm alarm = (PedometerAlarm) mData.get("ALARM");
        byte[] values = new byte[]{SET_SLEEPING_ALARM_PREFIX,
                (byte) alarm.getIndex(),
                (byte) (alarm.isGeneralEnable() ? 1 : 0),
                (byte) Tool.bcdToHex(alarm.getStartHour()),
                (byte) Tool.bcdToHex(alarm.getStartMinute()),
                (byte) (alarm.isSundayEnable() ? 1 : 0),
                (byte) (alarm.isMondayEnable() ? 1 : 0),
                (byte) (alarm.isTuesDayEnable() ? 1 : 0),
                (byte) (alarm.isWednesdayEnable() ? 1 : 0),
                (byte) (alarm.isThursdayEnable() ? 1 : 0),
                (byte) (alarm.isFridayEnable() ? 1 : 0),
                (byte) (alarm.isSaturdayEnable() ? 1 : 0),
                0,
                0,
                0,};
        return getCommandWithChecksum(values);
    }

    /**
     * Index request built like getRisingAlarmCommand; for index 1 the check byte is 0x5C + 0x01 =
     * 0x5D.
     */
    public static byte[] getSleepingAlarmCommand(HashMap<String, Object> mData) {
        int index = (int) mData.get("UNIT");
        byte[] values = new byte[]{GET_SLEEPING_ALARM_PREFIX, (byte) index, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return getCommandWithChecksum(values);
    }

    /**
     * Same layout as the rising and sleeping alarms, under the eating alarm opcode.
     */
    public static byte[] setEatingAlarmCommandWithParameter(HashMap<String, Object> mData) {
        PedometerAlarm alarm = (PedometerAlarm) mData.get("ALARM");
        byte[] values = new byte[]{SET_EATING_ALARM_PREFIX,
                (byte) alarm.getIndex(),
                (byte) (alarm.isGeneralEnable() ? 1 : 0),
                (byte) Tool.bcdToHex(alarm.getStartHour()),
                (byte) Tool.bcdToHex(alarm.getStartMinute()),
                (byte) (alarm.isSundayEnable() ? 1 : 0),
                (byte) (alarm.isMondayEnable() ? 1 : 0),
                (byte) (alarm.isTuesDayEnable() ? 1 : 0),
                (byte) (alarm.isWednesdayEnable() ? 1 : 0),
                (byte) (alarm.isThursdayEnable() ? 1 : 0),
                (byte) (alarm.isFridayEnable() ? 1 : 0),
                (byte) (alarm.isSaturdayEnable() ? 1 : 0),
                0,
                0,
                0,
        };
        return getCommandWithChecksum(values);
    }

    /**
     * Index request for the eating alarm, read from "UNIT" and checksummed.
     */
    public static byte[] getEatingAlarmCommand(HashMap<String, Object> mData) {
        int index = (int) mData.get("UNIT");
        byte[] values = new byte[]{GET_EATING_ALARM_PREFIX, (byte) index, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return getCommandWithChecksum(values);
    }

    /**
     * Fixed reset frame; the opcode 0x12 fills both the first and the last byte.
     */
    public static byte[] resetCommand() {
        byte[] values = new byte[]{PEDO_RESET_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, PEDO_RESET_PREFIX};
        return values;
    }

    // Appends the low byte of the unsigned sum of the 15 payload bytes
    private static byte[] getCommandWithChecksum(byte[] values) {
        // Every caller passes exactly 15 bytes; a shorter array makes the copy below throw
        // ArrayIndexOutOfBoundsException.
        int index;
        int checksum = 0;
        // The loop sums the whole array, while the copy below takes only the first 15 entries, so
        // any extra bytes would change the check byte but not appear in the frame.
        for (index = 0; index < values.length; index++) {
            checksum += Tool.uint(values[index]);
        }

        byte checksumByte;
        // Only the low 8 bits of the sum are kept: a sum of 300 gives 300 & 0xFF = 44 (0x2C); the
        // largest possible sum, 15 × 255 = 3825, stays well inside int range.
        checksumByte = (byte) (checksum & 0xFF);

        // Builds a new 16-byte array and does not change the caller's 15-byte array.
        byte[] valuesWithChecksum = new byte[]{values[0],
                values[1],
                values[2],
                values[3],
                values[4],
                values[5],
                values[6],
                values[7],
                values[8],
                values[9],
                values[10],
                values[11],
                values[12],
                values[13],
                values[14],
                checksumByte};

        return valuesWithChecksum;
    }
}
