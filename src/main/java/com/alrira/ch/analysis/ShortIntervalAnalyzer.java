/*
 * Computes the same variability statistics and band powers as the 128-interval analysis, but on
 * intervals that PeakDetector extracts from the input and with a 64-point FFT. analyze sets mean
 * and signal from PeakDetector and filters the intervals to within 20% of that mean. It takes
 * time-domain values from HrvStats, resamples with UniformResampler and feeds BandPowerCalculator
 * with FFT magnitudes. The helper methods read signal and return 0 while it is null.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class ShortIntervalAnalyzer {
    private float mean = 0, shortTermSd = 0, longTermSd = 0, lowBandPower = 0, midBandPower = 0, lowToTotalRatio = 0, midToTotalRatio = 0, totalPower = 0;
    private float[] signal;
    private ArrayList<Float> peaks = new ArrayList<>();

    /**
     * Mean of the entries from index 1 onward; null, empty or single-entry input gives 0.
     */
    private float meanTail(float[] values) {
        float mean = 0;
        if (values != null) {
            if (values.length > 1) {
                for (int i = 1; i < values.length; i++) {
                    mean += values[i];
                }
                mean /= (values.length - 1);
            }
        }
        return mean;
    }

    public float getMean() {
        return mean;
    }

    /**
     * There is no minimum input length: false comes from PeakDetector finding no intervals or from
     * the resampled series having 64 or fewer samples. mean and signal are overwritten even on
     * those false returns, while the other statistics keep their previous values.
     */
    public boolean analyze(float[] allIntervals) {
        PeakDetector peakDetector = new PeakDetector(allIntervals);
        mean = peakDetector.getMeanInterval();
        signal = peakDetector.getIntervals();
        if (signal.length == 0) {
            return false;
        }
        int count = 0;
        // Keeps intervals from index 1 onward that lie within 0.8 to 1.2 times the detector's
        // mean; a mean of 700 accepts 560 to 840.
        for (int i = 1; i < signal.length; i++) {
            if (signal[i] <= mean * 1.2f && signal[i] >= mean * 0.8f) {
                count++;
            }
        }
        float[] corrected = new float[count + 1];
        // Index 0 passes unfiltered, and meanTail and the FFT copy both skip it.
        corrected[0] = signal[0];
        count = 1;
        for (int i = 1; i < signal.length; i++) {
            if (signal[i] <= mean * 1.2f && signal[i] >= mean * 0.8f) {
                corrected[count] = signal[i];
                count++;
            }
        }
        HrvStats hrvStats = new HrvStats(corrected);
        shortTermSd = hrvStats.getShortTermSd();
        longTermSd = hrvStats.getLongTermSd();
        corrected = new UniformResampler().resampleFloats(corrected);
        float tail = meanTail(corrected);
        for (int i = 1; i < corrected.length; i++) {
            corrected[i] = corrected[i] - tail;
        }
        // More than 64 samples are needed because the copy reads indices 1 through 64.
        if (corrected.length > 64) {
            Complex[] complex = new Complex[64];
            for (int i = 0; i < complex.length; i++) {
                complex[i] = new Complex(corrected[i + 1], 0);
            }
            complex = FourierTransforms.fft(complex);
            // peaks holds only the magnitudes from this call.
            peaks.clear();
            // Only the first 32 bins are kept, since the upper half of a real input's spectrum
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

    public float getSignalStdDev() {
        float sdnn = 0;
        float mean = meanTail(signal);
        if (signal != null) {
            if (signal.length > 1) {
                for (int i = 1; i < signal.length; i++) {
                    sdnn += Math.pow(signal[i] - mean, 2);
                }
                sdnn = (float) Math.sqrt(sdnn / (signal.length - 1));
            }
        }
        return sdnn;
    }

    public int countJumps() {
        int count = 0;
        if (signal != null) {
            if (signal.length > 1) {
                // Counts increases greater than 50 from the pair at indices 1 and 2 onward;
                // decreases never count.
                for (int i = 1; i < signal.length - 1; i++) {
                    if (signal[i + 1] - signal[i] > 50) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public float successiveStdDev() {
        float rmssd = 0;
        if (signal != null) {
            if (signal.length > 1) {
                // Squared successive differences are summed and divided by length - 2, the number
                // of pairs; with two entries nothing is summed and 0/0 yields NaN.
                for (int i = 1; i < signal.length - 1; i++) {
                    rmssd += Math.pow(signal[i + 1] - signal[i], 2);
                }
                rmssd = (float) Math.sqrt(rmssd / (signal.length - 2));
            }
        }
        return rmssd;
    }

    public float jumpRatio() {
        // Ratio of jumps to all entries, or 0 when no signal exists; 4 jumps over 80 entries gives
        // 0.05.
        if (signal != null) {
            return (float) countJumps() / signal.length;
        } else {
            return 0;
        }
    }
}
