package com.alrira.ch.analysis;

public class CalorieCalculator {
    private int baseValue;
    private float accumulatedEnergy;
    private float energy;
    private float rate;
    private float slope;
    public static final float LOW_SPEED_LIMIT = 12.0f;

    /**
     * Class constructor
     *
     * @param isMale a boolean value indicating gender, true: male, false: female.
     * @param stride a base value used to compute energy rate.
     */
    public CalorieCalculator(boolean isMale, int stride) {
        this.slope = 0.0f;
        this.rate = 0.0f;
        this.accumulatedEnergy = 0.0f;
        this.energy = 0.0f;
        this.baseValue = 0;
        // Integer cast truncates, so a stride of 170 gives 70 for a male (70.55) and 70 for a
        // female (70.21); the base value only changes in whole units.
        this.baseValue = isMale ? (int) (stride * 0.415f) : (int) (stride * 0.413f);
    }

    /**
     * This method implements the formula for computing calories burnt,
     * given the current speed and accumulation duration
     *
     * @param speedInKph a float value indicating speed in kilometers per hour.
     * @param duration   an integer used to convert into hours.
     * @return a float value indicating the calories burnt.
     */
     public float accumulateEnergy(float speedInKph, int duration) {
        float ret; // passing back
        float procedureValue; // Procedural value.
        float k = this.slope; // Coefficient, depending on the slope.
        // Exactly 12.0 km/h still takes the low-speed branch; the two branches swap the weights on
        // speed (0.1 vs 0.2) and on slope (1.8 vs 0.9).
        if (speedInKph <= LOW_SPEED_LIMIT) {
            procedureValue = (((speedInKph * 0.1f) + 3.5f) +
                    (speedInKph * 1.8f * k)) / 3.5f;
            // Subtracting one takes away the resting share, because 3.5 / 3.5 contributes exactly
            // 1 to the quotient.
            procedureValue--;
        } else {
            procedureValue = (((speedInKph * 0.2f) + 3.5f) +
                    (speedInKph * 0.9f * k)) / 3.5f;
            procedureValue--;
        }
        // Adds to the running total rather than replacing it, so the returned value is the
        // cumulative energy since the last initEnergy call.
        this.accumulatedEnergy += (procedureValue * 3.5f * duration) / 200;
        ret = this.accumulatedEnergy;
        return ret;
    }

    public float computeRate(int value) {
        float result = 0.0f;
        result = this.baseValue * value;
        // With a base value of 70 and an input of 1000 this gives 70000 / 100000 = 0.7; any result
        // below 0.001 is cleared to zero.
        this.rate = result / 100000;
        if (this.rate < 0.001) {
            this.rate = 0.0f;
        }
        return this.rate;
    }

    public float computeEnergy(Boolean isMale, int factor, int exp, int step, int inMinute) {
        float result;
        if (isMale) {
            result = (factor * 0.2017f) + (exp * 0.1988f) + (step * 0.6309f);
            // The result may come out negative when the weighted sum is below the constant; it is
            // not clamped.
            result = (result - 55.0969f) * inMinute / 60;
        } else {
            result = (factor * 0.074f) - (exp * 0.1263f) + (step * 0.4472f);
            result = (result - 20.4022f) * inMinute / 60;
        }
        result = result / 4.184f;
        this.energy = result;
        return this.energy;
    }

    /**
     * Resets the running total used by accumulateEnergy, seeding it with 0.05 per step, so 200
     * steps start at 10.
     */
    public float initEnergy(int step) {
        this.accumulatedEnergy = step * 0.05f;
        return this.accumulatedEnergy;
    }


}
