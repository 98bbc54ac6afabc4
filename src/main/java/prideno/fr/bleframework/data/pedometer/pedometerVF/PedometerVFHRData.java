/*
 * Holds one day of heart rate results, dated by year, month and day, with an offset, silenceHR,
 * three thresholds, three durations and a list of heart rate items. The fields are plain values
 * filled by setters, and no method computes one from another. The item list and the two size
 * fields are set independently, so nothing here keeps hrItemSize or packetSize equal to the list's
 * size.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.ArrayList;

public class PedometerVFHRData {

    private int year;
    private int month;
    private int day;
    private int offset;
    private int silenceHR;
    /**
     * The three thresholds and three durations are separate ints, and none is checked against
     * another. For example, aerobicThreshold may be set below burnFatThreshold.
     */
    private int burnFatThreshold;
    private int aerobicThreshold;
    private int limitThreshold;
    private int burnFatDuration;
    private int aerobicDuration;
    private int limitDuration;
    private int hrItemSize;
    private int packetSize;
    /**
     * hrItems is null until setHrItems is called, so callers must check it before iterating.
     */
    private ArrayList<PedometerVFHRItem> hrItems;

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

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSilenceHR() {
        return silenceHR;
    }

    public void setSilenceHR(int silenceHR) {
        this.silenceHR = silenceHR;
    }

    public int getBurnFatThreshold() {
        return burnFatThreshold;
    }

    public void setBurnFatThreshold(int burnFatThreshold) {
        this.burnFatThreshold = burnFatThreshold;
    }

    public int getAerobicThreshold() {
        return aerobicThreshold;
    }

    public void setAerobicThreshold(int aerobicThreshold) {
        this.aerobicThreshold = aerobicThreshold;
    }

    public int getLimitThreshold() {
        return limitThreshold;
    }

    public void setLimitThreshold(int limitThreshold) {
        this.limitThreshold = limitThreshold;
    }

    public int getBurnFatDuration() {
        return burnFatDuration;
    }

    public void setBurnFatDuration(int burnFatDuration) {
        this.burnFatDuration = burnFatDuration;
    }

    public int getAerobicDuration() {
        return aerobicDuration;
    }

    public void setAerobicDuration(int aerobicDuration) {
        this.aerobicDuration = aerobicDuration;
    }

    public int getLimitDuration() {
        return limitDuration;
    }

    public void setLimitDuration(int limitDuration) {
        this.limitDuration = limitDuration;
    }

    public int getHrItemSize() {
        return hrItemSize;
    }

    public void setHrItemSize(int hrItemSize) {
        this.hrItemSize = hrItemSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public ArrayList<PedometerVFHRItem> getHrItems() {
        return hrItems;
    }

    /**
     * Stores the list reference itself, not a copy. Later changes to the caller's list show
     * through getHrItems, and changes made through getHrItems show in the caller's list.
     */
    public void setHrItems(ArrayList<PedometerVFHRItem> hrItems) {
        this.hrItems = hrItems;
    }
}
