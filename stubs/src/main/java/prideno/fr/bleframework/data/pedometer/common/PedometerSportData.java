// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.common.PedometerSportData,
// missing from the vendored tree: the activity of one pedometer day (totals and per-slot items).
package prideno.fr.bleframework.data.pedometer.common;

import java.util.ArrayList;

/**
 * Activity of one day: its date, totals, the slot length and the per-slot items. sportItemSize
 * and packetSize are what the device announced, kept apart from the list actually received.
 */
public class PedometerSportData {

    private int year;
    private int month;
    private int day;
    private int step;
    private int calorie;
    private int distance;
    private int duration;
    private int timeSpan;
    private int sportItemSize;
    private int packetSize;
    private ArrayList<PedometerSportItem> sportItems;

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Length of one slot, in minutes.
     */
    public int getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public int getSportItemSize() {
        return sportItemSize;
    }

    public void setSportItemSize(int sportItemSize) {
        this.sportItemSize = sportItemSize;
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
    public ArrayList<PedometerSportItem> getSportItems() {
        return sportItems;
    }

    public void setSportItems(ArrayList<PedometerSportItem> sportItems) {
        this.sportItems = sportItems;
    }
}
