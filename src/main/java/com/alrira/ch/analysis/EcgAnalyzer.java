package com.alrira.ch.analysis;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.EigenvalueDecomposition;

import java.util.ArrayList;

public class EcgAnalyzer {

    private static final float scale = 5f;

    /**
     * Half the width of the peak-detection analysis window.
     */
    private static final int halfWindow = 4;

    /**
     * Number of consecutive samples after which a threshold starts to decay,
     * and the minimum distance between two separately kept peaks.
     */
    private static final int refractoryLimit = 20;

    /**
     * Mean of the X samples, computed by
     * {@link #accumulateMeansList(ArrayList, ArrayList, ArrayList)}.
     */
    private double meanX = 0.0d;

    /**
     * Mean of the Y samples, computed by
     * {@link #accumulateMeansList(ArrayList, ArrayList, ArrayList)}.
     */
    private double meanY = 0.0d;

    /**
     * Mean of the Z samples, computed by
     * {@link #accumulateMeansList(ArrayList, ArrayList, ArrayList)}.
     */
    private double meanZ = 0.0d;

    /**
     * Mean of the X samples, computed by
     * {@link #accumulateMeansArray(double[], double[], double[])}.
     */
    private double meanXArr = 0.0d;

    /**
     * Mean of the Y samples, computed by
     * {@link #accumulateMeansArray(double[], double[], double[])}.
     */
    private double meanYArr = 0.0d;

    /**
     * Mean of the Z samples, computed by
     * {@link #accumulateMeansArray(double[], double[], double[])}.
     */
    private double meanZArr = 0.0d;

    /**
     * Most recent mean signal amplitude produced by {@link #findPeaks(float[])}.
     */
    private float mean = 0.0f;

    /**
     * Most recent mean deviation produced by {@link #findPeaks(float[])}.
     */
    private float meanDeviation = 0.0f;

    // Peak and threshold state used by findPeaks.
    /**
     * Floor to which the upper threshold decays.
     */
    private float upperBaseline = 0.25f;

    /**
     * Ceiling to which the lower threshold decays.
     */
    private float lowerBaseline = -0.25f;

    /**
     * Floor to which the peak energy threshold decays.
     */
    private float minPeakAmp = 0.5f;

    /**
     * Current peak energy threshold.
     */
    private float peakAmp = 0.5f;

    /**
     * Current upper-peak amplitude threshold.
     */
    private float upperThreshold = 0.25f;

    /**
     * Current lower-peak amplitude threshold.
     */
    private float lowerThreshold = -0.25f;

    /**
     * Computes the eigenvectors of the supplied matrix.
     *
     * @param amatrix the matrix to decompose.
     * @return the resulting array of eigenvectors.
     */
    private double[][] eigenvectors(DoubleMatrix2D amatrix) {
        // Columns of V are the eigenvectors, in the same order as the eigenvalues from
        // eigenvalues().
        EigenvalueDecomposition evd = new EigenvalueDecomposition(amatrix);
        double[][] v = evd.getV().toArray();
        return v;
    }

    /**
     * Finds the covariance of two double arrays.
     *
     * @param ad1 first array to be "covariated".
     * @param ad2 second array to be "covariated".
     * @return covariance value of the supplied arrays, or 0 if their
     *         lengths differ.
     */
    private double covariance(double[] ad1, double[] ad2) {

        double d = 0.0;

        // Means are accumulated in float even though the inputs are double, so long or large
        // inputs lose precision here.
        float sum1 = 0.0f, sum2 = 0.0f;

        if (ad1.length != ad2.length) {
            return 0.0d;
        }

        for (int i = 0; i < ad1.length; i++) {
            sum1 += ad1[i];
            sum2 += ad2[i];
        }

        sum1 = sum1 / ad1.length;
        sum2 = sum2 / ad2.length;

        // Sums the products of deviations over all n samples.
        for (int k = 0; k < ad1.length; k++) {
            d += (ad1[k] - sum1)
                    * (ad2[k] - sum2);
        }

        // Divides by n - 1; a single-element array gives 0 / 0, so callers only pass arrays longer
        // than two.
        return d / (ad1.length - 1);
    }

