/*
 * Holds one user profile for the scale: an identifier, a validity flag, height, age and gender, on
 * top of the MAC and timestamp kept by the base class. Objects come from one of three
 * constructors, the last fed by the nested Builder, and are then read through getters; toString
 * gives a one-line summary.
 */
package prideno.fr.bleframework.data.scale;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * class for the ScaleV2 profile
 */
public class ScaleV2ProfileData extends GenericDeviceData {

    /**
     * Gender codes; the gender field is a plain int and no code here checks it against these two
     * values.
     */
    private static final int MALE = 0;
    private static final int FEMALE = 1;

    private int identifier;
    private boolean valid;
    private int height;
    private int age;
    private int gender;

    public ScaleV2ProfileData(String mac, long timestamp) {
        super(mac, timestamp);
    }

    public ScaleV2ProfileData(String mac, long timestamp, int identifier, boolean valid,
                              int height, int age, int gender) {
        super(mac, timestamp);
        this.identifier = identifier;
        this.valid = valid;
        this.height = height;
        this.age = age;
        this.gender = gender;
    }

    public ScaleV2ProfileData(Builder builder) {
        super(builder.mac, builder.timestamp);
        this.identifier = builder.identifier;
        this.valid = builder.valid;
        this.height = builder.height;
        this.age = builder.age;
        this.gender = builder.gender;
    }

    @Override
    public String toString() {
        // For identifier 2, height 175, age 30, gender 1 and valid true this gives [id: 2 height:
        // 175 age: 30 gender: 1] (valid).
        return "[id: "+identifier+" height: "+height+" age: "+age+" gender: "+gender+"] ("+(valid ? "valid" : "invalid")+")";
    }

    public int getIdentifier() {
        return identifier;
    }

    public boolean isValid() {
        return valid;
    }

    public int getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Static getters expose the private gender codes, 0 for male and 1 for female.
     */
    public static int getMALE() {
        return MALE;
    }

    public static int getFEMALE() {
        return FEMALE;
    }

    /**
     * Builder
     */
    public static class Builder {
        private String mac;
        private long timestamp;
        private int identifier;
        private boolean valid;
        private int height;
        private int age;
        private int gender;

        public Builder(String mac, long timestamp) {
            this.mac = mac;
            this.timestamp = timestamp;
        }

        public Builder identifier(int identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder valid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        /**
         * Creates a new profile from this builder's current field values; unset fields stay false
         * or 0.
         */
        public ScaleV2ProfileData build(Builder builder) {
            return new ScaleV2ProfileData(this);
        }
    }
}
