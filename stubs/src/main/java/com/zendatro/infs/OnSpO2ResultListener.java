// Stand-in for the HC-03 SDK's oximetry listener (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// what OxTask reports.
package com.zendatro.infs;

public interface OnSpO2ResultListener {

    /**
     * @param spo2      oxygen saturation in percent
     * @param heartRate pulse in beats per minute
     */
    void onSpO2Result(int spo2, int heartRate);
}
