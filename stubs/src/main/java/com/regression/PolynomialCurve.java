// Stand-in for com.regression.PolynomialCurve (unserved curve-fitting library): the values of a
// fitted polynomial at the given x positions.
package com.regression;

public class PolynomialCurve {

    private final double[] values;

    public PolynomialCurve(double[] x, PolynomialFit fit) {
        double[] c = fit.getCoefficients();
        values = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            double v = 0;
            for (double k : c) v = v * x[i] + k;
            values[i] = v;
        }
    }

    public double[] getValues() {
        return values;
    }
}
