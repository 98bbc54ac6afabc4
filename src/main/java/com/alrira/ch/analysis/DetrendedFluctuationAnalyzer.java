/*
 * Estimates a scaling exponent for a series. analyze removes the mean and accumulates the result
 * into a profile. computeFluctuationSlope measures that profile's RMS residual for each box size
 * and fits the log-log points with a first-order PolynomialFit. computeFluctuation splits the
 * profile into boxes, and fitErrorSquared gives each box's squared linear-fit residual.
 */
package com.alrira.ch.analysis;

import com.regression.PolynomialCurve;
import com.regression.PolynomialFit;

import java.util.ArrayList;

/**
 * Detrended fluctuation analysis (DFA)
 */
public class DetrendedFluctuationAnalyzer {
    /**
     * Stays 0 until analyze runs, and holds only the most recent result.
     */
    private double alpha = 0.;

    /**
     * Fits log10 F(n) against log10 n for box sizes 4 through 100 (97 points), or through the
     * profile length when it is shorter, and returns
     * one coefficient of the linear fit. Returns 0 if the fit throws.
     */
    private double computeFluctuationSlope(double[] profile) {
        int minIntervalSize = 4;
        int maxIntervalSize = Math.min(100, profile.length);
        // Clamped at 0 so that a profile shorter than 4 gives empty arrays instead of a negative
        // array size.
        int points = Math.max(0, maxIntervalSize - minIntervalSize + 1);
        double[] xData = new double[points];
        double[] yData = new double[points];
        int index = 0;
        for (int i = minIntervalSize; i <= maxIntervalSize; i++) {
            xData[index] = Math.log10(i);
            // If every box at this size fits a line exactly, F is 0 and log10 gives -Infinity
            // here.
            yData[index++] = Math.log10(computeFluctuation(profile, i));
        }
        try {
            double[] coefficients = new PolynomialFit(xData, yData, 1).getCoefficients();
            return coefficients[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private double computeFluctuation(double[] profile, int intervalSize) {
        double[] xData = new double[intervalSize];
        double[] yData = new double[intervalSize];
        // Only whole boxes count: with length 10 and box size 4 there are 2 boxes covering samples
        // 0..7, and samples 8 and 9 are dropped.
        int indexes = profile.length / intervalSize;
        int maxSampleIndex = indexes * intervalSize - 1;
        int sampleIndex = 0;
        double[] deviations = new double[indexes];
        int i = 0;
        while (i <= maxSampleIndex) {
            sampleIndex++;
            xData[sampleIndex - 1] = sampleIndex;
            yData[sampleIndex - 1] = profile[i];
            if (sampleIndex == intervalSize) {
                // Here i is the last sample of a box, so i / intervalSize is that box's number;
                // for example, i = 7 with size 4 gives box 1.
                int deviationIndex = i / intervalSize;
                deviations[deviationIndex] = fitErrorSquared(xData, yData, 1);
                sampleIndex = 0; //Reset index counter
            }
            i++;
        }
        double fluctuation = 0;
        for (int j = 0; j <= indexes - 1; j++) {
            fluctuation += deviations[j];
        }
        // This is the mean squared residual over the samples used, for example sqrt((e0 + e1) / 8)
        // in the 10-sample case.
        return Math.sqrt(fluctuation / (maxSampleIndex + 1));
    }

    /**
     * Sums the squared differences between yData and the curve's values. On an exception it
     * returns 0, so a failed box adds nothing to the fluctuation.
     */
    private double fitErrorSquared(double[] xData, double[] yData, int order) {
        try {
            PolynomialFit p = new PolynomialFit(xData, yData, order);
            PolynomialCurve function = new PolynomialCurve(xData, p);
            double fitError = 0;
            for (int i = 0; i <= function.getValues().length - 1; i++) {
                fitError += Math.pow(yData[i] - function.getValues()[i], 2);
            }
            return fitError;
        } catch (Exception e) {
            System.out.println("Error : " + e.getMessage() + "\n");
            e.printStackTrace();
            return 0;
        }
    }

    private double mean(ArrayList<Double> data) {
        double result = 0;
        for (int i = 0; i < data.size(); i++) {
            result += data.get(i);
        }
        // An empty list gives 0/0, which is NaN.
        return result / data.size();
    }
    //Properties
    /**
     * @return Scale exponent
     */
    public double getAlpha() {
        return alpha;
    }
    //Methods

    /**
     * Analyze provided data set.
     *
     * @param data Nx1 matrix
     * @return true if analysis success and false otherwise
     */
    public boolean analyze(ArrayList<Double> data) {
        double[] deviation = new double[data.size()];
        double[] profile = new double[data.size()];

        double meanData = mean(data);
        double sum = 0;
        for (int i = 0; i < data.size(); i++) {
            deviation[i] = data.get(i) - meanData;
            sum += deviation[i];
            // Each profile entry is the running sum of mean-removed values, so the last entry
            // comes out near 0.
            profile[i] = sum;
        }
        alpha = computeFluctuationSlope(profile);
        // Always returns true, so a failed fit shows up only as alpha = 0.
        return true;
    }
}
