// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData,
// missing from the vendored tree: the wearer profile of the C-series pedometer.
package prideno.fr.bleframework.data.pedometer.pedometer;

/**
 * Wearer profile: gender (0 or 1), age in years, height in cm, weight in kg and step length in cm.
 * Each field goes to the device as one byte.
 */
public class PedometerProfileData {

    private int gender;
    private int age;
    private int height;
    private int weight;
    private int stepLength;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStepLength() {
        return stepLength;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }

    @Override
    public String toString() {
        return "[gender: " + gender + " age: " + age + " height: " + height + " weight: " + weight
                + " step length: " + stepLength + "]";
    }
}
