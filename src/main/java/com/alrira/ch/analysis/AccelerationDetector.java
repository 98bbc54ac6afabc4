package com.alrira.ch.analysis;

public class AccelerationDetector {
    /**
     * Both histories are ring buffers that start out at zero, so early calls compare against
     * zero-filled slots.
     */
    private static final float ENERGY_THRESHOLD = 1.67f;
    private static final float ACCEL_THRESHOLD = 3600;
    private float[] energyHistory = new float[100];
    private float[] accelHistory = new float[50];
    private int energyIndex = 0;
    private int accelIndex = 0;

    /**
     * Method that detects motion by analyzing energy history and acceleration history.
     * The method adds the latest values to the history buffers before the
     * determination is made.
     *
     * @param refinedSample sample whose elements 0-2 give the energy and 4-5 the acceleration
     * @return true if motion was detected
     */

    public boolean detectMotion(float[] refinedSample) {
        boolean motionDetected = false;
        int temp = 0;

        // Only samples 4 and 5 feed the acceleration and 0 to 2 feed the energy, so refinedSample
        // needs at least six elements.
        float accel = (float) Math.sqrt(Math.pow(refinedSample[4], 2) +
                Math.pow(refinedSample[5], 2));

        float energy = (float) Math.sqrt(Math.pow(refinedSample[0], 2) +
                Math.pow(refinedSample[1], 2) +
                Math.pow(refinedSample[2], 2));

        energyHistory[energyIndex] = energy;

        if(++energyIndex >= energyHistory.length) {
            energyIndex = 0;
        }

        // When accelIndex is 1, temp becomes 0, which also sends it to the last slot; so slot 0 is
        // never read as the previous sample.
        temp = accelIndex - 1; // index of the previous acceleration sample
        if(temp <= 0) {
            temp = accelHistory.length - 1;
        }

        accelHistory[accelIndex] = accel;

        if(++accelIndex >= accelHistory.length) {
            accelIndex = 0;
        }

        // Reads the slot before the one just written, so the current sample only counts on the
        // next call.
        if(accelHistory[temp] >= ACCEL_THRESHOLD) {
            float maxEnergy = 0.0f;
            // Takes the peak over all 100 energy slots, so a single high energy within the last
            // 100 calls is enough.
            for(int i = 0; i < energyHistory.length; i++ ) {
                if(energyHistory[i] > maxEnergy) {
                    maxEnergy = energyHistory[i];
                }
            }
            if(maxEnergy >= ENERGY_THRESHOLD) {
                motionDetected = true;
            }
        }

        return motionDetected;
    }


}