    /**
     * Extract real eigenvalues.
     *
     * @param amatrix data matrix from which to extract the real eigenvalues.
     * @return the resulting real eigenvalues.
     */
    private double[] eigenvalues(DoubleMatrix2D amatrix) {
        // Only the real parts are returned; for the symmetric covariance matrix used here they are
        // the full eigenvalues.
        EigenvalueDecomposition evd = new EigenvalueDecomposition(amatrix);
        return evd.getRealEigenvalues().toArray();
    }

    /**
     * Distance of the mean of the supplied samples from the value returned
     * by {@link #getMeanZ()}, divided by 0.0207.
     *
     * @param als1 samples.
     * @return the deviation measure; returns 0 if the list passed is empty.
     */
    public double baselineDeviation(ArrayList<Double> als1) {

        double d1 = 0.0d;

        if (als1.size() > 0) {
            for (int i = 0; i < als1.size(); i++) {
                d1 += als1.get(i);
            }
            d1 = d1 / als1.size();

            // meanZ is only nonzero after a successful accumulateMeansList call; before that this
            // is the plain absolute mean.
            d1 = Math.abs(d1 - meanZ);

            // The divisor is a float literal widened to double, so it is not exactly 0.0207.
            d1 /= 0.0207f;
        }
        return d1;
    }

    /**
     * Radius of the 95% confidence ellipse of two sample lists, taken as the
     * length of the vector formed by its two axis lengths.
     *
     * @param als1 first axis array-list.
     * @param als2 second axis array-list.
     * @return the ellipse radius, or 0 if either list has two samples or
     *         fewer.
     */
    public double ellipseRadius(ArrayList<Double> als1, ArrayList<Double> als2) {

        // Copy the samples into plain arrays.
        double[] ad1 = new double[als1.size()];
        // The copy loop indexes both lists by the first list's size, so a shorter second list
        // throws.
        double[] ad2 = new double[als2.size()];

        for (int i = 0; i < als1.size(); i++) {
            ad1[i] = als1.get(i);
            ad2[i] = als2.get(i);
        }

        double d = 0.0;
        if ((ad1.length > 2) && (ad2.length > 2)) {
            double[] ad3 = confidenceEllipseAxes(ad1, ad2);
            d = Math.sqrt(Math.pow(ad3[0], 2) + Math.pow(ad3[1], 2));
        }
        return d;
    }

    /**
     * Ratio of the mean of the supplied samples to the value returned by
     * {@link #getMeanZ()}, as an absolute value.
     *
     * @param d samples.
     * @return the ratio; returns 0 if the array passed is empty.
     */
    public double baselineDeviation(double d[]) {

        double d1 = 0.0;

        if (d.length > 0) {
            for (int i = 0; i < d.length; i++) {
                d1 += d[i];
            }
            // Divides by meanZ: with meanZ still 0, a nonzero mean gives infinity and a zero mean
            // gives NaN.
            d1 = Math.abs((d1 / d.length)
                    / meanZ);
        }
        return d1;
    }

    /**
     * Accessor for mean.
     *
     * @return the mean signal amplitude produced by the most recent
     *         {@link #findPeaks(float[] amplitude)}call.
     */
    public float getMean() {
        return mean;
    }

