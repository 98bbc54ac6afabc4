/*
 * Estimates an energy rate from heart rate with sex-specific linear coefficients. The constructor
 * fixes the base from weight and age, and estimate adds the heart-rate term, divides by 252 and
 * returns 0 for non-positive results.
 */
package com.alrira.ch.analysis;

public class EnergyEstimator {
    private double base = 0.0D;
    private boolean male = true;

    public EnergyEstimator(boolean isMale, double weight, int age) {
        this.male = isMale;
        if (this.male) {
            base = (weight * 0.2D + -55.1D + age * 0.2D);
            return;
        }
        base = (weight * 0.13D + -20.5D + age * 0.07D);
    }

    public double estimate(int hr) {
        double d = (base + hr * (this.male ? 0.63D : 0.45D)) / 252.0D;
        if (d > 0.0D) {
            return d;
        }
        return 0.0D;
    }
}
