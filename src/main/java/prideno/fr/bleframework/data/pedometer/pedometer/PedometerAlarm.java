/*
 * Holds one alarm window: start and end time, a repeat period, a slot index, a master switch and
 * seven weekday switches, plus a name and an object the caller can attach. getWeekFlag folds the
 * weekday switches into one byte, and toString renders the same fields as text for logs. Setters
 * store values as given, with no range check on hours, minutes or the period.
 */
package prideno.fr.bleframework.data.pedometer.pedometer;

public class PedometerAlarm {


    private int startHour;
    private int startMinute;

    private int endHour;
    private int endMinute;

    private int repeatPeriod;
    private int index;

    private boolean generalEnable;

    private boolean sundayEnable;
    private boolean mondayEnable;
    private boolean tuesDayEnable;
    private boolean wednesdayEnable;
    private boolean thursdayEnable;
    private boolean fridayEnable;
    private boolean saturdayEnable;

    /**
     * Carried alongside the alarm for the caller; neither getWeekFlag nor toString reads
     * extrasName or extrasRef.
     */
    private String extrasName;
    private Object extrasRef;

    /**
     * Times print zero-padded to two digits. For example, index 2, period 15, 7:05 to 9:30 gives
     * "[2] (15 min) from 07:05 to 09:30". The weekday list runs Monday first and Sunday last,
     * unlike the bit order of getWeekFlag.
     */
    public String toString() {
        return "[" + this.index + "] (" + this.repeatPeriod + " min) " + "from " + String.format("%02d:%02d", this.startHour, this.startMinute) + " to " + String.format("%02d:%02d", this.endHour, this.endMinute) + "\n" +
                "General " + this.generalEnable + " Week: " +
                this.mondayEnable + "," + this.tuesDayEnable + "," + this.wednesdayEnable + "," +
                this.thursdayEnable + "," + this.fridayEnable + "," + this.saturdayEnable + "," +
                this.sundayEnable;
    }

    /**
     * Builds a weekday mask with Sunday in bit 0, Monday in bit 1, through Saturday in bit 6. Bit
     * 7 is never set, so the result stays within 0x00 to 0x7F and is non-negative as a byte.
     * Example: Sunday, Monday and Friday give 0x01 | 0x02 | 0x20 = 0x23.
     */
    public byte getWeekFlag() {

        byte flag = 0x00;

        if (this.sundayEnable) {
            // Plain assignment works here because flag is still 0x00 when Sunday is checked. This
            // check must stay first, or it would wipe bits set before it.
            flag = 0x01;
        }

        if (this.mondayEnable) {
            flag |= (0x01 << 1);
        }

        if (this.tuesDayEnable) {
            flag |= (0x01 << 2);
        }

        if (this.wednesdayEnable) {
            flag |= (0x01 << 3);
        }

        if (this.thursdayEnable) {
            flag |= (0x01 << 4);
        }

        if (this.fridayEnable) {
            flag |= (0x01 << 5);
        }

        if (this.saturdayEnable) {
            flag |= (0x01 << 6);
        }
        return flag;
    }

    public int getStartHour() {
        return this.startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return this.startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return this.endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return this.endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getRepeatPeriod() {
        return this.repeatPeriod;
    }

    public void setRepeatPeriod(int repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isGeneralEnable() {
        return generalEnable;
    }

    public void setGeneralEnable(boolean generalEnable) {
        this.generalEnable = generalEnable;
    }

    public boolean isSundayEnable() {
        return sundayEnable;
    }

    public void setSundayEnable(boolean sundayEnable) {
        this.sundayEnable = sundayEnable;
    }

    public boolean isMondayEnable() {
        return mondayEnable;
    }

    public void setMondayEnable(boolean mondayEnable) {
        this.mondayEnable = mondayEnable;
    }

    public boolean isTuesDayEnable() {
        return tuesDayEnable;
    }

    public void setTuesDayEnable(boolean tuesDayEnable) {
        this.tuesDayEnable = tuesDayEnable;
    }

    public boolean isWednesdayEnable() {
        return wednesdayEnable;
    }

    public void setWednesdayEnable(boolean wednesdayEnable) {
        this.wednesdayEnable = wednesdayEnable;
    }

    public boolean isThursdayEnable() {
        return thursdayEnable;
    }

    public void setThursdayEnable(boolean thursdayEnable) {
        this.thursdayEnable = thursdayEnable;
    }

    public boolean isFridayEnable() {
        return fridayEnable;
    }

    public void setFridayEnable(boolean fridayEnable) {
        this.fridayEnable = fridayEnable;
    }

    public boolean isSaturdayEnable() {
        return saturdayEnable;
    }

    public void setSaturdayEnable(boolean saturdayEnable) {
        this.saturdayEnable = saturdayEnable;
    }


    public String getExtrasName() {
        return extrasName;
    }

    public void setExtrasName(String extrasName) {
        this.extrasName = extrasName;
    }

    public Object getExtrasRef() {
        return extrasRef;
    }

    public void setExtrasRef(Object extrasRef)
    {
        this.extrasRef = extrasRef;
    }

    /**
     * Stores the caller's object as extrasRef; every other field keeps its Java default of zero,
     * false or null.
     */
    public PedometerAlarm(Object ref)
    {
        super();
        this.extrasRef = ref;
    }

    public PedometerAlarm()
    {
        super();
    }
}
