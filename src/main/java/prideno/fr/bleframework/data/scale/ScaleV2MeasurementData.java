package prideno.fr.bleframework.data.scale;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * Implement a Bluetooth data class for the ScaleV2 device
 */
public class ScaleV2MeasurementData extends GenericDeviceData {

    /**
     * True if a stored user is detected. False if a guest user is being used.
     */
    private boolean profileFlag;

    /**
     * If it is set, body composition analysis are present.
     */
    private boolean bodyCompoFlag;

    /**
     * If it is set, an error occurs during measurement or when
     * analyzing results.
     */
    private boolean errorFlag;

    /**
     * If the value is set, the result is locked.
     */
    private boolean lockFlag;

    /**
     * The total body weight measured.
     */
    private int weight;

    /**
     * Total Fat / Total qty of body weight
     */
    private int bodyFatPercentage;

    /**
     * Total water percentage
     */
    private int waterPercentage;

    /**
     * Muscle percentage
     */
    private int musclePercentage;

    /**
     * Total weight of bones in the body
     */
    private int boneWeight;

    /**
     * Basal Metabolic Rate
     */
    private int BMR;

    /**
     * Every measurement field stays false or 0, and the class has no setters.
     */
    public ScaleV2MeasurementData(String mac, long timestamp) {
        super(mac, timestamp);
    }

    /**
     * The arguments are positional and there are eight ints and booleans in a row, so swapping two
     * of them still compiles. The Builder avoids that problem.
     */
    public ScaleV2MeasurementData(String mac, long timestamp,
                                  boolean profileFlag,
                                  boolean bodyCompoFlag,
                                  boolean errorFlag, boolean lockFlag,
                                  int weight,
                                  int bodyFatPercentage,
                                  int waterPercentage,
                                  int musclePercentage,
                                  int boneWeight,
                                  int BMR) {
        super(mac, timestamp);
        this.profileFlag = profileFlag;
        this.bodyCompoFlag = bodyCompoFlag;
        this.errorFlag = errorFlag;
        this.lockFlag = lockFlag;
        this.weight = weight;
        this.bodyFatPercentage = bodyFatPercentage;
        this.waterPercentage = waterPercentage;
        this.musclePercentage = musclePercentage;
        this.boneWeight = boneWeight;
        this.BMR = BMR;
    }

    /**
     * The builder's fields are copied one by one. A field added to both classes has to be copied
     * here as well, or it stays at its default.
     */
    public ScaleV2MeasurementData(Builder builder) {
        super(builder.mac, builder.timestamp);
        this.profileFlag = builder.profileFlag;
        this.bodyCompoFlag = builder.bodyCompoFlag;
        this.errorFlag = builder.errorFlag;
        this.lockFlag = builder.lockFlag;
        this.weight = builder.weight;
        this.bodyFatPercentage = builder.bodyFatPercentage;
        this.waterPercentage = builder.waterPercentage;
        this.musclePercentage = builder.musclePercentage;
        this.boneWeight = builder.boneWeight;
        this.BMR = builder.BMR;
    }

    public boolean isProfileFlag() {
        return profileFlag;
    }

    public boolean isBodyCompoFlag() {
        return bodyCompoFlag;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public boolean isLockFlag() {
        return lockFlag;
    }

    public int getWeight() {
        return weight;
    }

    public int getBodyFatPercentage() {
        return bodyFatPercentage;
    }

    public int getWaterPercentage() {
        return waterPercentage;
    }

    public int getMusclePercentage() {
        return musclePercentage;
    }

    public int getBoneWeight() {
        return boneWeight;
    }

    public int getBMR() {
        return BMR;
    }

    @Override
    public String toString() {
        // errorFlag is not printed, so an erroneous reading looks the same as a valid one in this
        // output. The "weight flag" label shows lockFlag.
        return "Weight:" + weight + "\n" +
                "Body fat:" + bodyFatPercentage + "\n" +
                "Water:" + waterPercentage + "\n" +
                "profileFlag:" + profileFlag + "\n" +
                "bodyCompoFlag:" + bodyCompoFlag + "\n" +
                "weight flag:" + lockFlag + "\n" +
                "muscle:" + musclePercentage + "\n" +
                "bone:" + boneWeight + "\n" +
                "BMR:" + BMR;
    }

    /**
     * Builder
     */
    public static class Builder {
        private String mac;
        private long timestamp;
        //True if a stored user is detected. False if a guest user is being used.
        private boolean profileFlag;
        // If it is set, body composition analysis are present.
        private boolean bodyCompoFlag;
        // If it is set, an error occurs during measurement or when analyzing results.
        private boolean errorFlag;
        // weight lock
        private boolean lockFlag;
        // weight
        private int weight;
        // body fat
        private int bodyFatPercentage;
        // waterPercentage
        private int waterPercentage;
        // muscle
        private int musclePercentage;
        // bone
        private int boneWeight;
        // BMR
        private int BMR;

        /**
         * mac and timestamp are needed for GenericDeviceData, so they are the only required
         * values.
         */
        public Builder(String mac, long timestamp) {
            this.mac = mac;
            this.timestamp = timestamp;
        }

        public Builder profileFlag(boolean profileFlag) {
            this.profileFlag = profileFlag;
            return this;
        }

        public Builder bodyCompoFlag(boolean bodyCompoFlag) {
            this.bodyCompoFlag = bodyCompoFlag;
            return this;
        }

        public Builder errorFlag(boolean errorFlag) {
            this.errorFlag = errorFlag;
            return this;
        }

        public Builder lockFlag(boolean lockFlag) {
            this.lockFlag = lockFlag;
            return this;
        }

        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }

        public Builder bodyFatPercentage(int bodyFatPercentage) {
            this.bodyFatPercentage = bodyFatPercentage;
            return this;
        }

        public Builder waterPercentage(int waterPercentage) {
            this.waterPercentage = waterPercentage;
            return this;
        }

        public Builder musclePercentage(int musclePercentage) {
            this.musclePercentage = musclePercentage;
            return this;
        }

        public Builder boneWeight(int boneWeight) {
            this.boneWeight = boneWeight;
            return this;
        }

        public Builder BMR(int BMR) {
            this.BMR = BMR;
            return this;
        }

        /**
         * Every call makes a new independent object from the builder's current state.
         */
        public ScaleV2MeasurementData build() {
            return new ScaleV2MeasurementData(this);
        }
    }
}
