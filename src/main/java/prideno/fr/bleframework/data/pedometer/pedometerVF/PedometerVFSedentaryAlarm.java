/*
 * Holds one sedentary-alarm schedule: start and end times kept as separate hour and minute fields,
 * an interval, an enable flag and a repeat flag for each weekday. Callers fill it through the
 * setters, and toString renders the whole state on one line. All ints start at 0 and all flags at
 * false.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

/**
 * Utilisé pour la montre pedometerVF
 */

public class PedometerVFSedentaryAlarm {
    /**
     * Hours and minutes are stored as given. Nothing here checks that the start comes before the
     * end or that values stay within a clock range.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    /**
     * Printed raw by toString. This class attaches no unit to the value.
     */
    private int interval;
    private boolean alarmEnable;
    /**
     * One flag per day, starting with Monday. toString prints the days in this same order.
     */
    private boolean mondayRepetition;
    private boolean tuesdayRepetition;
    private boolean wednesdayRepetition;
    private boolean thursdayRepetition;
    private boolean fridayRepetition;
    private boolean saturdayRepetition;
    private boolean sundayRepetition;


    public int getStartHour() {return startHour;}
    public int getStartMinute() {return startMinute;}
    public int getEndHour() {return endHour;}
    public int getEndMinute() {return endMinute;}
    public int getInterval() {return interval;}
    public boolean isAlarmEnable() {return alarmEnable;}
    public boolean isMondayRepetition() {return mondayRepetition;}
    public boolean isTuesdayRepetition() {return tuesdayRepetition;}
    public boolean isWednesdayRepetition() {return wednesdayRepetition;}
    public boolean isThursdayRepetition() {return thursdayRepetition;}
    public boolean isFridayRepetition() {return fridayRepetition;}
    public boolean isSaturdayRepetition() {return saturdayRepetition;}
    public boolean isSundayRepetition() {return sundayRepetition;}

    /***** SETTERS *****/
    public void setStartHour(int startHour) {this.startHour = startHour;}
    public void setStartMinute(int startMinute) {this.startMinute = startMinute;}
    public void setEndHour(int endHour) {this.endHour = endHour;}
    public void setEndMinute(int endMinute) {this.endMinute = endMinute;}
    public void setInterval(int interval) {this.interval = interval;}
    public void setAlarmEnable(boolean alarmEnable) {this.alarmEnable = alarmEnable;}
    public void setMondayRepetition(boolean mondayRepetition) {this.mondayRepetition = mondayRepetition;}
    public void setTuesdayRepetition(boolean tuesdayRepetition) {this.tuesdayRepetition = tuesdayRepetition;}
    public void setWednesdayRepetition(boolean wednesdayRepetition) {this.wednesdayRepetition = wednesdayRepetition;}
    public void setThursdayRepetition(boolean thursdayRepetition) {this.thursdayRepetition = thursdayRepetition;}
    public void setFridayRepetition(boolean fridayRepetition) {this.fridayRepetition = fridayRepetition;}
    public void setSaturdayRepetition(boolean saturdayRepetition) {this.saturdayRepetition = saturdayRepetition;}
    public void setSundayRepetition(boolean sundayRepetition) {this.sundayRepetition = sundayRepetition;}


    @Override
    public String toString() {
        // Minutes are not zero-padded. For example, start 9:00, end 17:30, interval 60, enabled,
        // Monday to Friday on prints as [9:0]->[17:30]: 60 [true](true true true true true false
        // false). The default locale can change how the digits are written.
        return String.format(Locale.getDefault(),"[%d:%d]->[%d:%d]: %d [%s](%s %s %s %s %s %s %s)", startHour, startMinute, endHour, endMinute, interval, alarmEnable ? "true":"false", mondayRepetition ? "true":"false", tuesdayRepetition ? "true":"false", wednesdayRepetition ? "true":"false", thursdayRepetition ? "true":"false", fridayRepetition ? "true":"false", saturdayRepetition ? "true":"false", sundayRepetition ? "true":"false");
    }
}
