/*
 * Decodes 17-byte frames into eight scaled channel values and estimates a per-minute rate, a
 * slowly tracking smoothedRate and spectral band powers from batches of samples. addSamples
 * averages two per-batch rates from PeakDetector intervals and appends each batch to a
 * 13000-sample ring buffer. Once the ring has wrapped, it hands an oldest-first copy to
 * analyzeWindow. analyzeWindow squares peak heights, interpolates between peaks at every hundredth
 * index, removes the mean and searches the lower half of a 128-point transform for its strongest
 * bin. The getters read the fields these calls leave behind.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class PulseAnalyzerLite {
    private BandPassFirFilter calibrator = null;
    private float[] buffer = new float[13000];
    private int bufferIndex = 0;
    /**
     * Reset to true at the start of each analyzeWindow and cleared inside the first-peak fill
     * loop.
     */
    private boolean firstSegment = true;
    private boolean bufferFull = false;
    private boolean windowFull = false;
    private float[] cubicCoeffs = new float[4];
    private ArrayList<Float> interpolated = null;
    private int rate = 0;
    private int peakRate = 0;
    private int smoothedRate = 0;
    private float level = 0;
    /**
     * Holds the two latest valid batch rates; rate is their integer average once both are filled.
     */
    private int[] rateWindow = new int[2];
    /**
     * Advances only on a valid batch and goes back to 0 when a batch has no positive mean
     * interval.
     */
    private int windowIndex = 0;
    private float lowBandPower = 0;
    private float midBandPower = 0;
    private float totalPower = 0;
    /**
     * Counted up by decodeFrame to a cap of 53 and cleared by reset.
     */
    private int sampleCount = 0;
    private static final float OFFSET = -1.6f;

    /**
     * Matches the eight values decodeFrame returns per frame.
     */
    public static final int CHANNEL_COUNT = 8;

    public PulseAnalyzerLite() {
        calibrator = new BandPassFirFilter();
    }

    /**
     * Mean of entries 1 onward; 0 for lists with fewer than two entries.
     */
    private float averageSkipFirst(ArrayList<Float> a) {
        float runSum = 0;
        if (a.size() > 1) {
            for (int i = 1; i < a.size(); i++) {
                runSum += a.get(i);
            }
            runSum /= (float) (a.size() - 1);
        }
        return runSum;
    }

    public static int toUnsigned(byte b) {
        // E.g. byte -56 becomes 200.
        return b & 0xFF;
    }

    private boolean analyzeWindow(float window[]) {
        //need to filter window for noise
        ArrayList<Float> spectrum = new ArrayList<>();
        // Peak indices drive the envelope; the transform needs more than 128 interpolated points,
        // otherwise the method returns false and leaves rates and band powers untouched.
        PeakDetector pkDtc = new PeakDetector(window);
        ArrayList<Float> parabolizedBuffer = new ArrayList<>();
        ArrayList<Integer> pkLst = pkDtc.getPeakIndices();
        firstSegment = true;

        interpolated = new ArrayList<Float>();

        for (int i = 0; i < pkLst.size(); i++) {
            if (firstSegment == true) {

                float val = 0;
                for (int j = 0; j < pkLst.get(0); j++)
                {
                    if (j % 100 == 0) {
                        // Before the first peak, every hundredth index repeats the first peak's
                        // squared height.
                        val = (float) Math.pow(window[pkLst.get(0)], 2);
                        interpolated.add(val);
                    }
                    firstSegment = false;
                }

            } else {
                float val = 0;
                // horiz is the gap between consecutive peaks; squared heights 4 and 16 over a gap
                // of 4 give control values 4, 7, 13, 16.
                int horiz = pkLst.get(i) - pkLst.get(i - 1);
                //Generate cubic hermite coeffecients a2, a1, c0, d
                cubicCoeffs[0] = (float) Math.pow(window[pkLst.get(i - 1)], 2);
                cubicCoeffs[1] = (float) Math.pow(window[pkLst.get(i - 1)], 2) + ((float) Math.pow(window[pkLst.get(i)], 2) - (float) Math.pow(window[pkLst.get(i - 1)], 2)) / (float) horiz;
                cubicCoeffs[2] = (float) Math.pow(window[pkLst.get(i)], 2) - ((float) Math.pow(window[pkLst.get(i)], 2) - (float) Math.pow(window[pkLst.get(i - 1)], 2)) / (float) horiz;
                cubicCoeffs[3] = (float) Math.pow(window[pkLst.get(i)], 2);

                for (int l = 0; l < horiz; l++) {
                    if ((l + pkLst.get(i - 1)) % 100 == 0) {
                        // Bernstein cubic in t = l/horiz, kept only where the absolute index is a
                        // multiple of 100, so the envelope is decimated on one shared grid.
                        val = (float) ((Math.pow(horiz - l, 3) * cubicCoeffs[0] + (l * 3) * Math.pow(horiz - l, 2) * cubicCoeffs[1] +
                                3 * Math.pow(l, 2) * (horiz - l) * cubicCoeffs[2] + Math.pow(l, 3) * cubicCoeffs[3]) / Math.pow(horiz, 3));
                        interpolated.add(val);
                    }
                }
            }
        }

        //Removing average from interpolated buffer
        float avg = averageSkipFirst(interpolated);
        // The mean excludes entry 0 but is subtracted from every entry.
        for (int i = 0; i < interpolated.size(); i++) {
            interpolated.set(i, interpolated.get(i) - avg);
        }

        int iSize = interpolated.size();
        float fftInput[] = new float[iSize];

        for (int i = 0; i < interpolated.size(); i++) {
            fftInput[i] = (float) interpolated.get(i);
        }

        // Entries 1 to 128 feed the transform, so at least 129 points are needed.
        if (iSize > 128) {
            Complex input[] = new Complex[128];

            for (int i = 0; i < 128; i++) {
                float real = fftInput[i + 1];
                input[i] = new Complex(real, 0);
            }

            FourierTransforms ff = new FourierTransforms();
            Complex freqSet[] = FourierTransforms.fft(input);
            for (int i = 0; i < freqSet.length / 2; i++) {
                float magnitude = (float) Math.sqrt(Math.pow(Math.abs(freqSet[i].getReal()), 2) + Math.pow(Math.abs(freqSet[i].getImaginary()), 2));
                spectrum.add(magnitude);
            }
            // Bin width 1/64 gives a search over bins 7 to 32; bin 20 gives peakRate (int)(18.75)
            // = 18.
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
            // Seeds from peakRate when unseeded, then steps one unit toward it, e.g. 70 toward 74
            // becomes 71.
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

        return false;
    }

    public int getRate() {
        return rate;
    }

    public boolean addSamples(float[] samples) {
        boolean success = false;
        PeakDetector peakDetector = new PeakDetector(samples);
        float meanInterval = peakDetector.getMeanInterval();
        if (meanInterval > 0.0f) {
            // Batch rate is 60 over the mean interval, e.g. 0.8 gives 75.
            rateWindow[windowIndex] = (int) ((1.0f / meanInterval) * 60.0f);
            windowIndex++;
        } else {
            for (int i = 0; i < rateWindow.length; i++) {
                rateWindow[i] = 0;
            }
            // An invalid batch clears both slots and the running rates, so two fresh valid batches
            // are needed before rate is set again.
            windowIndex = 0;
            windowFull = false;
            rate = 0;
            smoothedRate = 0;
        }
        if (windowIndex >= rateWindow.length) {
            windowIndex = 0;
            windowFull = true;
        }
        // Integer average, e.g. 75 and 60 give 67.
        if (windowFull) {
            rate = 0;
            for (int i = 0; i < rateWindow.length; i++) {
                rate += rateWindow[i];
            }
            rate /= rateWindow.length;
        }

        for (int i = 0; i < samples.length; i++) {
            // Wrapping happens before the write, so after a full pass bufferIndex can equal 13000.
            if (bufferIndex >= buffer.length) {
                bufferIndex = 0;
                bufferFull = true;
            }
            buffer[bufferIndex] = samples[i];
            bufferIndex++;
        }

        if (bufferFull) {
            // Copies the ring oldest-first, starting at the next slot to be overwritten and
            // wrapping to 0.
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

    public float[] decodeFrame(byte[] frame, boolean doCalibration) {

        // Counts decoded frames until it reaches 53, then stays there until reset.
        if (sampleCount <= 52) {
            sampleCount++;
        }

        float[] data = new float[8];

        // High byte weighs 100 and frame[0] is not read; bytes 20 and 50 give 2050 / 1000 - 1.6 =
        // 0.45, then 0.27 after the 0.6 scale.
        data[0] = (toUnsigned(frame[1]) * 100 + toUnsigned(frame[2])) / 1000.0f + OFFSET;
        data[1] = (toUnsigned(frame[3]) * 100 + toUnsigned(frame[4])) / 1000.0f + OFFSET;
        data[2] = (toUnsigned(frame[5]) * 100 + toUnsigned(frame[6])) / 1000.0f + OFFSET;
        data[3] = (toUnsigned(frame[7]) * 100 + toUnsigned(frame[8])) / 1000.0f + OFFSET;
        data[4] = (toUnsigned(frame[9]) * 100 + toUnsigned(frame[10])) / 1000.0f + OFFSET;
        data[5] = (toUnsigned(frame[11]) * 100 + toUnsigned(frame[12])) / 1000.0f + OFFSET;
        data[6] = (toUnsigned(frame[13]) * 100 + toUnsigned(frame[14])) / 1000.0f + OFFSET;
        data[7] = (toUnsigned(frame[15]) * 100 + toUnsigned(frame[16])) / 1000.0f + OFFSET;

        for (int i = 0; i < 8; i++) {
            data[i] *= 0.6f;
        }
        return data;
    }

    public int getSmoothedRate() {
        return smoothedRate;
    }

    /**
     * Search starts at bin 2 and the result is doubled, e.g. bin 16 gives 15 * 2 = 30; windows of
     * 128 or fewer samples return 0, and no fields change.
     */
    public int estimateRateFromWindow(float[] window) {
        if (window.length <= 128)
            return 0;

        ArrayList<Float> spectrum = new ArrayList<>();

        Complex input[] = new Complex[128];

        for (int i = 0; i < 128; i++) {
            float real = window[i + 1];
            input[i] = new Complex(real, 0);
        }

        FourierTransforms ff = new FourierTransforms();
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

    public float getLevel() {
        return level;
    }

    public float getLowBandPower() {

        return lowBandPower;
    }

    public float getMidBandPower() {

        return midBandPower;
    }

    public float getTotalPower() {
        return totalPower;
    }


    /**
     * Only sampleCount is cleared; rate window, ring buffer and rates keep their values.
     */
    public void reset() {
        sampleCount = 0;
    }


}
