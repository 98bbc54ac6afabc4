// Stand-in for the HC-03 SDK's body temperature listener (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// what BtTask reports.
package com.zendatro.infs;

public interface OnBtResultListener {

    /** @param celsius body temperature in degrees Celsius */
    void onBtResult(double celsius);
}
