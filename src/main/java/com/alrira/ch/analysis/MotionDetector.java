/*
 * Keeps ring buffers of recent energy magnitudes (elements 0-2) and acceleration magnitudes
 * (elements 4-5). It reports motion when the acceleration one slot before the newest reaches 3600
 * and the largest of the last 100 energies reaches 1.67.
 */
package com.alrira.ch.analysis;

public class MotionDetector {
    private static final float ENERGY_THRESHOLD = 1.67f;
    private static final float ACCEL_THRESHOLD = 3600;
    private float[] energyHistory = new float[100];
    private float[] accelHistory = new float[50];
    private int energyIndex = 0;
    private int accelIndex = 0;

    public boolean detectMotion(float[] refinedSample) {
        boolean motionDetected = false;
        int temp = 0;

        float accel = (float) Math.sqrt(Math.pow(refinedSample[4], 2) +
                Math.pow(refinedSample[5], 2));

        float energy = (float) Math.sqrt(Math.pow(refinedSample[0], 2) +
                Math.pow(refinedSample[1], 2) +
                Math.pow(refinedSample[2], 2));

        energyHistory[energyIndex] = energy;

        if(++energyIndex >= energyHistory.length) {
            energyIndex = 0;
        }

        // This is taken before the write, and for accelIndex 0 or 1 it becomes the last slot, 49.
        temp = accelIndex - 1; // index of the previous acceleration sample
        if(temp <= 0) {
            temp = accelHistory.length - 1;
        }

        accelHistory[accelIndex] = accel;

        if(++accelIndex >= accelHistory.length) {
            accelIndex = 0;
        }

        if(accelHistory[temp] >= ACCEL_THRESHOLD) {
            // Scans all 100 slots, including any not yet written, which stay 0.
            float maxEnergy = 0.0f;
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
