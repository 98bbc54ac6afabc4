package com.alrira.ch.analysis;

/**
 * custom point (int x,int y)
 */
public class IntPoint {
    public int ratio;
    public int rrDeviation;

    public IntPoint(int rat, int rrd) {
        ratio = rat;
        rrDeviation = rrd;
    };
}
