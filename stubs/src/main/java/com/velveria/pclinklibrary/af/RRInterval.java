// Stand-in for com.velveria.pclinklibrary.af.RRInterval, missing from the vendored TD-meter SDK:
// one peak-to-peak interval of RRAnalysis, mutable because the analysis merges and sorts them.
package com.velveria.pclinklibrary.af;

public class RRInterval {
    private double value;
    private int interval;
    private int index;
    private int location;

    public RRInterval() {
    }

    /**
     * @param value    the interval in seconds
     * @param interval the interval in samples
     * @param index    a position (the closing peak's sample, or the place in an analysis window)
     * @param location the closing peak's sample
     */
    public RRInterval(double value, int interval, int index, int location) {
        this.value = value;
        this.interval = interval;
        this.index = index;
        this.location = location;
    }

    public RRInterval(RRInterval other) {
        this(other.value, other.interval, other.index, other.location);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
