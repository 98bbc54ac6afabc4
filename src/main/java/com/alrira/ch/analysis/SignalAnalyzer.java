/*
 * Computes time-domain and frequency-domain variability measures from interval series and also
 * provides a standalone radix-2 FFT. analyze (or analyzeRaw, which first extracts intervals with
 * PeakDetector) filters the series, stores it in signal, derives statistics through HrvStats and
 * fills psdValues from a 512-point FFT of the resampled data. BandPowerCalculator then reduces
 * that spectrum to band powers held in fields. The getters, rmssd, getSignalStdDev, countChanges,
 * changePercent and getPsd read that stored state, while intervalStats, sampleStdDev, changeRatio
 * and spectralPower work on the array they are given. initFft must precede fft, which uses the
 * tables it builds.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignalAnalyzer {
    /**
     * These hold the results of the last successful analyze; samplingRate (2) is passed to
     * UniformResampler and used in the PSD scaling, and windowSize sets the FFT length.
     */
    protected float mean = 0, sd = 0, rms = 0, vlfPower = 0, hfPower = 0, lfPower = 0,
            lfHfRatio = 0, totalPower = 0, peakFrequency = 0, samplingRate = 2;
    protected float[] signal;
    protected int windowSize = 512;

    public float getMean() {
        return mean;
    }

    // Returns the index after the segment starting at begin whose sum reaches 300, or 0 if none does
    protected int findSegmentEnd(float[] signal, int begin) {
        float total = 0;
        int end;
        // At least one value is always added because total starts at 0; with 100 per entry from
        // begin 0 the sums run 100, 200, 300 and 3 is returned. A found end is always greater than
        // begin, so 0 can only mean that no segment was completed.
        for (end = begin; end < signal.length && total < 300; end++) {
            total += signal[end];
        }
        return (total < 300 ? 0 : end);
    }

    /**
     * Unlike mean, returns 0 for a single entry as well as for an empty array, so [5] gives 0
     * rather than 5.
     */
    protected float safeMean(float[] values) {
        float mean = 0;
        if (values.length > 1) {
            for (int i = 0; i < values.length; i++) {
                mean += values[i];
            }
            mean /= values.length;
        }
        return mean;
    }

    /**
     * Has no length check, so an empty array gives 0/0, which is NaN.
     */
    protected float mean(float[] values) {
        float mean = 0;
        for (int i = 0; i < values.length; i++) {
            mean += values[i];
        }
        return mean / values.length;
    }

    /**
     * Population form, dividing by n rather than n - 1; an empty array returns 0.
     */
    public float stdDev(float[] values) {
        float stdDev = 0;
        if (values.length >= 1) {
            float mean = mean(values);
            for (int i = 0; i < values.length; i++) {
                stdDev += Math.pow(values[i] - mean, 2);
            }
            stdDev = (float) Math.sqrt(stdDev / values.length);
        }
        return stdDev;
    }

    /**
     * Cuts values into consecutive segments whose sums each reach 300, drops a shorter remainder,
     * and returns the spread of the segment means followed by the average of the segment spreads.
     * For [100, 100, 100, 200, 200, 50] the segments are [100, 100, 100] and [200, 200], the
     * trailing 50 is dropped, and the result is {50, 0}. With no complete segment it returns {0,
     * 0}.
     */
    public float[] intervalStats(float[] values) {
        List<Float> means = new ArrayList<>();
        List<Float> sds = new ArrayList<>();
        int start = 0, end;
        while ((end = findSegmentEnd(values, start)) != 0) {
            float[] segment = new float[end - start];
            for (int i = start; i < end; i++) {
                segment[i - start] = values[i];
            }
            means.add(mean(segment));
            sds.add(stdDev(segment));
            start = end;
        }
        if (means.size() == 0) {
            return new float[]{0, 0};
        }
        float[] stats = new float[2];
        float[] floats = new float[means.size()];
        for (int i = 0; i < means.size(); i++) {
            floats[i] = means.get(i);
        }
        stats[0] = stdDev(floats);
        for (int i = 0; i < sds.size(); i++) {
            stats[1] += sds.get(i);
        }
        stats[1] /= sds.size();
        return stats;
    }

    /**
     * Root mean square of successive differences over all n - 1 pairs; [1, 3, 2] gives sqrt((4 +
     * 1) / 2), about 1.58.
     */
    public float sampleStdDev(float[] values) {
        float meanSd = 0;
        if (values.length > 1) {
            for (int i = 0; i < values.length - 1; i++) {
                meanSd += Math.pow(values[i + 1] - values[i], 2);
            }
            meanSd = (float) Math.sqrt(meanSd / (values.length - 1));
        }
        return meanSd;
    }

    /**
     * Percentage of successive pairs that differ by more than 0.05; [1.0, 1.1, 1.12] has one such
     * pair out of two, so it returns 50.
     */
    public float changeRatio(float[] values) {
        float ratio;
        if (values.length > 1) {
            int count = 0;
            for (int i = 0; i < values.length - 1; i++) {
                if (Math.abs(values[i + 1] - values[i]) > 0.05f) {
                    count++;
                }
            }
            ratio = count * 100F / (values.length - 1);
        } else {
            ratio = 0;
        }
        return ratio;
    }

    /**
     * Returns the low and the mid band power for values, using the same resampling, 512-sample
     * window and PSD scaling as analyze with extra debug logging; it writes no fields.
     */
    public float[] spectralPower(float[] values) {
        values = new UniformResampler(samplingRate).resampleFloats(values);
        Log.i("FDA result", "FFT: 1");
        Complex[] signal = new Complex[windowSize];
        // Index 0 of the resampled data is skipped; shorter data is zero-padded up to windowSize,
        // and from longer data only indices 1 through windowSize are used.
        if (values.length - 1 < windowSize) {
            for (int i = 0; i < values.length - 1; i++) {
                signal[i] = new Complex(values[i + 1], 0);
            }
            for (int i = values.length - 1; i < windowSize; i++) {
                signal[i] = new Complex(0, 0);
            }
        } else {
            for (int i = 0; i < windowSize; i++) {
                signal[i] = new Complex(values[i + 1], 0);
            }
        }
        String complex = "";
        for (int i = 0; i < windowSize / 2 + 1; i++) {
            complex = String.format("%s%s,", complex, signal[i].toString());
        }
        Log.d("Complex result", complex);
        Log.i("FDA result", "FFT: 2");
        long timeStart = System.currentTimeMillis();
        signal = FourierTransforms.fft(signal);
        String fft = "";
        for (int i = 0; i < signal.length / 2 + 1; i++) {
            fft = String.format("%s%s,", fft, signal[i].toString());
        }
        Log.d("FFT result", fft);
        Log.i("FDA result", "FFT: 3 (" + (System.currentTimeMillis() - timeStart));
        // One-sided PSD scaling of 2 / (fs * N), here 2 / (2 * 512) = 1/512 for each squared
        // magnitude.
        float scaling_factor = 2.0f / (samplingRate * windowSize);
        ArrayList<Float> psd = new ArrayList<>();
        // The zero-frequency bin is stored as 0 and bins 1 through N/2 follow it, giving 257
        // entries.
        psd.add(0F);
        for (int i = 1; i < signal.length / 2 + 1; i++) {
            psd.add(((signal[i].getReal() * signal[i].getReal()) + (signal[i].getImaginary() * signal[i].getImaginary())) * scaling_factor);
        }
        String _psd = "";
        for (int i = 0; i < signal.length / 2 + 1; i++) {
            _psd = String.format("%s%f,", _psd, psd.get(i));
        }
        Log.d("PSD result", _psd);
        Log.i("FDA result", "FFT: 4");
        float[] result = new float[2];
        // samplingRate / 2 is 1 with the default rate of 2.
        BandPowerCalculator bandPowerCalculator = new BandPowerCalculator(psd, samplingRate / 2);
        result[0] = bandPowerCalculator.lowBandPower();
        result[1] = bandPowerCalculator.midBandPower();
        Log.i("FDA result", "FFT: 5");
        return result;
    }

    /**
     * Sums the squared differences of pairs from indices 1 and 2 onward and divides by length - 1;
     * it returns 0 when no signal is stored or the signal has fewer than two entries.
     */
    public float rmssd() {
        float rmssd = 0;
        if (signal != null) {
            if (signal.length > 1) {
                for (int i = 1; i < signal.length - 1; i++) {
                    rmssd += Math.pow(signal[i + 1] - signal[i], 2);
                }
                rmssd = (float) Math.sqrt(rmssd / (signal.length - 1));
            }
        }
        return rmssd;
    }

    /**
     * Deviations of the entries from index 1 onward are measured against safeMean of all entries,
     * index 0 included, and divided by length - 1.
     */
    public float getSignalStdDev() {
        float sdnn = 0;
        if (signal != null) {
            if (signal.length > 1) {
                float mean = safeMean(signal);
                for (int i = 1; i < signal.length; i++) {
                    sdnn += Math.pow(signal[i] - mean, 2);
                }
                sdnn = (float) Math.sqrt(sdnn / (signal.length - 1));
            }
        }
        return sdnn;
    }

    /**
     * Counts the pairs from indices 1 and 2 onward whose absolute difference exceeds 0.05.
     */
    public int countChanges() {
        int changes = 0;
        if (signal != null) {
            if (signal.length > 1) {
                for (int i = 1; i < signal.length - 1; i++) {
                    if (Math.abs(signal[i + 1] - signal[i]) > 0.05f) {
                        changes++;
                    }
                }
            }
        }
        return changes;
    }

    /**
     * Divides by length - 1, so 3 changes in 11 entries gives 30.
     */
    public float changePercent() {
        float ratio = 0;
        if (signal != null) {
            if (signal.length > 1) {
                ratio = (float) countChanges() / (signal.length - 1) * 100f;
            }
        }
        return ratio;
    }

    /**
     * Keeps only values strictly between 0.24 and 3.5 and then needs at least 128 of them; on
     * false no field changes.
     */
    public boolean analyze(float[] allIntervals) {
        ArrayList<Float> arrayList = new ArrayList<>();
        for (int i = 0; i < allIntervals.length; i++) {
            float value = allIntervals[i];
            if (!(3.5f > value && value > 0.24f)) continue;
            arrayList.add(value);
        }
        allIntervals = new float[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) allIntervals[i] = arrayList.get(i);
        if (allIntervals.length >= 128) {
            signal = allIntervals;
            mean = safeMean(allIntervals);
            HrvStats hrvStats = new HrvStats(signal);
            sd = hrvStats.getShortTermSd();
            rms = hrvStats.getLongTermSd();
            // HrvStats uses the filtered series, while the spectrum uses its resampled form,
            // windowed the same way as in spectralPower.
            allIntervals = new UniformResampler(samplingRate).resampleFloats(allIntervals);
            Complex[] complexSignal = new Complex[windowSize];
            if (allIntervals.length - 1 < windowSize) {
                for (int i = 0; i < allIntervals.length - 1; i++) {
                    complexSignal[i] = new Complex(allIntervals[i + 1], 0);
                }
                for (int i = allIntervals.length - 1; i < windowSize; i++) {
                    complexSignal[i] = new Complex(0, 0);
                }
            } else {
                for (int i = 0; i < windowSize; i++) {
                    complexSignal[i] = new Complex(allIntervals[i + 1], 0);
                }
            }
            complexSignal = FourierTransforms.fft(complexSignal);
            float scalingFactor = 2.0f / (samplingRate * windowSize);
            // psdValues is cleared and refilled in place, so getPsd reflects only this run; this
            // loop stops before bin N/2, giving 256 entries.
            psdValues.clear();
            psdValues.add(0F);
            for (int i = 1; i < complexSignal.length / 2; i++) {
                psdValues.add((complexSignal[i].getReal() * complexSignal[i].getReal() + complexSignal[i].getImaginary() * complexSignal[i].getImaginary()) * scalingFactor);
            }
            BandPowerCalculator bandPowerCalculator = new BandPowerCalculator(psdValues, samplingRate / 2);
            // The getters return these fields exactly as assigned here; for example getLfPower
            // returns midBandPower and getPeakFrequency returns totalPower.
            lfPower = bandPowerCalculator.midBandPower();
            hfPower = bandPowerCalculator.lowBandPower();
            vlfPower = bandPowerCalculator.veryLowBandPower();
            totalPower = bandPowerCalculator.midToTotalRatio();
            lfHfRatio = bandPowerCalculator.lowToTotalRatio();
            peakFrequency = bandPowerCalculator.totalPower();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Extracts intervals from the raw values with PeakDetector and runs them through analyze.
     */
    public boolean analyzeRaw(float[] values) {
        return analyze(new PeakDetector(values).getIntervals());
    }

    /**
     * State set by initFft and read by fft: the transform length, its base-2 logarithm and the
     * twiddle tables.
     */
    int iterationSize, logSize;
    double[] cosTable;
    double[] sinTable;

    public SignalAnalyzer() {

    }

    /**
     * Accepts only powers of two; n = 500 truncates to logSize 8, and since 1 << 8 = 256 differs
     * from 500 it throws. The tables hold the cos and sin of -2πi/n for the first n/2 values of i.
     */
    public void initFft(int n) {
        iterationSize = n;
        logSize = (int) (Math.log(iterationSize) / Math.log(2));
        if (n != (1 << logSize))
            throw new RuntimeException("FFT length must be power of 2");
        cosTable = new double[iterationSize / 2];
        sinTable = new double[iterationSize / 2];
        for (int i = 0; i < iterationSize / 2; i++) {
            cosTable[i] = Math.cos(-2 * Math.PI * i / iterationSize);
            sinTable[i] = Math.sin(-2 * Math.PI * i / iterationSize);
        }
    }

    /**
     * Transforms in place the complex sequence held as real parts in x and imaginary parts in y,
     * each at least iterationSize long; initFft must have been called with that length.
     */
    public void fft(double[] x, double[] y) {
        int i, j, k, n1, n2, twiddleIndex;
        double cValue, sValue, t1, t2;
        // Bit-reverse
        j = 0;
        n2 = iterationSize / 2;
        // j tracks the bit-reversed index of i, and swapping only when i < j exchanges each pair
        // exactly once.
        for (i = 1; i < iterationSize - 1; i++) {
            n1 = n2;
            while (j >= n1) {
                j = j - n1;
                n1 = n1 / 2;
            }
            j = j + n1;
            if (i < j) {
                t1 = x[i];
                x[i] = x[j];
                x[j] = t1;
                t1 = y[i];
                y[i] = y[j];
                y[j] = t1;
            }
        }
        // FFT
        n2 = 1;
        // Each stage merges butterflies of span n1 into blocks of n2 = 2 * n1, and the twiddle
        // step 1 << (logSize - i - 1) equals iterationSize / n2; for n = 8, stage 0 steps by 4 and
        // the last stage by 1.
        for (i = 0; i < logSize; i++) {
            n1 = n2;
            n2 = n2 + n2;
            twiddleIndex = 0;
            for (j = 0; j < n1; j++) {
                cValue = cosTable[twiddleIndex];
                sValue = sinTable[twiddleIndex];
                twiddleIndex += 1 << (logSize - i - 1);
                for (k = j; k < iterationSize; k = k + n2) {
                    t1 = cValue * x[k + n1] - sValue * y[k + n1];
                    t2 = sValue * x[k + n1] + cValue * y[k + n1];
                    x[k + n1] = x[k] - t1;
                    y[k + n1] = y[k] - t2;
                    x[k] = x[k] + t1;
                    y[k] = y[k] + t2;
                }
            }
        }
    }

    /**
     * Logs the FFT and PSD of a 4096-sample sine under the tags "FFT test" and "PSD test"; it
     * changes no fields.
     */
    public void selfTest() {
        float[] signal1 = new float[512];
        for (int i = 0; i < signal1.length; i++) {
            signal1[i] = 1f + 0.1f * (float) Math.sin(0.25f * 2f * Math.PI * i);
        }
        signal1 = new UniformResampler(samplingRate).resampleFloats(signal1);
        for (int i = 0; i < signal1.length; i++) {
            signal1[i] = signal1[i] * 1000f;
        }
        signal1 = new float[Math.max(signal1.length, 4096)];
        for (int i = 0; i < signal1.length; i++) {
            signal1[i] = (float) Math.sin(i * 0.06283185307179587 * 0.01);
        }
        // Reads 4096 entries from signal1, which the loop above fills to at least that many.
        Complex[] signal = new Complex[4096];
        for (int i = 0; i < signal.length; i++) {
            signal[i] = new Complex(signal1[i], 0);
        }
        signal = FourierTransforms.fft(signal);
        String fft = "";
        for (int i = 0; i < signal.length / 2 + 1; i++) {
            fft = String.format("%s%s,", fft, signal[i].toString());
        }
        Log.d("FFT test", fft);
        // Uses the same one-sided scaling as analyze, with N = 4096.
        float scalingFactor = 2.0f / (samplingRate * 4096);
        ArrayList<Float> psdValues = new ArrayList<>();
        psdValues.add(0F);
        for (int i = 1; i < signal.length / 2 + 1; i++) {
            psdValues.add(((signal[i].getReal() * signal[i].getReal()) + (signal[i].getImaginary() * signal[i].getImaginary())) * scalingFactor);
        }
        String psd = "";
        for (int i = 0; i < signal.length / 2 + 1; i++) {
            psd = String.format("%s%f,", psd, psdValues.get(i));
        }
        Log.d("PSD test", psd);
    }

    public float getSd() {
        return sd;
    }

    public float getRms() {
        return rms;
    }

    public float getVlfPower() {
        return vlfPower;
    }

    public float getHfPower() {
        return hfPower;
    }

    public float getLfPower() {
        return lfPower;
    }

    public float getLfHfRatio() {
        return lfHfRatio;
    }

    public float getTotalPower() {
        return totalPower;
    }

    public float getPeakFrequency() {
        return peakFrequency;
    }

    public float[] getSignal() {
        return signal;
    }

    /**
     * Filled by analyze and read by getPsd.
     */
    protected ArrayList<Float> psdValues = new ArrayList<>();

    public ArrayList<Float> getPsd() {
        // With samplingRate 2 the length works out to half the list, so after analyze's 256
        // entries the first 128 are returned, as a copy that callers can change without touching
        // psdValues.
        List<Float> f = psdValues.subList(0, (int) (psdValues.size() / (samplingRate / 2) * 0.5));
        return new ArrayList<>(f);
    }
}
