// Stand-in for com.velveria.pclinklibrary.af.LossPoint, missing from the vendored TD-meter SDK: a
// gap in the pulse wave's sequence numbers that RRAnalysis records.
package com.velveria.pclinklibrary.af;

public class LossPoint {
    private final int index;
    private final int count;

    public LossPoint(int index, int count) {
        this.index = index;
        this.count = count;
    }

    /** Number of samples missing after the index. */
    public int getCount() {
        return count;
    }
}
