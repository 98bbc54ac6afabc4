/*
 * Derives variability statistics and spectral band powers from a series of intervals. analyze must
 * run first: it stores the raw series in signal and filters outliers against the overall mean. It
 * passes the filtered series to HrvStats, resamples it with UniformResampler, removes its mean and
 * runs a 128-point FFT, whose magnitudes BandPowerCalculator turns into band powers. The getters
 * and the signal-based helpers read the fields analyze left behind, and until analyze stores a
 * signal those helpers throw NullPointerException.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class IntervalAnalyzer {
    private float mean = 0;
    private float shortTermSd = 0;
    private float longTermSd = 0;
    private float lowBandPower = 0;
    private float midBandPower = 0;
    private float lowToTotalRatio = 0;
    private float midToTotalRatio = 0;
    private float totalPower = 0;
    private float[] signal;
    private ArrayList<Float> peaks = new ArrayList<>();

    /**
     * Averages every entry except index 0, which the whole class leaves out of its statistics; [9,
     * 2, 4] gives 3, and arrays of length 0 or 1 give 0.
     */
    private float meanTail(float[] values) {
        float mean = 0;
        if (values.length > 1) {
            for (int i = 1; i < values.length; i++) {
                mean += values[i];
            }
            mean /= (values.length - 1);
        }
        return mean;
    }

    public float getMean() {
        return mean;
    }

    /**
     * Returns true only when the input has at least 128 entries and the resampled filtered series
     * has more than 128. On a false return the statistic fields keep their previous values, though
     * signal is already replaced once the input passes the first length check.
     */
    public boolean analyze(float[] allIntervals) {
        if (allIntervals.length >= 128) {
            signal = allIntervals;
            float m = 0;
            for (int i = 0; i < signal.length; i++) {
                m += signal[i];
            }
            mean = m / signal.length;
            int count = 0;
            // Counts entries from index 1 that lie within 20% of the mean so that corrected can be
            // sized exactly; a mean of 800 keeps 640 to 960 and drops 1000.
            for (int i = 1; i < signal.length; i++) {
                if (signal[i] <= mean * 1.2f && signal[i] >= mean * 0.8f) {
                    count++;
                }
            }
            float[] corrected = new float[count + 1];
            // Index 0 is copied without the range check, matching meanTail and the FFT copy, which
            // both skip it.
            corrected[0] = signal[0];
            count = 1;
            for (int i = 1; i < signal.length; i++) {
                if (signal[i] <= mean * 1.2f && signal[i] >= mean * 0.8f) {
                    corrected[count] = signal[i];
                    count++;
                }
            }
            // Time-domain statistics use the filtered series before resampling.
            HrvStats hrvStats = new HrvStats(corrected);
            shortTermSd = hrvStats.getShortTermSd();
            longTermSd = hrvStats.getLongTermSd();
            corrected=new UniformResampler().resampleFloats(corrected);
            // Subtracting the mean from index 1 onward removes the constant offset from the
            // samples fed to the FFT.
            float tail = meanTail(corrected);
            for (int i = 1; i < corrected.length; i++) {
                corrected[i] = corrected[i] - tail;
            }
            // Strictly more than 128 because the copy below reads indices 1 through 128.
            if (corrected.length > 128) {
                Complex[] complex = new Complex[128];
                for (int i = 0; i < complex.length; i++) {
                    complex[i] = new Complex(corrected[i + 1], 0);
                }
                complex = FourierTransforms.fft(complex);
                // peaks is rebuilt on each call, so it holds only this spectrum's magnitudes.
                peaks = new ArrayList<>();
                // Keeps the magnitudes of the first 64 bins, since for real input the upper half
                // mirrors them.
                for (int i = 0; i < complex.length / 2; i++) {
                    peaks.add((float) Math.sqrt(Math.pow(Math.abs(complex[i].getReal()), 2) + Math.pow(Math.abs(complex[i].getImaginary()), 2)));
                }
                BandPowerCalculator bandPowerCalculator = new BandPowerCalculator(peaks);
                midBandPower = bandPowerCalculator.midBandPower();
                lowBandPower = bandPowerCalculator.lowBandPower();
                midToTotalRatio = bandPowerCalculator.midToTotalRatio();
                lowToTotalRatio = bandPowerCalculator.lowToTotalRatio();
                totalPower = bandPowerCalculator.totalPower();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public float getShortTermSd() {
        return shortTermSd;
    }

    public float getLongTermSd() {
        return longTermSd;
    }

    public float getLowBandPower() {
        return lowBandPower;
    }

    public float getMidBandPower() {
        return midBandPower;
    }

    public float getLowToTotalRatio() {
        return lowToTotalRatio;
    }

    public float getMidToTotalRatio() {
        return midToTotalRatio;
    }

    public float getTotalPower() {
        return totalPower;
    }

    public float[] getSignal() {
        return signal;
    }

    public ArrayList<Float> getPeaks() {
        return peaks;
    }

    /**
     * Spread of the entries from index 1 onward around meanTail, divided by length - 1, which is
     * the number of entries used.
     */
    public float getSignalStdDev() {
        float sdnn = 0;
        float mean = meanTail(signal);
        if (signal.length > 1) {
            for (int i = 1; i < signal.length; i++) {
                sdnn += Math.pow(signal[i] - mean, 2);
            }
            sdnn = (float) Math.sqrt(sdnn / (signal.length - 1));
        }
        return sdnn;
    }

    /**
     * Counts only rises greater than 50 between neighbours, starting with the pair at indices 1
     * and 2; 800 then 860 counts, while 860 then 800 does not.
     */
    public int countJumps() {
        int count = 0;
        if (signal.length > 1) {
            for (int i = 1; i < signal.length - 1; i++) {
                if (signal[i + 1] - signal[i] > 50) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Root mean square of successive differences over the pairs from index 1 on, divided by their
     * count, length - 2; with exactly two entries no pair is summed and 0/0 gives NaN.
     */
    public float successiveStdDev() {
        float rmssd = 0;
        if (signal.length > 1) {
            for (int i = 1; i < signal.length - 1; i++) {
                rmssd += Math.pow(signal[i + 1] - signal[i], 2);
            }
            rmssd = (float) Math.sqrt(rmssd / (signal.length - 2));
        }
        return rmssd;
    }

    /**
     * Divides by the full length, so 13 jumps in 130 entries gives 0.1.
     */
    public float jumpRatio() {
        return (float) countJumps() / signal.length;
    }
}