    /**
     * Finds the signal peaks: local extrema whose windowed energy and
     * amplitude pass adaptive thresholds.
     *
     * @param af input single axis sample array.
     * @return an <tt>ArrayList</tt> containing the indexes of peaks derived
     *         from the supplied raw amplitude (i.e. a single axis)
     *         input data.
     */
    public ArrayList<Integer> findPeaks(float[] af) {

        int peakCount = 0;

        // Samples within halfWindow of either end keep energy 0 and peak false, so they are never
        // reported.
        float[] energy = new float[af.length];
        float maxEnergy = 0.0f;
        boolean[] peak = new boolean[af.length];
        float maxAmp = 0.0f;

        // Form the sum of rectified differences within the window.
        for (int tIndex = halfWindow;
             tIndex < af.length - halfWindow; tIndex++) {

            for (int tWin = -halfWindow;
                 tWin <= halfWindow; tWin++) {
                // Example with halfWindow 4: a sample 1.0 above eight flat neighbours gets energy
                // 8.0; the centre term adds 0.
                energy[tIndex] += Math.abs(
                        af[tIndex] - af[tIndex + tWin]);
            }

            // The point is a local extremum if it lies above or below
            // all neighbours on both sides within the window.
            for (int tWin = 1; tWin <= halfWindow; tWin++) {
                // The product is positive only when the sample is higher than both neighbours, or
                // lower than both, at this distance.
                if ((af[tIndex] - af[tIndex - tWin])
                        * (af[tIndex] - af[tIndex + tWin]) > 0.0f) {
                    peak[tIndex] = true;
                } else {
                    peak[tIndex] = false;
                    // One failing distance ends the test, so all four distances must pass.
                    break;
                }
            }
        }

        // Find the highest energy for any sample in the array.
        for (int step = 0; step < af.length; step++) {
            if (energy[step] > maxEnergy) {
                maxEnergy = energy[step];
            }
        }
        // peakAmp and its floor both start at 2/3 of the highest energy, e.g. 6.0 for a highest
        // energy of 9.0.
        peakAmp = maxEnergy * 2f / 3.0f;
        minPeakAmp = maxEnergy * 2f / 3.0f;

        // Find the highest signal value, positive or negative, in the array.
        for (int step = 0; step < af.length; step++) {
            if (Math.abs(af[step]) > maxAmp) {
                maxAmp = Math.abs(af[step]);
            }
        }
        // Thresholds and baselines start at a quarter of the largest magnitude; an all-zero signal
        // leaves them all at 0.
        upperThreshold = maxAmp * 1f / 4.0f;
        upperBaseline = maxAmp * 1f / 4.0f;
        lowerThreshold = -maxAmp * 1f / 4.0f;
        lowerBaseline = -maxAmp * 1f / 4.0f;

        ArrayList<Integer> alPeaks = new ArrayList<Integer>();

        int upperThresholdSamplesExceeded = 0;
        int lowerThresholdSamplesExceeded = 0;
        int tIndex;
        int peakAmpSamplesExceeded = 0;
        int lastCheckedSample = 0;
        int peakInd = 0;
        for (tIndex = halfWindow;
             tIndex < af.length - halfWindow; tIndex++) {

            // If any signal sample exceeds the basic peak height threshold,
            // update that threshold and reset its age.
            if (af[tIndex] > upperThreshold) {
                // A higher sample lifts the threshold to its own value, so the threshold tracks
                // the latest crest.
                upperThreshold = af[tIndex];
                upperThresholdSamplesExceeded = 0;
            } else {
                upperThresholdSamplesExceeded += 1;
            }

            // Once the threshold has aged, let it decay towards
            // 1/4 of the highest absolute amplitude.
            if (upperThresholdSamplesExceeded
                    > refractoryLimit) {
                // Decays by a fixed 0.1 per sample once it is older than refractoryLimit, but
                // never goes below upperBaseline.
                upperThreshold -= 0.1f;
                if (upperThreshold <= upperBaseline) {
                    upperThreshold = upperBaseline;
                }
            }

            // Repeat the procedure for troughs instead of peaks.
            if (af[tIndex] < lowerThreshold) {
                lowerThreshold = af[tIndex];
                lowerThresholdSamplesExceeded = 0;
            } else {
                lowerThresholdSamplesExceeded += 1;
            }
            if (lowerThresholdSamplesExceeded
                    > refractoryLimit) {
                lowerThreshold += 0.1f;
                if (lowerThreshold >= lowerBaseline) {
                    lowerThreshold = lowerBaseline;
                }
            }

            // Do the same for the windowed energy values.
            if (energy[tIndex] > peakAmp) {
                peakAmp = energy[tIndex];
                peakAmpSamplesExceeded = 0;
            } else {
                peakAmpSamplesExceeded += 1;
            }

            if (peakAmpSamplesExceeded
                    > refractoryLimit) {
                // The energy threshold decays by a fixed step per sample and never drops below
                // minPeakAmp.
                peakAmp -= 0.9921875f;
                if (peakAmp <= minPeakAmp) {
                    peakAmp = minPeakAmp;
                }
            }

            // If the current sample index was marked as a local extremum,
            // keep it only if its energy, or its energy together with
            // its amplitude, is high enough.
            if (peak[tIndex]) {
                if (energy[tIndex]
                        >= peakAmp) {
                    // This test comes after the threshold updates, so a sample that just raised
                    // peakAmp to its own energy passes.
                    peak[tIndex] = true;
                } else if (
                        (energy[tIndex]
                                > peakAmp * 0.22f)
                                && (af[tIndex] >= upperThreshold)) {
                    peak[tIndex] = true;
                } else if (
                        (energy[tIndex]
                                > peakAmp * 0.22f)
                                && (af[tIndex] <= lowerThreshold)) {
                    peak[tIndex] = true;
                } else {
                    peak[tIndex] = false;
                }

                // Within the refractory period of the last kept peak, the
                // new one replaces it only if it is stronger.
                if (peak[tIndex]) {
                    // Only the first kept peak skips the refractory test. lastCheckedSample starts
                    // at 0, but peakCount == 0 stops that from blocking.
                    if (peakCount != 0
                            && (tIndex - lastCheckedSample)
                            < refractoryLimit) {
                        // A candidate replaces the last peak if it is at least as strong in both
                        // energy and magnitude. It also wins with 70% of the energy and twice the
                        // magnitude.
                        if (((energy[tIndex]
                                >= energy[peakInd])
                                && (Math.abs(af[tIndex])
                                >= Math.abs(af[peakInd])))
                                || (
                                energy[tIndex]
                                        >= energy[peakInd] * 0.7f
                                        && Math.abs(af[tIndex])
                                        >= 2 * Math.abs(af[peakInd]))) {
                            // Removes the last kept peak; peakCount does not change because one
                            // entry is swapped for another.
                            alPeaks.subList(
                                    peakCount - 1, peakCount).clear();
                            alPeaks.add(tIndex);

                            // Make sure to reset that peak mark.
                            peak[peakInd] = false;
                            // The threshold on the new peak's side is reset to its amplitude, and
                            // its age to 0.
                            if (af[tIndex] > 0) {
                                upperThreshold = af[tIndex];
                                upperThresholdSamplesExceeded = 0;
                            } else {
                                lowerThreshold = af[tIndex];
                                lowerThresholdSamplesExceeded = 0;
                            }
                            peakAmp = energy[tIndex];
                            peakInd = tIndex;
                            lastCheckedSample = tIndex;
                            peakAmpSamplesExceeded = 0;
                        } else {
                            peak[tIndex] = false;
                        }

                    } else {
                        alPeaks.add(tIndex);
                        peakInd = tIndex;
                        peakCount += 1;
                        lastCheckedSample = tIndex;
                    }
                }
            }
        }
        float sum = 0.0f;

        // Mean of the whole signal.
        for (int t = 0; t < af.length; t++) {
            sum += af[t];
        }
        // An empty af gives NaN for mean.
        mean = sum / af.length;

        sum = 0.0f;
        for (int i = 0; i < alPeaks.size(); i++) {
            sum += af[alPeaks.get(i)];
        }
        // With no peaks kept meanDeviation is 0.
        meanDeviation = alPeaks.isEmpty() ? 0.0f : Math.abs(
                mean - (sum / alPeaks.size()));

        return alPeaks;
    }

