/*
 * Holds one alarm as exchanged with the device: slot index, display state, alarm type, time of
 * day, duration, a master switch and seven weekday repeat flags. The two nested enums turn raw
 * bytes into states and types with stateOf and typeOf, and turn them back with getValue. The class
 * is Serializable and every field is a primitive or an enum, so an instance can be written out
 * whole.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.io.Serializable;

public class PedometerVFAlarm implements Serializable {

    private int index;
    /**
     * Starts visible, so a newly built alarm reports 0x55 through getValue unless a caller changes
     * it.
     */
    private PedoVFAlarmDisplayState displayState = PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateVisible;
    /**
     * type has no default and stays null until setType is called.
     */
    private PedoVFAlarmType type;
    private int hour;
    private int minute;
    private int duration;
    private boolean alarmEnable;
    /**
     * The repeat flags are separate booleans; unlike PedometerAlarm, no method here packs them
     * into a mask.
     */
    private boolean mondayRepetition;
    private boolean tuesdayRepetition;
    private boolean wednesdayRepetition;
    private boolean thursdayRepetition;
    private boolean fridayRepetition;
    private boolean saturdayRepetition;
    private boolean sundayRepetition;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PedoVFAlarmDisplayState getDisplayState() {
        return displayState;
    }

    public void setDisplayState(PedoVFAlarmDisplayState displayState) {
        this.displayState = displayState;
    }

    public PedoVFAlarmType getType() {
        return type;
    }

    public void setType(PedoVFAlarmType type) {
        this.type = type;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(boolean alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public boolean isMondayRepetition() {
        return mondayRepetition;
    }

    public void setMondayRepetition(boolean mondayRepetition) {
        this.mondayRepetition = mondayRepetition;
    }

    public boolean isTuesdayRepetition() {
        return tuesdayRepetition;
    }

    public void setTuesdayRepetition(boolean tuesdayRepetition) {
        this.tuesdayRepetition = tuesdayRepetition;
    }

    public boolean isWednesdayRepetition() {
        return wednesdayRepetition;
    }

    public void setWednesdayRepetition(boolean wednesdayRepetition) {
        this.wednesdayRepetition = wednesdayRepetition;
    }

    public boolean isThursdayRepetition() {
        return thursdayRepetition;
    }

    public void setThursdayRepetition(boolean thursdayRepetition) {
        this.thursdayRepetition = thursdayRepetition;
    }

    public boolean isFridayRepetition() {
        return fridayRepetition;
    }

    public void setFridayRepetition(boolean fridayRepetition) {
        this.fridayRepetition = fridayRepetition;
    }

    public boolean isSaturdayRepetition() {
        return saturdayRepetition;
    }

    public void setSaturdayRepetition(boolean saturdayRepetition) {
        this.saturdayRepetition = saturdayRepetition;
    }

    public boolean isSundayRepetition() {
        return sundayRepetition;
    }

    public void setSundayRepetition(boolean sundayRepetition) {
        this.sundayRepetition = sundayRepetition;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Two states with fixed bytes. 0xAA is cast because it exceeds the byte range, so as a Java
     * byte it equals -86.
     */
    public enum PedoVFAlarmDisplayState {

        PedoVFAlarmDisplayStateVisible((byte) 0x55),
        PedoVFAlarmDisplayStateInvisible((byte) 0xAA);

        private byte value;

        PedoVFAlarmDisplayState(byte valueStr) {
            this.value = valueStr;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Only 0x55 maps to visible; every other byte, not just 0xAA, yields invisible. The
         * literal 0x55 fits in a byte, so this comparison needs no cast.
         */
        public static PedoVFAlarmDisplayState stateOf(byte valueStr) {
            if (valueStr == 0x55) return PedoVFAlarmDisplayStateVisible;
            return PedoVFAlarmDisplayStateInvisible;
        }
    }

    /**
     * Type codes run 0 to 7, one per constant, and getValue returns that code for sending.
     */
    public enum PedoVFAlarmType {

        PedoVFAlarmTypeGetup((byte) 0),
        PedoVFAlarmTypeSleep((byte) 1),
        PedoVFAlarmTypeWorkout((byte) 2),
        PedoVFAlarmTypeMedicine((byte) 3),
        PedoVFAlarmTypeAppointment((byte) 4),
        PedoVFAlarmTypeParty((byte) 5),
        PedoVFAlarmTypeMeeting((byte) 6),
        PedoVFAlarmTypeCustom((byte) 7);

        private byte value;

        PedoVFAlarmType(byte valueStr) {
            this.value = valueStr;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Checks codes 0 to 6 in order. Any other byte, including 7, values above 7 and negative
         * bytes, yields PedoVFAlarmTypeCustom, so typeOf(getValue()) gives back every constant.
         */
        public static PedoVFAlarmType typeOf(byte valueStr) {
            if (valueStr == 0) {
                return PedoVFAlarmTypeGetup;
            } else if (valueStr == 1) {
                return PedoVFAlarmTypeSleep;
            } else if (valueStr == 2) {
                return PedoVFAlarmTypeWorkout;
            } else if (valueStr == 3) {
                return PedoVFAlarmTypeMedicine;
            } else if (valueStr == 4) {
                return PedoVFAlarmTypeAppointment;
            } else if (valueStr == 5) {
                return PedoVFAlarmTypeParty;
            } else if (valueStr == 6) {
                return PedoVFAlarmTypeMeeting;
            } else {
                return PedoVFAlarmTypeCustom;
            }
        }
    }
}
