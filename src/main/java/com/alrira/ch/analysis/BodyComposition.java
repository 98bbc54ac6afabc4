/*
 * Derives body mass index, a body-fat estimate and a daily energy figure from height in
 * centimetres, weight, age and sex. The constructor computes all three once, so the getters only
 * read stored results, and nothing recalculates them later.
 */
package com.alrira.ch.analysis;

public class BodyComposition {
    private float bmi;
    private float bodyFat;
    private float energy;
    private int height;
    private int weight;
    private int age;
    private boolean male;

    public BodyComposition(int height, int weight, int age, boolean male) {
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.male = male;
        calculate();
    }

    private void calculate() {
        // height is given in centimetres
        this.bmi = (float)(this.weight / Math.pow(this.height / 100.0F, 2.0D));
        // Body fat is linear in BMI and age, and 10.8 is subtracted for males; BMI 22 at age 30 as
        // a male gives 26.4 + 6.9 - 5.4 - 10.8 = 17.1.
        this.bodyFat = (1.2F * this.bmi + this.age * 0.23F - 5.4F - (this.male ? 10.8F : 0.0F));
        if (this.male) {
            this.energy = (this.weight * 13.7F + this.height * 5.0F - this.age * 6.8F + 66.0F);
            return;
        }
        this.energy = (this.weight * 9.6F + this.height * 1.8F - this.age * 4.7F + 655.0F);
    }

    public float getBmi() {
        return this.bmi;
    }

    public float getBodyFat() {
        return this.bodyFat;
    }

    /**
     * Activity above 10000 scales the base energy by 1.5 and above 6000 by 1.2; both limits are
     * exclusive, so exactly 6000 returns the unscaled value.
     */
    public float getEnergy(int activity) {
        if (activity > 10000) {
            return 1.5F * this.energy;
        }
        if (activity > 6000) {
            return 1.2F * this.energy;
        }
        return this.energy;
    }
}