    /**
     * Adds the samples of each list to the corresponding mean field and
     * divides the result by the list size.
     *
     * @param alSamplesX <tt>ArrayList</tt> of X samples.
     * @param alSamplesY <tt>ArrayList</tt> of Y samples.
     * @param alSamplesZ <tt>ArrayList</tt> of Z samples.
     * @return true on success, false if any list has fewer than 100
     *         samples or the sizes differ.
     */
    public boolean accumulateMeansList(
            ArrayList<Double> alSamplesX,
            ArrayList<Double> alSamplesY,
            ArrayList<Double> alSamplesZ) {
        // Require at least 100 samples and equal sizes.
        if ((alSamplesX.size() < 100)
                || (alSamplesY.size() < 100)
                || (alSamplesZ.size() < 100)
                || (alSamplesX.size() != alSamplesY.size())
                || (alSamplesY.size() != alSamplesZ.size())
                || (alSamplesX.size() != alSamplesZ.size())) {
            return false;
        }

        for (int i = 0; i < alSamplesX.size(); i++) {
            // Adds to the previous value instead of starting from 0, so a second successful call
            // mixes in the old mean.
            meanX += alSamplesX.get(i);
            meanY += alSamplesY.get(i);
            meanZ += alSamplesZ.get(i);
        }

        meanX = meanX / alSamplesX.size();
        meanY = meanY / alSamplesY.size();
        meanZ = meanZ / alSamplesZ.size();
        return true;
    }

