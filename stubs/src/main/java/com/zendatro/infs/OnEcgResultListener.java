// Stand-in for the HC-03 SDK's ECG listener (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// what EcgTask reports.
package com.zendatro.infs;

public interface OnEcgResultListener {

    /** Raw ECG samples, in the order the device sent them (only with setDrawWaveDataArray(true)). */
    void onDrawWave(int[] samples);

    /** @param bpm heart rate in beats per minute */
    void onHeartRate(int bpm);

    /** @param breathsPerMinute respiration rate */
    void onRespiratoryRate(int breathsPerMinute);

    /** @param milliseconds heart rate variability */
    void onHrv(int milliseconds);
}
