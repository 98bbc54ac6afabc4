// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFRealTimeData,
// missing from the vendored tree: the live counters the VF pedometer sends in real-time mode.
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * Live counters of the day so far: steps, calories, distance, active duration and heart rate.
 */
public class PedometerVFRealTimeData {

    private int step;
    private int calorie;
    private int distance;
    private int duration;
    private int heartRate;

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

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
