// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile,
// missing from the vendored tree: the wearer profile of the VF pedometer.
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

/**
 * Wearer profile: height in cm, weight, gender code and birth date, as the device stores them.
 */
public class PedometerVFUserProfile {

    private int height;
    private int weight;
    private int gender;
    private int birthYear;
    private int birthMonth;
    private int birthDay;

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "[height: %d weight: %d gender: %d birth: %04d-%02d-%02d]",
                height, weight, gender, birthYear, birthMonth, birthDay);
    }
}
