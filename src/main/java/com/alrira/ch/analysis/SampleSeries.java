/*
 * Holds paired x and y sample arrays as public fields, storing the arrays passed to it.
 */
package com.alrira.ch.analysis;

public class SampleSeries {
    public double[] xValues;
    public double[] yValues;
    
    public SampleSeries(double[] xValues, double[] yValues) {
        this.xValues = xValues;
        this.yValues = yValues;
    }
}
