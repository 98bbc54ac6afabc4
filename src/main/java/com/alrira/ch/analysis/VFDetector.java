/*
 * Flags stretches of one signal whose short-window spectrum passes band-peak ratio tests, and
 * returns them as inclusive sample-index runs. detectVFRegions slides a window of oversampling
 * times sampleRate samples by a quarter of its length. Each window becomes a one-sided power
 * spectrum through powerSpectrum and squaredMagnitude, findBand locates the bands on
 * frequencyAxis, and every sample of a passing window is marked. fillGaps then joins nearby marked
 * stretches and findRuns turns the marks into runs. The static sampleRate is written by
 * detectVFRegions and read by fillGaps, so fillGaps depends on that call having run.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;
import java.util.List;

public class VFDetector {
    public static int sampleRate;

    private static int oversampling = 2;
    private static float highRatioThreshold = 3.9552f;
    private static float lowRatioThreshold = 0.066f;

    // band edges in Hz
    private static float lowFreqRatio = 2.6152f;
    private static float highFreqRatio = 4.9552f;
    private static float minPeakRatio = 0.5f;
    private static float maxPeakRatio = 10f;

    private static int counter = 0;
    private static final String TAG = "VFDetector";

    /**
     * end is exclusive, but signal[start] is read even when start >= end, so an empty range
     * returns that one bin.
     */
    private static float maxInRange(double[] signal, int start, int end) {
        double max = signal[start];
        for (int i = start; i < end; i++) {
            if (signal[i] > max) max = signal[i];
        }
        return (float) max;
    }

    // trapezoidal sum over the given index range
    private static float averageBetween(int[] range, double[] signal) {
        // Interior bins count twice and the ends once, so range {2,5} sums s[2]+2s[3]+s[4] before
        // halving. A {0,0} band reads index -1, throws, and yields 0.
        try {
            int start = range[0];
            int end = range[1] - 1; //don't take edge
            double sum = 0;
            sum += signal[start];
            for (int i = start + 1; i < end; i++) {
                sum += signal[i] + signal[i];
            }
            sum += signal[end];
            return (float) sum / 2.0f;
        } catch(Exception ex) {
            return 0;
        }
    }

    public static List<int[]> detectVFRegions(float[] channel, int sampleRate) {
        // At 250 Hz the window is 500 samples and the slide is 125, so successive windows overlap
        // by three quarters.
        int windowSize = VFDetector.oversampling * sampleRate;
        VFDetector.sampleRate = sampleRate;
        int windowSlide = windowSize/4;
        float[] window = new float[windowSize];
        int[] flag = new int[channel.length];
        List<Float> vfRatios = new ArrayList<>();
        List<Float> cdRatios = new ArrayList<>();
        // The bound keeps idx + windowSize within the channel, so the flag writes stay in range;
        // samples after the last whole window are never analysed.
        for(int idx = 0; idx < channel.length - windowSize; idx += windowSlide) {
            window = SignalMath.copyRange(channel, window, idx, 0, windowSize);
            // A 500-sample window is padded to 512 for the FFT, leaving 256 bins.
            double[] spectrum = squaredMagnitude(powerSpectrum(window));

            // With 256 bins at 250 Hz, df = 125/256 ≈ 0.488 Hz, so fmRange becomes {6,11} and
            // fm1Range becomes {2,21}.
            float[] freq = frequencyAxis(spectrum.length, sampleRate);
            int[] fmRange = findBand(freq, lowFreqRatio, highFreqRatio);
            int[] fm1Range = findBand(freq, minPeakRatio, maxPeakRatio);
            //find peak
            float fmPeak = maxInRange(spectrum, fmRange[0], fmRange[1]);
            // The near peak covers the wide-band bins below the main band and the far peak the
            // bins above it. baseLineAmp equals the near peak whenever no later near bin exceeds
            // the first one.
            float fm1NearPeak = maxInRange(spectrum, fm1Range[0], fmRange[0]);
            float fm1FarPeak = maxInRange(spectrum, fmRange[1], fm1Range[1]);
            float baseLineAmp = (float)spectrum[fm1Range[0]];
            float ratioCDE = fmPeak/(fm1NearPeak + fm1FarPeak);
            float ratioCDE2 = fm1FarPeak / fm1NearPeak;
            // There are two ways to flag. One is a weak main-band peak, with the near peak away
            // from the first bin and a far/near ratio above 9.5 or below 0.02. The other is a
            // strong main-band peak with a far/near ratio under 2.25.
            if(ratioCDE < lowRatioThreshold && fm1NearPeak != baseLineAmp &&
                    (ratioCDE2 > 9.5 || ratioCDE2 < 0.02)) {
                for (int i = 0; i < windowSize; i++) {
                    flag[idx + i] = 1;
                }
            }
            if (ratioCDE > highRatioThreshold && ratioCDE2 < 2.25) {
                for (int i = 0; i < windowSize; i++) {
                    flag[idx + i] = 1;
                }
            }
        }
        flag = fillGaps(flag, 2);
        List<int[]> regions = findRuns(flag);
        return regions;
    }

    /**
     * Runs are inclusive index pairs {start, end}; a run that begins at index 0 starts at index 0.
     * If the start and end lists are unbalanced, an empty list is returned.
     */
    private static List<int[]> findRuns(int[] window) {
        List<int[]> regions = new ArrayList<>();
        // With no flagged sample this returns null rather than an empty list, so callers of
        // detectVFRegions see either.
        if(!containsValue(window, 1)) {
            return null;
        }
        List<Integer> startPoints = new ArrayList<>();
        List<Integer> endPoints = new ArrayList<>();
        for (int i = 0; i < window.length; i++) {
            // {1,1,0,1} gives starts [0,3] and ends [1,3], so the runs are {0,1} and {3,3}; the
            // last index closes any run still open.
            if(i == 0 && window[i] == 1) startPoints.add(0);
            if(i<window.length-1) {
                if(window[i+1] == 1 && window[i] == 0) startPoints.add(i+1);
                if(window[i+1] == 0 && window[i] == 1) endPoints.add(i);
            } else {
                if(window[i] == 1) endPoints.add(i);
            }

        }

        if(startPoints.size()!=endPoints.size()) return regions;

        for (int i = 0; i < startPoints.size(); i++) {
            int[] run = new int[]{startPoints.get(i), endPoints.get(i)};
            regions.add(run);
        }
        return regions;
    }

    private static boolean containsValue(int[] window, int value) {
        boolean result = false;
        for(int v : window) {
            if(v == value) result = true;
        }
        return result;
    }

    private static double[] squaredMagnitude(double[] spectrum) {
        int n = spectrum.length;
        double[] result = new double[n];
        for(int i=0;i<n;i ++) {
            // Squares each magnitude and doubles it, folding the discarded upper half of the
            // spectrum into the kept bins.
            result[i] = 2*Math.pow(Math.abs(spectrum[i]), 2);
        }
        return result;
    }

    private static double[] powerSpectrum(float[] channel) {
        int n = channel.length;
        // A non-power-of-two length is zero-padded up to the next power of two before the FFT.
        double log2 = Math.log(n) / Math.log(2);
        if(Math.ceil(log2) != log2) {
            n = (int) Math.pow(2, Math.ceil(log2));
        }
        Complex[] temp = new Complex[n];
        for (int i = 0; i < channel.length; i++) {
            temp[i] = new Complex(channel[i], 0);
        }
        for (int i = channel.length; i < n; i++) {
            temp[i] = new Complex(0, 0);
        }
        Complex[] comp = FourierTransforms.fft(temp);
        double[] result = new double[comp.length / 2];
        for (int i = 0; i < comp.length / 2; i++) {
            result[i] = Math.sqrt(
                    Math.pow(Math.abs(comp[i].getReal()), 2) +
                            Math.pow(Math.abs(comp[i].getImaginary()), 2)
            );
            // Dividing by the unpadded length scales magnitudes by the real sample count, not by
            // n.
            result[i] /= channel.length;
        }
        return result;
    }

    private static float[] frequencyAxis(int n, int sampleRate) {
        // The n + 1 entries run from 0 up to the Nyquist frequency itself, one more than the
        // spectrum has bins.
        float[] freq = new float[n + 1];
        float nyquist = sampleRate / 2.0f;
        float df = nyquist / n;
        for (int i = 0; i < n + 1; i++) {
            freq[i] = df * i;
        }
        return freq;
    }

    private static int[] findBand(float[] freq, float ratio1, float ratio2) {
        int minIndex = -1;
        int maxIndex = -1;
        int i = 0;
        while (i < freq.length) {
            // Each edge is the first bin strictly above its limit. The bin that sets minIndex is
            // not also tested against ratio2, and if either edge is missing the band collapses to
            // {0,0}.
            if (minIndex == -1 && freq[i] > ratio1) {
                minIndex = i;
            } else if (freq[i] > ratio2) {
                maxIndex = i;
                break;
            }
            i++;
        }

        if (minIndex == -1 || maxIndex == -1) return new int[]{0, 0};
        return new int[]{minIndex, maxIndex};
    }

    private static int[] fillGaps(int[] vf, float duration) {
        // At 250 Hz with duration 2, duration2 is 501. At each 0-to-1 step at i, if the sample
        // exactly 501 earlier is marked and lies past index 0, samples i-500 to i-1 are marked.
        int duration2 = (int) (duration * sampleRate) + 1;
        for (int i = 1; i < vf.length; i++) {
            if(vf[i] == 1 && vf[i-1] == 0) {
                int refPoint = i - duration2;
                if(refPoint > 0 && vf[refPoint] == 1) {
                    for (int j = 1; j < duration2; j++) {
                        vf[refPoint+j] = 1;
                    }
                }
            }
        }
        return vf;
    }

    /**
     * Unlike detectVFRegions, this uses unsquared magnitudes over the whole array and trapezoid
     * sums instead of peaks, and it leaves the static sampleRate untouched. A zero wide-band sum
     * makes the quotient infinite or NaN.
     */
    public static float ratio(float[] channel, int sampleRate) {
        double[] spectrum = powerSpectrum(channel);
        float[] freq = frequencyAxis(spectrum.length, sampleRate);
        int[] fmRange = findBand(freq, lowFreqRatio, highFreqRatio);
        int[] fm1Range = findBand(freq, minPeakRatio, maxPeakRatio);
        float fmPeak = averageBetween(fmRange, spectrum);
        float fm1Peak = averageBetween(fm1Range, spectrum);
        return fmPeak/fm1Peak;
    }
}
