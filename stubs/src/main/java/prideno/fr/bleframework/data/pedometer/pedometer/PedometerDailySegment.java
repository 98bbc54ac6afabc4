// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailySegment,
// missing from the vendored tree: one quarter-hour segment of a C-series pedometer day.
package prideno.fr.bleframework.data.pedometer.pedometer;

/**
 * One segment of a day. Mode 0 is a sport segment (calorie, step, distance, aerobic step); mode 1
 * is a sleep segment (eight raw sleep samples in sleepIndex).
 */
public class PedometerDailySegment {

    private int year;
    private int month;
    private int day;
    private int timeScale;
    private int mode;
    private int calorie;
    private int step;
    private int distance;
    private int aerobicStep;
    private Integer[] sleepIndex;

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

    /**
     * Index of the quarter hour in the day, 0 to 95.
     */
    public int getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(int timeScale) {
        this.timeScale = timeScale;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getAerobicStep() {
        return aerobicStep;
    }

    public void setAerobicStep(int aerobicStep) {
        this.aerobicStep = aerobicStep;
    }

    public Integer[] getSleepIndex() {
        return sleepIndex;
    }

    public void setSleepIndex(Integer[] sleepIndex) {
        this.sleepIndex = sleepIndex;
    }
}
