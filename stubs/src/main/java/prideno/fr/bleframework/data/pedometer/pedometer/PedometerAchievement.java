// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometer.PedometerAchievement,
// missing from the vendored tree: one day's achievement record of the C-series pedometer.
package prideno.fr.bleframework.data.pedometer.pedometer;

/**
 * Achievement of one day: its date, speed, exercise amount and achievement value as the device
 * counts them.
 */
public class PedometerAchievement {

    private int year;
    private int month;
    private int day;
    private int speed;
    private int ex;
    private int achievement;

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

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getEx() {
        return ex;
    }

    public void setEx(int ex) {
        this.ex = ex;
    }

    public int getAchievement() {
        return achievement;
    }

    public void setAchievement(int achievement) {
        this.achievement = achievement;
    }
}