    /**
     * Adds the samples of each array to the corresponding mean field and
     * divides the result by the array length.
     *
     * @param daSamplesX <tt>double[]</tt> of X samples.
     * @param daSamplesY <tt>double[]</tt> of Y samples.
     * @param daSamplesZ <tt>double[]</tt> of Z samples.
     * @return true on success, false if any array has fewer than 100
     *         samples or the lengths differ.
     */
    public boolean accumulateMeansArray(double[] daSamplesX, double[]
            daSamplesY, double[] daSamplesZ) {

        if ((daSamplesX.length < 100)
                || (daSamplesY.length < 100)
                || (daSamplesZ.length < 100)
                || (daSamplesX.length != daSamplesY.length)
                || (daSamplesY.length != daSamplesZ.length)
                || (daSamplesX.length != daSamplesZ.length)) {
            return false;
        }

        for (int i = 0; i < daSamplesX.length; i++) {
            // Also adds to the previous value, like accumulateMeansList, and the results are kept
            // apart in the *Arr fields.
            meanXArr += daSamplesX[i];
            meanYArr += daSamplesY[i];
            meanZArr += daSamplesZ[i];
        }

        meanXArr = meanXArr / daSamplesX.length;
        meanYArr = meanYArr / daSamplesY.length;
        meanZArr = meanZArr / daSamplesZ.length;
        return true;
    }

    /**
     * Calculates the axis lengths of the 95% confidence ellipse of two
     * sample arrays from the eigenvalues of their covariance matrix.
     *
     * @param daX    <tt>double[]</tt> array of first axis values.
     * @param daY    <tt>double[]</tt> array of second axis values.
     * @return an array containing the two axis lengths of the ellipse.
     */
    public double[] confidenceEllipseAxes(
            double[] daX,
            double[] daY) {

        // 95% confidence two dimensions
        float fChi2 = 2.447f;

        // The matrix is symmetric because covariance() gives the same value for either argument
        // order.
        double[][] daaTemp = new double[2][2];
        daaTemp[0][0] = covariance(daX, daX);
        daaTemp[0][1] = covariance(daX, daY);
        daaTemp[1][0] = covariance(daY, daX);
        daaTemp[1][1] = covariance(daY, daY);

        DoubleMatrix2D dm2d = DoubleFactory2D.dense.make(daaTemp);

        // Decompose the covariance matrix.
        double[][] daRotationTranspose = eigenvectors(dm2d);

        double[] daEigenvalues = eigenvalues(dm2d);

        double[] daReturn = new double[2];
        // Each axis length is the square root of an eigenvalue scaled
        // by the confidence factor.
        daReturn[0] = Math.sqrt(daEigenvalues[0])
                * fChi2;
        daReturn[1] = Math.sqrt(daEigenvalues[1])
                * fChi2;
        return daReturn;
    }

