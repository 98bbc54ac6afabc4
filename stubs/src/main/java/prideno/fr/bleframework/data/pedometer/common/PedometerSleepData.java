// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.common.PedometerSleepData,
// missing from the vendored tree: the sleep of one pedometer night (summary and sleep phases).
package prideno.fr.bleframework.data.pedometer.common;

import java.util.ArrayList;

/**
 * Sleep of one night: its date, end time, duration, phase counts and durations, and the phases
 * in order. sleepItemSize and packetSize are what the device announced, kept apart from the list
 * actually received.
 */
public class PedometerSleepData {

    private int year;
    private int month;
    private int day;
    private int endHour;
    private int endMinute;
    private int duration;
    private int lightSleepCount;
    private int deepSleepCount;
    private int awakeCount;
    private int lightSleepDuration;
    private int deepSleepDuration;
    private int sleepItemSize;
    private int packetSize;
    private ArrayList<PedometerSleepItem> sleepItems;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * Length of the night, in minutes.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLightSleepCount() {
        return lightSleepCount;
    }

    public void setLightSleepCount(int lightSleepCount) {
        this.lightSleepCount = lightSleepCount;
    }

    public int getDeepSleepCount() {
        return deepSleepCount;
    }

    public void setDeepSleepCount(int deepSleepCount) {
        this.deepSleepCount = deepSleepCount;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(int awakeCount) {
        this.awakeCount = awakeCount;
    }

    public int getLightSleepDuration() {
        return lightSleepDuration;
    }

    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getSleepItemSize() {
        return sleepItemSize;
    }

    public void setSleepItemSize(int sleepItemSize) {
        this.sleepItemSize = sleepItemSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    /**
     * The list as stored (null until set); callers add to it in place.
     */
    public ArrayList<PedometerSleepItem> getSleepItems() {
        return sleepItems;
    }

    public void setSleepItems(ArrayList<PedometerSleepItem> sleepItems) {
        this.sleepItems = sleepItems;
    }
}
