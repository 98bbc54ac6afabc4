// Stand-in for com.velveria.pclinklibrary.af.RRPoint, missing from the vendored TD-meter SDK: a
// peak or trough that RRAnalysis finds in the pulse wave.
package com.velveria.pclinklibrary.af;

public class RRPoint {
    private final int location;
    private final int value;
    private final boolean isPeak;

    public RRPoint(int location, int value, boolean isPeak) {
        this.location = location;
        this.value = value;
        this.isPeak = isPeak;
    }

    /** Sample index in the wave. */
    public int getLocation() {
        return location;
    }

    public int getValue() {
        return value;
    }

    public boolean getIsPeak() {
        return isPeak;
    }
}
