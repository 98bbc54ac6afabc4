// Stand-in for com.regression.PolynomialFit, a small curve-fitting library that no registry
// serves: a least-squares polynomial fit of the given order (normal equations, Gauss-Jordan).
package com.regression;

public class PolynomialFit {

    private final double[] coefficients;

    /**
     * Fits y = c[0] x^order + ... + c[order]; the coefficients run from the highest power down.
     *
     * @throws IllegalArgumentException when there are fewer points than coefficients or the
     *                                  system is singular (for example all x equal)
     */
    public PolynomialFit(double[] x, double[] y, int order) {
        int n = order + 1;
        if (order < 0 || x.length != y.length || x.length < n)
            throw new IllegalArgumentException("need at least " + n + " points of equal length");
        double[][] a = new double[n][n + 1];
        for (int p = 0; p < x.length; p++) {
            double[] powers = new double[2 * n - 1];
            powers[0] = 1;
            for (int k = 1; k < powers.length; k++) powers[k] = powers[k - 1] * x[p];
            for (int r = 0; r < n; r++) {
                for (int c = 0; c < n; c++) a[r][c] += powers[r + c];
                a[r][n] += powers[r] * y[p];
            }
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int r = col + 1; r < n; r++) if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) pivot = r;
            if (Math.abs(a[pivot][col]) < 1e-12) throw new IllegalArgumentException("singular fit");
            double[] t = a[col]; a[col] = a[pivot]; a[pivot] = t;
            for (int r = 0; r < n; r++) {
                if (r == col) continue;
                double f = a[r][col] / a[col][col];
                for (int c = col; c <= n; c++) a[r][c] -= f * a[col][c];
            }
        }
        coefficients = new double[n];
        for (int k = 0; k < n; k++) coefficients[order - k] = a[k][n] / a[k][k];
    }

    /** The fitted coefficients, highest power first. */
    public double[] getCoefficients() {
        return coefficients.clone();
    }
}
