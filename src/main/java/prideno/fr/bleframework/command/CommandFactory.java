/*
 * Turns a device-independent command request into the raw bytes to write to a BLE peripheral. A
 * caller picks a BLECommand constant and fills a HashMap keyed by the COMMAND_PARAMETER_* strings.
 * getCommand runs the constant down a fixed chain of branches and hands the map to the static
 * builder of the matching device class, such as ScaleV2Command, TENSCommand, PedometerCommand or
 * ECGCommand. No state is kept between calls, and each call returns whatever frame that builder
 * produces. A null result means no frame was built: either the constant has no branch, or its
 * branch returns null directly.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

public class CommandFactory {
    /**
     * Keys for the parameter map shared by callers and the builder classes. A builder looks a
     * value up by these exact strings, so a value stored under any other key is never seen.
     * ECGCommand reads UNIT, YEAR, MONTH, DAY, HOUR, MINUTE and SECOND, and casts each value
     * straight to int.
     */
    public static final String COMMAND_PARAMETER_MAC = "MAC";
    public static final String COMMAND_PARAMETER_BOOL = "BOOL";
    public static final String COMMAND_PARAMETER_TIMESTAMP = "TIMESTAMP";
    public static final String COMMAND_PARAMETER_PROFILE = "PROFILE";
    public static final String COMMAND_PARAMETER_STRENGTH = "STRENGTH";
    public static final String COMMAND_PARAMETER_DURATION = "DURATION";
    public static final String COMMAND_PARAMETER_POSITION = "POSITION";
    public static final String COMMAND_PARAMETER_PROGRAM = "PROGRAM";
    public static final String COMMAND_PARAMETER_PAIN_LEVEL = "PAIN_LEVEL";
    public static final String COMMAND_PARAMETER_UNIT = "UNIT";
    public static final String COMMAND_PARAMETER_YEAR = "YEAR";
    public static final String COMMAND_PARAMETER_MONTH = "MONTH";
    public static final String COMMAND_PARAMETER_DAY = "DAY";
    public static final String COMMAND_PARAMETER_HOUR = "HOUR";
    public static final String COMMAND_PARAMETER_MINUTE = "MINUTE";
    public static final String COMMAND_PARAMETER_SECOND = "SECOND";
    public static final String COMMAND_PARAMETER_ALARM = "ALARM";

    /**
     * Every command a caller can ask the factory for, grouped by device prefix. Having a constant
     * here does not guarantee a frame. getCommand has branches for only part of these constants,
     * and the rest reach its final return of null.
     */
    public enum BLECommand {
        /**
         * Of the BPM constants, only BPM_LAUNCH and BPM_STOP have a branch in getCommand. The
         * other BPM constants produce null.
         */
        BPM_LAUNCH,
        BPM_STOP,
        BPM_STOP_OR_TURN_OFF,
        BPM_GET_BATTERY_LEVEL,
        BPM_SET_MODE_MAM,
        BPM_SET_MODE_SINGLE,
        BPM_GET_MODE,
        BPM_SET_SYSTEM_CLOCK,
        BPM_GET_SYSTEM_CLOCK,
        BPM_SET_SERIAL_NUMBER,
        BPM_GET_SERIAL_NUMBER,
        /**
         * Three pedometer constants have branches that return null without calling any builder:
         * PEDOMETER_SET_DEVICE_ID, PEDOMETER_GET_MAC and PEDOMETER_GET_FIRMWARE_VERSION. Every
         * other pedometer constant is passed on to PedometerCommand.
         */
        PEDOMETER_SET_TIME,
        PEDOMETER_GET_TIME,
        PEDOMETER_SET_PROFILE,
        PEDOMETER_GET_PROFILE,
        PEDOMETER_GET_DAILY_SEGMENTS,
        PEDOMETER_DELETE_DAILY_INFO,
        PEDOMETER_SET_DEVICE_ID,
        PEDOMETER_GET_ACTIVITY_DISTRIBUTION,
        PEDOMETER_GET_DAILY_INFO,
        PEDOMETER_GET_ACHIEVEMENT,
        PEDOMETER_START_REAL_TIME_MODE,
        PEDOMETER_STOP_REAL_TIME_MODE,
        PEDOMETER_SET_GOAL,
        PEDOMETER_GET_GOAL,
        PEDOMETER_RESET,
        PEDOMETER_GET_BATTERY_INFO,
        PEDOMETER_GET_MAC,
        PEDOMETER_SET_SPORT_ALARM,
        PEDOMETER_GET_SPORT_ALARM,
        PEDOMETER_GET_FIRMWARE_VERSION,
        PEDOMETER_GET_CURRENT_SPORT_INFO,
        PEDOMETER_SET_DRINKING_ALARM,
        PEDOMETER_GET_DRINKING_ALARM,
        PEDOMETER_SET_RISING_ALARM,
        PEDOMETER_GET_RISING_ALARM,
        PEDOMETER_SET_SLEEPING_ALARM,
        PEDOMETER_GET_SLEEPING_ALARM,
        PEDOMETER_SET_EATING_ALARM,
        PEDOMETER_GET_EATING_ALARM,
        /**
         * OXIMETER_INITIAL is the only oximeter constant. Its frame comes from
         * OximeterCommand.initialCommand and takes no parameters.
         */
        OXIMETER_INITIAL,
        TENS_GET_DEVICE_INFO,
        TENS_GET_TREATMENT_RECORD,
        TENS_GET_DEVICE_STATE,
        TENS_SET_TREATMENT_STRENGTH,
        TENS_SET_TREATMENT_DURATION,
        TENS_SET_TREATMENT_POSITION,
        TENS_SET_TREATMENT_PROGRAM,
        TENS_SET_TREATMENT_PAIN_LEVEL,
        TENS_SET_TREATMENT_SUSPENSION,
        TENS_SET_TREATMENT_REVIEW,
        TENS_CLEAN_TREATMENT_RECORD,
        TENS_START_TREATMENT,
        TENS_CONFIG_TREATMENT,
        TENS_STOP_TREATMENT,
        TENS_SYNCHRONY_WAVE,
        TENS_OVERLOAD_ACK,
        /**
         * SCALE_V2_GET_SN and SCALE_V2_SET_SN have no branch in getCommand, so both produce null.
         * The other scale constants go to ScaleV2Command.
         */
        SCALE_V2_BIND_PROFILE,
        SCALE_V2_DELETE_PROFILE,
        SCALE_V2_UPDATE_PROFILE,
        SCALE_V2_GET_PROFILES,
        SCALE_V2_CHOOSE_PROFILE,
        SCALE_V2_GET_MEASUREMENT_RECORD,
        SCALE_V2_DELETE_MEASUREMENT_RECORD,
        SCALE_V2_RESET,
        SCALE_V2_GET_FIRMWARE_VERSION,
        SCALE_V2_GET_SN,
        SCALE_V2_SET_SN,
        /**
         * BABY_SCALE_SET_UNIT passes the whole map to
         * BabyScaleCommand.setUnitCommandWithParameter.
         */
        BABY_SCALE_SET_UNIT,
        GLUCOMETER_GET_CLOCK_TIME,
        GLUCOMETER_GET_DEVICE_MODEL,
        GLUCOMETER_GET_STORAGE_DATA_TIME,
        GLUCOMETER_GET_STORAGE_DATA,
        GLUCOMETER_GET_SERIAL_NUMBER_P1,
        GLUCOMETER_GET_SERIAL_NUMBER_P2,
        GLUCOMETER_GET_STORAGE_NUMBER,
        GLUCOMETER_SET_CLOCK_TIME,
        GLUCOMETER_TURN_OFF_DEVICE,
        GLUCOMETER_CLEAN_MEMORY,
        /**
         * All ten ECG constants have branches, and each one builds a 7-byte frame in ECGCommand.
         */
        ECG_GET_RECORD_NUMBER,
        ECG_GET_RECORD,
        ECG_DELETE_RECORD,
        ECG_GET_DEVICE_INFO,
        ECG_START_REAL_TIME_MODE,
        ECG_STOP_REAL_TIME_MODE,
        ECG_GET_RECORD_WAVE_DATA,
        ECG_EMPTY_OPERATION,
        ECG_SET_DATE,
        ECG_SET_TIME,
        /**
         * None of the PFE constants has a branch in getCommand, so each one ends at the final
         * null.
         */
        PFE_ES_INCREASE_TREATMENT_INTENSITY,
        PFE_ES_DECREASE_TREATMENT_INTENSITY,
        PFE_ES_CLEAN_TREATMENT_INTENSITY,
        PFE_ES_SET_TREATMENT_PROGRAM,
        PFE_ES_SET_CUSTOM_PROGRAM,
        PFE_ES_GET_TREATMENT_PHASE,
        PFE_ES_SET_TREATMENT_SUSPENSION,
        PFE_SET_CUSTOM_KEGEL_PROGRAM,
        PFE_SET_MASSAGE_PROGRAM,
        PFE_SET_VIBRATION_INTENSITY,
        PFE_SET_VIBRATION_STATE,
        PFE_GET_SN
    }

    //根据命令类型和参数，获取命令
    public static byte[] getCommand(BLECommand bleCommand, HashMap<String, Object> parameters) {
        // Each test compares the constant by reference with ==, which is exact because every enum
        // constant is a single instance. Every branch tests a different constant, so reordering
        // the branches does not change any result. A null bleCommand matches no branch and reaches
        // the final null rather than throwing. The map is passed through unchanged, and builders
        // called without an argument never see it.
        if (bleCommand == BLECommand.SCALE_V2_BIND_PROFILE) {
            return ScaleV2Command.bindProfileCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.SCALE_V2_DELETE_PROFILE) {
            return ScaleV2Command.deleteProfileCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.SCALE_V2_UPDATE_PROFILE) {
            return ScaleV2Command.updateProfileCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.SCALE_V2_GET_PROFILES) {
            return ScaleV2Command.getProfilesCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.SCALE_V2_CHOOSE_PROFILE) {
            return ScaleV2Command.chooseProfileCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.SCALE_V2_GET_MEASUREMENT_RECORD) {
            return ScaleV2Command.getMeasurementRecordCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.SCALE_V2_DELETE_MEASUREMENT_RECORD) {
            return ScaleV2Command.deleteMeasurementRecordCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.SCALE_V2_RESET) {
            // The reset frame takes no parameters, so a null map is acceptable for this branch.
            return ScaleV2Command.resetCommand();
        } else if (bleCommand == BLECommand.SCALE_V2_GET_FIRMWARE_VERSION) {
            return ScaleV2Command.getFirmwareVersionCommand();
        } else if (bleCommand == BLECommand.BABY_SCALE_SET_UNIT) {
            return BabyScaleCommand.setUnitCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.BPM_LAUNCH) {
            return BPMCommand.launchCommand();
        } else if (bleCommand == BLECommand.BPM_STOP) {
            // BPM_STOP is built by BPMCommand.turnOffCommand; there is no separate stop builder
            // here.
            return BPMCommand.turnOffCommand();
        } else if (bleCommand == BLECommand.OXIMETER_INITIAL) {
            return OximeterCommand.initialCommand();
        } else if (bleCommand == BLECommand.TENS_GET_DEVICE_INFO) {
            return TENSCommand.getDeviceInfoCommand();
        } else if (bleCommand == BLECommand.TENS_GET_TREATMENT_RECORD) {
            // This TENS getter receives the map, unlike getDeviceInfoCommand and
            // getDeviceStateCommand.
            return TENSCommand.getTreatmentRecordCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_GET_DEVICE_STATE) {
            return TENSCommand.getDeviceStateCommand();
        } else if (bleCommand == BLECommand.TENS_SET_TREATMENT_STRENGTH) {
            return TENSCommand.setTreatmentStrengthCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_SET_TREATMENT_DURATION) {
            return TENSCommand.setTreatmentDurationCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_SET_TREATMENT_POSITION) {
            return TENSCommand.setTreatmentPositionCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_SET_TREATMENT_PROGRAM) {
            return TENSCommand.setTreatmentProgramCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_SET_TREATMENT_PAIN_LEVEL) {
            return TENSCommand.setTreatmentPainLevelCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_SET_TREATMENT_SUSPENSION) {
            return TENSCommand.setTreatmentSuspensionCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_SET_TREATMENT_REVIEW) {
            return TENSCommand.setTreatmentReviewCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_CLEAN_TREATMENT_RECORD) {
            return TENSCommand.cleanTreatmentRecordCommand();
        } else if (bleCommand == BLECommand.TENS_START_TREATMENT) {
            return TENSCommand.startTreatmentCommand();
        } else if (bleCommand == BLECommand.TENS_CONFIG_TREATMENT) {
            return TENSCommand.configTreatmentCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_STOP_TREATMENT) {
            // Stopping a treatment passes the map, while starting one does not.
            return TENSCommand.stopTreatmentCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.TENS_SYNCHRONY_WAVE) {
            return TENSCommand.synchronyWaveCommand();
        } else if (bleCommand == BLECommand.TENS_OVERLOAD_ACK) {
            // The overload acknowledgement is built from the caller's map as well.
            return TENSCommand.overloadACK(parameters);
        } else if (bleCommand == BLECommand.GLUCOMETER_GET_STORAGE_NUMBER) {
            return GlucometerCommand.getStorageNumberCommand();
        } else if (bleCommand == BLECommand.GLUCOMETER_GET_STORAGE_DATA_TIME) {
            // Both storage-data branches forward the map, while GLUCOMETER_GET_STORAGE_NUMBER just
            // above builds its frame without one.
            return GlucometerCommand.getStorageDataTimeCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.GLUCOMETER_GET_STORAGE_DATA) {
            return GlucometerCommand.getStorageDataCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.GLUCOMETER_GET_CLOCK_TIME) {
            return GlucometerCommand.getClockTimeCommand();
        } else if (bleCommand == BLECommand.GLUCOMETER_SET_CLOCK_TIME) {
            return GlucometerCommand.setClockTimeCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.GLUCOMETER_GET_DEVICE_MODEL) {
            return GlucometerCommand.getDeviceModelCommand();
        } else if (bleCommand == BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P1) {
            return GlucometerCommand.getSerialNumberCommandP1();
        } else if (bleCommand == BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P2) {
            return GlucometerCommand.getSerialNumberCommandP2();
        } else if (bleCommand == BLECommand.GLUCOMETER_TURN_OFF_DEVICE) {
            return GlucometerCommand.turnOffDeviceCommand();
        } else if (bleCommand == BLECommand.GLUCOMETER_CLEAN_MEMORY) {
            return GlucometerCommand.cleanMemoryCommand();
        } else if (bleCommand == BLECommand.ECG_GET_RECORD_NUMBER) {
            return ECGCommand.getRecordNumberCommand();
        } else if (bleCommand == BLECommand.ECG_GET_RECORD) {
            return ECGCommand.getRecordCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.ECG_DELETE_RECORD) {
            return ECGCommand.deleteRecordCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.ECG_GET_DEVICE_INFO) {
            return ECGCommand.getDeviceInfoCommand();
        } else if (bleCommand == BLECommand.ECG_START_REAL_TIME_MODE) {
            return ECGCommand.startRealTimeModeCommand();
        } else if (bleCommand == BLECommand.ECG_STOP_REAL_TIME_MODE) {
            return ECGCommand.stopRealTimeModeCommand();
        } else if (bleCommand == BLECommand.ECG_GET_RECORD_WAVE_DATA) {
            return ECGCommand.getRecordWaveDataCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.ECG_EMPTY_OPERATION) {
            return ECGCommand.emptyOperationCommand();
        } else if (bleCommand == BLECommand.ECG_SET_DATE) {
            // Date and time for the ECG device are set by two separate frames, so a full clock
            // update takes two getCommand calls with the same map or two maps.
            return ECGCommand.setDateCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.ECG_SET_TIME) {
            return ECGCommand.setTimeCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_SET_TIME) {
            return PedometerCommand.setTimeCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_TIME) {
            return PedometerCommand.getTimeCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_SET_PROFILE) {
            return PedometerCommand.setProfileCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_PROFILE) {
            return PedometerCommand.getProfileCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_GET_DAILY_SEGMENTS) {
            return PedometerCommand.getDailySegmentsCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_DELETE_DAILY_INFO) {
            return PedometerCommand.deleteDailyInfoCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_SET_DEVICE_ID) {
            // Returns null without calling any builder, so callers writing the result to the
            // device must expect a null array for this constant.
            return null;
        } else if (bleCommand == BLECommand.PEDOMETER_GET_ACTIVITY_DISTRIBUTION) {
            return PedometerCommand.getActivityDistributionCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_GET_DAILY_INFO) {
            return PedometerCommand.getDailyInfoCommandWithParameter(parameters);
        }  else if (bleCommand == BLECommand.PEDOMETER_GET_ACHIEVEMENT) {
            return PedometerCommand.getAchievementCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_START_REAL_TIME_MODE) {
            return PedometerCommand.startRealTimeModeCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_STOP_REAL_TIME_MODE) {
            return PedometerCommand.stopRealTimeModeCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_SET_GOAL) {
            return PedometerCommand.setGoalCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_GOAL) {
            return PedometerCommand.getGoalCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_RESET) {
            return PedometerCommand.resetCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_GET_BATTERY_INFO) {
            return PedometerCommand.getBatteryInfoCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_GET_MAC) {
            // Like PEDOMETER_SET_DEVICE_ID, this branch yields null whatever the map holds.
            return null;
        } else if (bleCommand == BLECommand.PEDOMETER_SET_SPORT_ALARM) {
            return PedometerCommand.setSportAlarmCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_SPORT_ALARM) {
            return PedometerCommand.getSportAlarmCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_GET_FIRMWARE_VERSION) {
            return null;
        } else if (bleCommand == BLECommand.PEDOMETER_GET_CURRENT_SPORT_INFO) {
            return PedometerCommand.getCurrentSportInfoCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_SET_DRINKING_ALARM) {
            return PedometerCommand.setDrinkingAlarmCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_DRINKING_ALARM) {
            return PedometerCommand.getDrinkingAlarmCommand();
        } else if (bleCommand == BLECommand.PEDOMETER_SET_RISING_ALARM) {
            return PedometerCommand.setRisingAlarmCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_RISING_ALARM) {
            // Unlike most getters, the rising, sleeping and eating alarm getters receive the map.
            // A null map therefore reaches those builders.
            return PedometerCommand.getRisingAlarmCommand(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_SET_SLEEPING_ALARM) {
            return PedometerCommand.setSleepingAlarmCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_SLEEPING_ALARM) {
            return PedometerCommand.getSleepingAlarmCommand(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_SET_EATING_ALARM) {
            return PedometerCommand.setEatingAlarmCommandWithParameter(parameters);
        } else if (bleCommand == BLECommand.PEDOMETER_GET_EATING_ALARM) {
            return PedometerCommand.getEatingAlarmCommand(parameters);
        }
        // This is reached for a null command and for any constant with no branch above, such as
        // BPM_GET_MODE or PFE_GET_SN.
        return null;
    }
}
