// Stand-in for the HC-03 SDK's blood pressure listener (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// what BpTask reports.
package com.zendatro.infs;

public interface OnBpResultListener {

    /** Pressures in mmHg, heart rate in beats per minute. */
    void onBpResult(int systolic, int diastolic, int heartRate);
}