    /**
     * Accessor for meanZ.
     *
     * @return the mean calculated by
     *         {@link #accumulateMeansList(ArrayList, ArrayList, ArrayList)} on
     *         the <b>z</b> axis.
     */
    public double getMeanZ() {
        return meanZ;
    }

    /**
     * Combines the three axes into vector magnitudes, removes their trend
     * and runs {@link #findPeaks(float[])} on the result.
     *
     * @param alSamplesX measured samples along the <b>X</b> axis.
     * @param alSamplesY measured samples along the <b>Y</b> axis.
     * @param alSamplesZ measured samples along the <b>Z</b> axis.
     * @return the mean deviation found by {@link #findPeaks(float[])}, or 0
     *         if any list has fewer than 100 samples or the sizes differ.
     */
    public float computeDeviation(
            ArrayList<Double> alSamplesX,
            ArrayList<Double> alSamplesY,
            ArrayList<Double> alSamplesZ) {

        // Require at least 100 samples and equal sizes.
        if ((alSamplesX.size() < 100)
                || (alSamplesY.size() < 100)
                || (alSamplesZ.size() < 100)
                || (alSamplesX.size() != alSamplesY.size())
                || (alSamplesY.size() != alSamplesZ.size())
                || (alSamplesX.size() != alSamplesZ.size())) {
            return 0.0f;
        }

        // Magnitude of each three-axis sample.
        float[] deviation = new float[alSamplesX.size()];

        for (int i = 0; i < alSamplesZ.size(); i++) {
            // Example: (3, 4, 0) gives magnitude 5.
            deviation[i] = (float) Math.sqrt(
                    Math.pow(alSamplesX.get(i), 2)
                            + Math.pow(alSamplesY.get(i), 2)
                            + Math.pow(alSamplesZ.get(i), 2));
        }

        TrendFitter tlr = new TrendFitter();
        // Detrending removes a slow drift in the magnitude before the fixed-ratio thresholds in
        // findPeaks are applied.
        float[] detrendedDeviation = tlr.removeTrend(deviation);

        // findPeaks updates meanDeviation.
        findPeaks(detrendedDeviation);
        // Also replaces mean and the threshold fields with the values from this run.
        return meanDeviation;
    }

    /**
     * Maps the ellipse radius of two sample lists, as computed by
     * {@link #ellipseRadius(ArrayList, ArrayList)}, to an integer level:
     * (radius - 0.05) / 0.068.
     *
     * @param alSamplesX a single axis of monitored values.
     * @param alSamplesY A different axis of monitored values.
     * @return the level, or 0 if either list has two samples or fewer.
     */
    public int classifyEllipse(
            ArrayList<Double> alSamplesX,
            ArrayList<Double> alSamplesY) {

        double[] daSamplesX = new double[alSamplesX.size()];

        double[] daSamplesY = new double[alSamplesY.size()];

        // Indexes both lists by the first list's size, so a shorter second list throws.
        for (int i = 0; i < alSamplesX.size(); i++) {
            daSamplesX[i] = alSamplesX.get(i);
            daSamplesY[i] = alSamplesY.get(i);
        }

        double d = 0.0;
        if ((alSamplesX.size() > 2) && (alSamplesY.size() > 2)) {
            double[] ad3 = confidenceEllipseAxes(
                    daSamplesX, daSamplesY);

            d = Math.sqrt(Math.pow(ad3[0], 2) + Math.pow(ad3[1], 2));

            // Example: a radius of 0.186 gives (0.186 - 0.05) / 0.068 = 2. The int cast truncates
            // toward zero, so radii below 0.118 give 0.
            d -= 0.05f;
            d /= 0.068f;
            return (int) d;
        }
        return 0;
    }

    /**
     * Accessor for mean deviation.
     *
     * @return the mean amplitude deviation calculated by
     *         {@link #computeDeviation(ArrayList, ArrayList, ArrayList)}.
     */
    public float getMeanDeviation() {
        return meanDeviation;
    }
}
