/*
 * Decodes 17-byte frames into eight channel values and estimates a per-minute rate, a slowly
 * tracking smoothedRate and spectral band powers along two paths. addSamples stores batches in a
 * 13000-sample ring buffer and averages two per-batch rates taken from PeakDetector intervals.
 * Once the ring has wrapped, it hands an oldest-first copy to analyzeWindow, which interpolates
 * squared peak heights at every hundredth index and searches a 128-point transform for its
 * strongest bin. addSample instead keeps a 20-sample and a 200-sample history, recomputing rate
 * from the short one and running the same bin search on the long one. Both paths write the shared
 * rate, peakRate, smoothedRate and band power fields that the getters read, so whichever path ran
 * last decides what they return.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class PulseAnalyzer {
    /**
     * Applied to each decoded channel, in channel order, only when decodeFrame is asked to
     * calibrate.
     */
    private BandPassFirFilter calibrator = null;
    /**
     * Ring buffer of the latest 13000 streamed samples; bufferIndex is the next write slot, so
     * once bufferFull is set it also marks the oldest sample.
     */
    private float[] buffer = new float[13000];
    private int bufferIndex = 0;
    private boolean bufferFull = false;
    /**
     * Set once both rateWindow slots hold a batch rate; cleared when a batch yields no positive
     * mean interval.
     */
    private boolean windowFull = false;
    private float[] cubicCoeffs = new float[4];
    /**
     * Decimated, mean-removed envelope rebuilt by every analyzeWindow call.
     */
    private ArrayList<Float> interpolated = null;
    private int rate = 0;
    /**
     * Per-minute value of the strongest spectral bin from the latest analysis; keeps its old value
     * when the bin search is skipped.
     */
    private int peakRate = 0;
    /**
     * Moves toward peakRate by at most one unit per analysis; 0 means unseeded, so the next
     * analysis copies peakRate in directly.
     */
    private int smoothedRate = 0;
    private float level = 0;
    /**
     * Two most recent per-batch rates from addSamples; rate is their integer average.
     */
    private int[] rateWindow = new int[2];
    private int windowIndex = 0;
    private float lowBandPower = 0;
    private float midBandPower = 0;
    private float totalPower = 0;
    private int sampleCount = 0;
    private static final float OFFSET = -1.6f;
    private ArrayList<Float> shortHistory = new ArrayList<>();
    /**
     * Up to 200 samples from addSample, oldest first; analyzeLongHistory reads entries 1 to 128.
     */
    private ArrayList<Float> longHistory = new ArrayList<>();

    public PulseAnalyzer() {
        calibrator = new BandPassFirFilter();
    }

    /**
     * Converts the byte to an unsigned int
     *
     * @param b
     * @return unsigned int
     */
    public static int toUnsigned(byte b) {
        // Masking with 0xFF drops the sign extension, e.g. byte -1 becomes 255 and -128 becomes
        // 128.
        return b & 0xFF;
    }

    /**
     * Sets rate to 60 divided by the list mean, e.g. a mean of 0.8 gives 75; a mean of exactly 0
     * gives infinity, which the int cast turns into Integer.MAX_VALUE. Its only caller passes a
     * full 20-entry history.
     */
    private void updateRate(ArrayList<Float> smallBuf) {
        float runSum = 0;
        for (int i = 0; i < smallBuf.size(); i++) {
            runSum += smallBuf.get(i);
        }
        runSum /= smallBuf.size();
        rate = (int) ((1 / runSum) * 60);

    }

    /**
     * Averages entries 1 onward, leaving out index 0, e.g. [9, 2, 4] gives 3; lists of size 0 or 1
     * give 0.
     */
    private float averageSkipFirst(ArrayList<Float> smallBuf) {
        float runSum = 0;
        if (smallBuf.size() > 1) {
            for (int i = 1; i < smallBuf.size(); i++) {
                runSum += smallBuf.get(i);
            }
            runSum /= (float) (smallBuf.size() - 1);
        }
        return runSum;
    }

    /**
     * Does analysis on a window (buffer)
     *
     * @param window
     * @return true when sucessful
     */
    private boolean analyzeWindow(float[] window) {
        // Need to filter window for noise?
        ArrayList<Float> spectrum = new ArrayList<>();
        // Before the first peak it repeats the first peak's squared height, and between each pair
        // of peaks it evaluates a cubic at every absolute index divisible by 100, so a
        // 13000-sample window yields at most 130 points. Only with more than 128 points does it
        // transform, update peakRate, smoothedRate and band powers, and return true.
        PeakDetector pkDtc = new PeakDetector(window);
        ArrayList<Float> parabolizedBuffer = new ArrayList<>();
        ArrayList<Integer> peakList = pkDtc.getPeakIndices();

        boolean firstTime = true;

        interpolated = new ArrayList<>();

        float val = 0;
        for (int i = 0; i < peakList.size(); ++i) {
            if (firstTime) {
                int num = peakList.get(0);
                for (int j = 0; j < num; j++) {
                    if (j % 100 == 0) {
                        int ind = peakList.get(0);
                        val = (float) Math.pow(window[ind], 2);
                        interpolated.add(val);
                    }
                    firstTime = false;
                }

            } else {
                int pi = peakList.get(i);
                int horiz = pi - peakList.get(i - 1);
                //Generate cubic hermite coeffecients a2, a1, c0, d
                cubicCoeffs[0] = (float) Math.pow(window[peakList.get(i - 1)], 2);
                // Inner control values sit one step along the straight line from each end: squared
                // peaks 4 and 16 with horiz 4 give c1 = 4 + 12/4 = 7 and c2 = 16 - 3 = 13.
                cubicCoeffs[1] = (float) Math.pow(window[peakList.get(i - 1)], 2) + ((float) Math.pow(window[peakList.get(i)], 2) - (float) Math.pow(window[peakList.get(i - 1)], 2)) / (float) horiz;
                cubicCoeffs[2] = (float) Math.pow(window[peakList.get(i)], 2) - ((float) Math.pow(window[peakList.get(i)], 2) - (float) Math.pow(window[peakList.get(i - 1)], 2)) / (float) horiz;
                cubicCoeffs[3] = (float) Math.pow(window[peakList.get(i)], 2);

                for (int l = 0; l < horiz; ++l) {
                    if ((l + peakList.get(i - 1)) % 100 == 0) {
                        // Cubic Bernstein form in t = l/horiz: at l = 0 it returns c0 exactly, and
                        // l stops short of horiz so the next segment supplies the value at the
                        // later peak. Keying on the absolute index keeps every segment on one
                        // shared 100-step grid.
                        val = (float) ((Math.pow(horiz - l, 3) * cubicCoeffs[0] + (l * 3) * Math.pow(horiz - l, 2) * cubicCoeffs[1] +
                                3 * Math.pow(l, 2) * (horiz - l) * cubicCoeffs[2] + Math.pow(l, 3) * cubicCoeffs[3]) / Math.pow(horiz, 3));
                        interpolated.add(val);
                    }
                }
            }
        }

        // Removing average from interpolated buffer
        float avg = averageSkipFirst(interpolated);
        // The mean excludes entry 0 but is subtracted from every entry, entry 0 included.
        for (int i = 0; i < interpolated.size(); i++) {
            interpolated.set(i, interpolated.get(i) - avg);
        }

        int iSize = interpolated.size();
        float[] fftInput = new float[iSize];

        for (int i = 0; i < interpolated.size(); i++) {
            fftInput[i] = interpolated.get(i);
        }

        // Maybe set up a control loop to get 128 samples from the outer buffer
        if (iSize > 128) {
            // Only entries 1 to 128 are transformed, which is why more than 128 points are
            // required.
            Complex input[] = new Complex[128];

            for (int i = 0; i < 128; i++) {
                float real = fftInput[i + 1];
                input[i] = new Complex(real, 0);
            }

            Complex freqSet[] = FourierTransforms.fft(input);
            for (int i = 0; i < freqSet.length / 2; i++) {
                // Magnitudes of the lower half of the 128-bin result, giving 64 values.
                float magnitude = (float) Math.sqrt(Math.pow(Math.abs(freqSet[i].getReal()), 2) + Math.pow(Math.abs(freqSet[i].getImaginary()), 2));
                spectrum.add(magnitude);
            }
            // With a bin width of 1/64 the search covers bins 7 to 32: 0.1/hz = 6.4 truncates to
            // 6, plus 1; 0.5/hz = 32, plus 1 as the exclusive end. Bin 20 gives peakRate =
            // (int)(20 * 60/64) = 18.
            float hz = 1 / (float) (2 * 32);
            int lowerLimitNum = (int) (0.1 / hz) + 1;
            int upperLimitNum = (int) (0.5 / hz) + 1;
            if (spectrum.size() >= upperLimitNum) {
                int maxIdx = 0;
                // max starts at 0, so if no bin in range exceeds 0, maxIdx stays 0 and peakRate
                // becomes 0.
                float max = 0;
                for (int i = lowerLimitNum; i < upperLimitNum; i++) {
                    if (spectrum.get(i) > max) {
                        max = spectrum.get(i);
                        maxIdx = i;
                    }
                }

                peakRate = (int) ((float) maxIdx * hz * 60f);
            }
            // An unseeded smoothedRate jumps straight to peakRate; afterwards it steps by one
            // toward it, e.g. 70 against 74 becomes 71, and a peakRate of 0 leaves it unchanged.
            if (smoothedRate == 0) {
                smoothedRate = peakRate;
            }
            if (peakRate != 0) {
                if (peakRate > smoothedRate) {
                    smoothedRate += 1;
                } else if (peakRate < smoothedRate) {
                    smoothedRate -= 1;
                }
            }

            // Band powers come from the same 64-value magnitude list used for the bin search.
            BandPowerCalculator bandpwr = new BandPowerCalculator(spectrum);
            midBandPower = bandpwr.midBandPower();
            lowBandPower = bandpwr.lowBandPower();
            totalPower = bandpwr.totalPower();

            return true;
        }

        return false;
    }

    // Spectral analysis of the long term history
    private boolean analyzeLongHistory() {
        // Same bin search and smoothing as analyzeWindow, but over longHistory entries 1 to 128
        // directly, with no peak interpolation. addSample calls it only at 130 or more entries, so
        // index 128 exists; it always returns true.
        ArrayList<Float> spectrum = new ArrayList<>();

        Complex input[] = new Complex[128];

        for (int i = 0; i < 128; i++) {
            float real = longHistory.get(i + 1);
            input[i] = new Complex(real, 0);
        }

        Complex freqSet[] = FourierTransforms.fft(input);
        for (int i = 0; i < freqSet.length / 2; i++) {
            float magnitude = (float) Math.sqrt(Math.pow(Math.abs(freqSet[i].getReal()), 2) + Math.pow(Math.abs(freqSet[i].getImaginary()), 2));
            spectrum.add(magnitude);
        }
        float hz = 1 / (float) (2 * 32);
        int lowerLimitNum = (int) (0.1 / hz) + 1;
        int upperLimitNum = (int) (0.5 / hz) + 1;
        if (spectrum.size() >= upperLimitNum) {
            int maxIdx = 0;
            float max = 0;
            for (int i = lowerLimitNum; i < upperLimitNum; i++) {
                if (spectrum.get(i) > max) {
                    max = spectrum.get(i);
                    maxIdx = i;
                }
            }

            peakRate = (int) ((float) maxIdx * hz * 60f);
        }
        if (smoothedRate == 0) {
            smoothedRate = peakRate;
        }
        if (peakRate != 0) {
            if (peakRate > smoothedRate) {
                smoothedRate += 1;
            } else if (peakRate < smoothedRate) {
                smoothedRate -= 1;
            }
        }

        BandPowerCalculator bandpwr = new BandPowerCalculator(spectrum);
        midBandPower = bandpwr.midBandPower();
        lowBandPower = bandpwr.lowBandPower();
        totalPower = bandpwr.totalPower();

        return true;
    }

    /**
     * Get Rate from buffer
     *
     * @return
     */
    public int getRate() {
        return rate;
    }

    /**
     * Adds a sample to the short term and long term buffers
     *
     * @param sample
     * @param streamingFreq
     * @return
     */
    public boolean addSample(float sample, float streamingFreq) {
        // Drops the oldest sample first so longHistory never exceeds 200 entries.
        if (longHistory.size() >= 200)
            longHistory.remove(0);
        longHistory.add(sample);

        // Once 20 samples are held, rate is recomputed before the oldest is dropped, so the newest
        // sample enters the average only on the next call.
        if (shortHistory.size() >= 20) {
            updateRate(shortHistory);
            shortHistory.remove(0);
        }
        shortHistory.add(sample);

        // From the 130th sample on, every call reruns the long-history analysis, overwriting
        // peakRate, smoothedRate and band powers.
        if (longHistory.size() >= 130) {
            analyzeLongHistory();
        }

        return true;
    }

    /**
     * Adds samples to the buffer
     *
     * @param samples
     * @return true when buffer successfully analyzed
     */
    public boolean addSamples(float[] samples) {
        // Stays false unless the ring buffer has wrapped at least once and analyzeWindow found
        // more than 128 points.
        boolean success = false;

        //This logic is to reset if the samples arent enough
        PeakDetector peakDetector = new PeakDetector(samples);
        float meanInterval = peakDetector.getMeanInterval();
        if (meanInterval > 0.0f) {
            // Batch rate is 60 over the mean interval, e.g. 0.8 gives 75.
            rateWindow[windowIndex] = (int) ((1.0f / meanInterval) * 60.0f);
        } else {
            for (int i = 0; i < rateWindow.length; i++) {
                rateWindow[i] = 0;
            }
            // Set to -1 so the increment just below brings it back to slot 0.
            windowIndex = -1;
            windowFull = false;
            rate = 0;
            smoothedRate = 0;
        }
        windowIndex++;
        if (windowIndex >= rateWindow.length) {
            windowIndex = 0;
            windowFull = true;
        }
        // Integer average of both slots, e.g. 75 and 60 give 135 / 2 = 67.
        if (windowFull) {
            rate = 0;
            for (int i = 0; i < rateWindow.length; i++) {
                rate += rateWindow[i];
            }
            rate /= rateWindow.length;
        }

        for (int i = 0; i < samples.length; i++) {
            // Wrapping happens before the write, so bufferIndex can end at 13000; the copy below
            // then starts at slot 0, which is the oldest sample.
            if (bufferIndex >= buffer.length) {
                bufferIndex = 0;
                bufferFull = true;
            }
            buffer[bufferIndex] = samples[i];
            bufferIndex++;
        }

        if (bufferFull) {
            // Unrolls the ring oldest-first: reading starts at bufferIndex, the next slot to be
            // overwritten, and wraps past the end back to 0.
            float[] data = new float[buffer.length];
            for (int i = 0; i < data.length; i++) {
                int index = bufferIndex + i;

                if (index < buffer.length)
                    data[i] = buffer[index];
                else
                    data[i] = buffer[index - (buffer.length)];
            }

            success = analyzeWindow(data);
        }

        return success;
    }

    /**
     * Converts the frame (byte array) into float array, with the calibration
     * involved if needed
     *
     * @param frame
     * @param doCalibration
     * @return
     */
    public float[] decodeFrame(byte[] frame, boolean doCalibration) {


        // Each channel comes from a byte pair starting at frame[1], so frame needs at least 17
        // bytes; the high byte weighs 100. E.g. bytes 20 and 50 give 2050 / 1000 - 1.6 = 0.45,
        // then 0.3645 after the 0.81 scale.
        float[] data = new float[8];
        data[0] = (toUnsigned(frame[1]) * 100 + toUnsigned(frame[2])) / 1000.0f + OFFSET;
        data[1] = (toUnsigned(frame[3]) * 100 + toUnsigned(frame[4])) / 1000.0f + OFFSET;
        data[2] = (toUnsigned(frame[5]) * 100 + toUnsigned(frame[6])) / 1000.0f + OFFSET;
        data[3] = (toUnsigned(frame[7]) * 100 + toUnsigned(frame[8])) / 1000.0f + OFFSET;
        data[4] = (toUnsigned(frame[9]) * 100 + toUnsigned(frame[10])) / 1000.0f + OFFSET;
        data[5] = (toUnsigned(frame[11]) * 100 + toUnsigned(frame[12])) / 1000.0f + OFFSET;
        data[6] = (toUnsigned(frame[13]) * 100 + toUnsigned(frame[14])) / 1000.0f + OFFSET;
        data[7] = (toUnsigned(frame[15]) * 100 + toUnsigned(frame[16])) / 1000.0f + OFFSET;

        if (doCalibration) {
            for (int i = 0; i < 8; i++) {
                // One calibrator instance filters all eight channels in order 0 to 7 for every
                // frame.
                data[i] = calibrator.filter(data[i]);
            }
        } else {
            for (int i = 0; i < 8; i++) {
                data[i] *= 0.81f;
            }
        }


        return data;
    }

    public int getSmoothedRate() {
        return smoothedRate;
    }

    /**
     * Same transform on raw window entries 1 to 128, but the search starts at bin 2 ((int)(0.02 *
     * 64) + 1) and the result is doubled, e.g. bin 16 gives 15 * 2 = 30. Windows shorter than 129
     * return 0, and no fields change.
     */
    public int estimateRateFromWindow(float[] window) {
        if (window.length < 129)
            return 0;

        ArrayList<Float> spectrum = new ArrayList<>();

        Complex input[] = new Complex[128];

        for (int i = 0; i < 128; i++) {
            float real = window[i + 1];
            input[i] = new Complex(real, 0);
        }

        Complex freqSet[] = FourierTransforms.fft(input);
        for (int i = 0; i < freqSet.length / 2; i++) {
            float magnitude = (float) Math.sqrt(Math.pow(Math.abs(freqSet[i].getReal()), 2) + Math.pow(Math.abs(freqSet[i].getImaginary()), 2));
            spectrum.add(magnitude);
        }
        float hz = 1 / (float) (2 * 32);
        int lowerLimitNum = (int) (0.02 / hz) + 1;
        int upperLimitNum = (int) (0.5 / hz) + 1;
        if (spectrum.size() >= upperLimitNum) {
            int maxIdx = 0;
            float max = 0;
            for (int i = lowerLimitNum; i < upperLimitNum; i++) {
                if (spectrum.get(i) > max) {
                    max = spectrum.get(i);
                    maxIdx = i;
                }
            }

            int peak = (int) ((float) maxIdx * hz * 60f);
            return peak * 2;
        }

        return 0;
    }

    /**
     * Gets the signal level
     *
     * @return
     */
    public float getLevel() {


        return level;
    }

    /**
     * Gets the low band power
     *
     * @return
     */
    public float getLowBandPower() {

        return lowBandPower;
    }

    /**
     * Gets the mid band power
     *
     * @return
     */
    public float getMidBandPower() {

        return midBandPower;
    }

    /**
     * Gets the total power
     *
     * @return
     */
    public float getTotalPower() {
        return totalPower;
    }

    /**
     * Returns 200 zeros until the history is full, then a copy oldest first.
     */
    public float[] getLongHistory() {
        float[] tmp = new float[200];
        if(longHistory.size() >= 200) {
            for(int i = 0; i < 200; i++) {
                tmp[i] = longHistory.get(i);
            }
        }
        return tmp;
    }

    /**
     * Only sampleCount is cleared; buffers, histories and rates keep their values.
     */
    public void reset() {
        sampleCount = 0;
    }

}
