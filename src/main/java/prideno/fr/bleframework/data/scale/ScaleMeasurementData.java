/*
 * Carries one scale reading: three status flags and ten integer body values tied to the device MAC
 * and timestamp given to the base class. Objects are made bare through the two-argument
 * constructor or filled through the nested Builder, whose chained setters collect values and whose
 * build() copies them into a new object. The class has no setters, so its values are only read
 * through the is/get methods after construction.
 */
package prideno.fr.bleframework.data.scale;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * Implement a Bluetooth data class for the scale device
 */
public class ScaleMeasurementData extends GenericDeviceData {

    /**
     * Flags are stored as given; nothing here ties them to the numeric values.
     */
    private boolean weightLock;
    private boolean bodyCompoFlag;
    private boolean error;
    /**
     * Numeric body values are stored exactly as given, with no unit conversion or range check;
     * anything not supplied stays 0.
     */
    private int gender;
    private int age;
    private int bodyHeight;
    private int bodyWeight;
    private int fatPercentage;
    private int boneWeight;
    private int muscle;
    private int visceraFatPercentage;
    private int waterPercentage;
    private int calorie;

    @Override
    public String toString() {
        // Joins field names and values into one line, e.g. ScaleMeasurementData{weightLock=true,
        // error=false, ... calorie=0}.
        return "ScaleMeasurementData{" +
                "weightLock=" + weightLock +
                ", error=" + error +
                ", gender=" + gender +
                ", age=" + age +
                ", bodyHeight=" + bodyHeight +
                ", bodyWeight=" + bodyWeight +
                ", fatPercentage=" + fatPercentage +
                ", boneWeight=" + boneWeight +
                ", muscle=" + muscle +
                ", visceraFatPercentage=" + visceraFatPercentage +
                ", waterPercentage=" + waterPercentage +
                ", calorie=" + calorie +
                '}';
    }

    /**
     * Leaves every measurement field at its Java default (false or 0); only the base-class MAC and
     * timestamp are set.
     */
    public ScaleMeasurementData(String mac, long timestamp) {
        super(mac, timestamp);
    }

    /**
     * Constructor by builder
     *
     * @param builder builder
     */
    public ScaleMeasurementData(Builder builder) {
        // The builder's mac and timestamp go to the base class first, as Java requires super()
        // before any field assignment; each remaining builder field is then copied one to one.
        super(builder.mac, builder.timestamp);
        this.weightLock = builder.weightLock;
        this.bodyCompoFlag = builder.bodyCompoFlag;
        this.error = builder.error;
        this.gender = builder.gender;
        this.age = builder.age;
        this.bodyHeight = builder.bodyHeight;
        this.bodyWeight = builder.bodyWeight;
        this.fatPercentage = builder.fatPercentage;
        this.boneWeight = builder.boneWeight;
        this.muscle = builder.muscle;
        this.visceraFatPercentage = builder.visceraFatPercentage;
        this.waterPercentage = builder.waterPercentage;
        this.calorie = builder.calorie;
    }

    public boolean isWeightLock() {
        return weightLock;
    }

    public boolean isBodyCompoFlag() {
        return bodyCompoFlag;
    }

    public boolean isError() {
        return error;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getBodyHeight() {
        return bodyHeight;
    }

    public int getBodyWeight() {
        return bodyWeight;
    }

    public int getFatPercentage() {
        return fatPercentage;
    }

    public int getBoneWeight() {
        return boneWeight;
    }

    public int getMuscle() {
        return muscle;
    }

    public int getVisceraFatPercentage() {
        return visceraFatPercentage;
    }

    public int getWaterPercentage() {
        return waterPercentage;
    }

    public int getCalorie() {
        return calorie;
    }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * Mirrors the data class fields plus mac and timestamp; fields not set by a setter keep
         * false or 0 when build() runs.
         */
        private String mac;
        private long timestamp;
        private boolean weightLock;
        private boolean bodyCompoFlag;
        private boolean error;
        private int gender;
        private int age;
        private int bodyHeight;
        private int bodyWeight;
        private int fatPercentage;
        private int boneWeight;
        private int muscle;
        private int visceraFatPercentage;
        private int waterPercentage;
        private int calorie;


        /**
         * mac and timestamp are required by this constructor; every other value is optional.
         */
        public Builder(String mac, long timestamp) {
            this.mac = mac;
            this.timestamp = timestamp;
        }

        /**
         * Each setter overwrites its field and returns this builder, so calls chain and a repeated
         * call keeps only the last value, e.g. age(30).age(31) stores 31.
         */
        public Builder weightLock(boolean weightLock) {
            this.weightLock = weightLock;
            return this;
        }

        public Builder bodyCompoFlag(boolean bodyCompoFlag) {
            this.bodyCompoFlag = bodyCompoFlag;
            return this;
        }

        public Builder error(boolean error) {
            this.error = error;
            return this;
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public Builder bodyHeight(int bodyHeight) {
            this.bodyHeight = bodyHeight;
            return this;
        }

        public Builder bodyWeight(int bodyWeight) {
            this.bodyWeight = bodyWeight;
            return this;
        }

        public Builder fatPercentage(int fatPercentage) {
            this.fatPercentage = fatPercentage;
            return this;
        }

        public Builder boneWeight(int boneWeight) {
            this.boneWeight = boneWeight;
            return this;
        }

        public Builder muscle(int muscle) {
            this.muscle = muscle;
            return this;
        }

        public Builder visceraFatPercentage(int visceraFatPercentage) {
            this.visceraFatPercentage = visceraFatPercentage;
            return this;
        }

        public Builder waterPercentage(int waterPercentage) {
            this.waterPercentage = waterPercentage;
            return this;
        }

        public Builder calorie(int calorie) {
            this.calorie = calorie;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so one builder can
         * produce several readings: after build(), bodyWeight(70) then build() again gives a
         * second object whose only change is bodyWeight 70.
         */
        public ScaleMeasurementData build() {
            return new ScaleMeasurementData(this);
        }
    }
}
