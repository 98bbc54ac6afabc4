// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailyInfo,
// missing from the vendored tree: the totals of one day of the C-series pedometer.
package prideno.fr.bleframework.data.pedometer.pedometer;

/**
 * Totals of one day: steps, aerobic steps, calories, distance and active duration.
 */
public class PedometerDailyInfo {

    private int year;
    private int month;
    private int day;
    private int step;
    private int aerobicStep;
    private int calorie;
    private int distance;
    private int duration;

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

    public int getAerobicStep() {
        return aerobicStep;
    }

    public void setAerobicStep(int aerobicStep) {
        this.aerobicStep = aerobicStep;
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
}
