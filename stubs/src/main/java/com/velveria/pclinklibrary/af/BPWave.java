// Stand-in for com.velveria.pclinklibrary.af.BPWave, missing from the vendored TD-meter SDK: one
// sample of the pulse wave that RRAnalysis reads (value, extreme flag, 7-bit sequence number).
package com.velveria.pclinklibrary.af;

public class BPWave {
    private final int value;
    private final int isExtreme;
    private final int sn;

    public BPWave(int value, int isExtreme, int sn) {
        this.value = value;
        this.isExtreme = isExtreme;
        this.sn = sn;
    }

    public int getValue() {
        return value;
    }

    /** 1 on a sample the device flags as near a peak or trough, 0 otherwise (-1 also occurs). */
    public int getIsExtreme() {
        return isExtreme;
    }

    public int getSN() {
        return sn;
    }
}
