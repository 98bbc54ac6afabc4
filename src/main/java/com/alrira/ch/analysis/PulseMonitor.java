/*
 * Turns a long raw signal into pulse-interval features one call at a time. process rejects inputs
 * under 13000 samples, gets intervals from PeakDetector, and adds the previous call's tail
 * interval to the first one through offset. computeFeatures filters those intervals to ±20% of
 * their mean, picks one of five types by threshold rules on mean/sd and the low-to-high band
 * ratio, and sets rate and quality. Results stay in fields for the getters, and estimate combines
 * quality and rate. The bands array is shared and overwritten by each bandPowers call that runs
 * the transform.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

/**
 * Represents a collection of values and methods to analysis data of pulse.
 */
public class PulseMonitor {

    /**
     * Subtracted from mean/sd of the kept intervals to form the first decision coordinate.
     */
    private static final float REFERENCE_LEVEL = 16.7f;

    private static final int CLASS_0 = 0;

    private static final int CLASS_1 = 1;

    private static final int CLASS_2 = 2;

    private static final int CLASS_3 = 3;

    private static final int CLASS_4 = 4;

    /**
     * 取樣偏移
     */
    private float offset = 0.0f;

    /**
     * 脈波訊號特徵
     */
    private ArrayList<Float> samples = new ArrayList<Float>();

    /**
     * 頻帶功率（低頻、高頻、總和），跨呼叫累加
     */
    private float[] bands = new float[3];

    /**
     * 脈象類型
     */
    private int type = CLASS_0;

    /**
     * 匹配分數
     */
    private int score = 0;

    /**
     * 低頻功率比例
     */
    private int rate = 0;

    /**
     * 取樣品質
     */
    private int quality = 0;

    /**
     * 訊號長度
     */
    private int count = 0;

    /**
     * Centers indices 1.. in place, transforms indices 1..128, and sums magnitude bins 3..9 as the
     * low band and bins 10..25 as the high band.
     */
    private float[] bandPowers(float[] intervals) {
        float offset = mean(intervals);
        for (int i = 1; i < intervals.length; i++) {
            intervals[i] -= offset;
        }

        // The FFT runs only with more than 128 elements. Otherwise the totals from the last call
        // that ran it are returned untouched.
        if (intervals.length > 128) {
            Complex[] vector = new Complex[128];
            for (int i = 0; i < 128; i++) {
                vector[i] = new Complex(intervals[i + 1], 0);
            }

            vector = FourierTransforms.fft(vector);

            float[] psd = new float[vector.length / 2];
            for (int i = 0; i < vector.length / 2; i++) {
                psd[i] = (float) Math.sqrt(Math.pow(Math.abs(vector[i].getReal()), 2) + Math.pow(Math.abs(vector[i].getImaginary()), 2));
            }

            int step = 64;
            int indexOfLow = 1 + (int) (0.04f / (1.0f / step));
            int indexOfMid = 1 + (int) (0.15f / (1.0f / step));
            int indexOfHigh = 1 + (int) (0.40f / (1.0f / step));

            bands[0] = 0.0f;
            bands[1] = 0.0f;
            for (int i = indexOfLow; i < indexOfMid; i++) {
                // The totals are cleared above, so each call sums only its own bins.
                bands[0] += psd[i];
            }

            for (int i = indexOfMid; i < indexOfHigh; i++) {
                bands[1] += psd[i];
            }

            bands[2] = bands[0] + bands[1];
        }
        return bands;
    }

    /**
     * Returns kurtosis, mean/sd, sd/mean and skewness in slots 0 to 3; computeFeatures reads only
     * slot 1.
     */
    private float[] moments(float[] intervals) {
        float[] points = new float[4];

        float mean = mean(intervals);
        float sd = stdDev(intervals);

        for (int i = 1; i < intervals.length; i++) {
            points[0] += Math.pow(intervals[i] - mean, 4);
            points[3] += Math.pow(intervals[i] - mean, 3);
        }

        points[0] /= (intervals.length - 1);
        points[0] /= Math.pow(sd, 4); // 峰度 (Kurtosis)

        points[3] /= (intervals.length - 1);
        points[3] /= Math.pow(sd, 3); // 偏度 (Skewness)

        points[1] = mean / sd; // 變異係數倒數 (Inverse coefficient of variation)
        points[2] = sd / mean; // 變異係數 (Coefficient of variation)

        return points;
    }

    /**
     * Skips element 0 and divides by length−1, giving NaN for a one-element array.
     */
    private float mean(float[] intervals) {
        float mean = 0.0f;
        for (int i = 1; i < intervals.length; i++) {
            mean += intervals[i];
        }
        mean /= (intervals.length - 1);

        return mean;
    }

    private float stdDev(float[] intervals) {
        float sd = 0.0f;
        float mean = mean(intervals);

        for (int i = 1; i < intervals.length; i++) {
            sd += Math.pow(intervals[i] - mean, 2);
        }
        sd /= (intervals.length - 2);
        sd = (float) Math.sqrt(sd);

        return sd;
    }

    /**
     * 計算接近平均值之相鄰間隔差的均方根
     * @param intervals
     * @return
     */
    private float spectralRoughness(float[] intervals) {
        // Root mean square of successive differences among intervals strictly within ±10% of the
        // mean; element 0 can be kept here although the mean ignores it. Differences of 0.12 or
        // more are dropped. Kept values [1.00, 0.98, 1.02, 1.01] give the differences 0.04 and
        // 0.01, so the result is sqrt((0.0016+0.0001)/2) ≈ 0.029.
        int count = 0;
        float sum = 0.0f;
        float mean = mean(intervals);

        if (intervals == null || intervals.length <= 1) {
            return sum;
        }

        ArrayList<Float> sec = new ArrayList<Float>();

        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] < mean * 1.1f && intervals[i] > mean * 0.9f) {
                sec.add(intervals[i]);
            }
        }

        // Two or fewer kept values return 0; if every difference is 0.12 or more, count stays 0
        // and the result is NaN.
        if (sec.size() <= 2) {
            return sum;
        }

        // Starting at i=1 means the difference between the first two kept values is never used.
        for (int i = 1; i < sec.size() - 1; i++) {
            float d = Math.abs(sec.get(i + 1) - sec.get(i));
            if (d < 0.12f) {
                sum += Math.pow(d, 2);
                count++;
            }
        }

        sum = (float) Math.sqrt(sum / count);
        return sum;
    }

    private void computeFeatures() {
        float[] points = new float[2];

        // samples holds only the current call's intervals, because process clears it after each
        // run.
        float[] intervals = new float[samples.size()];
        for (int i = 0; i < samples.size(); i++) {
            intervals[i] = samples.get(i);
        }

        float mean = mean(intervals);
        int count = 0;

        for (int i = 1; i < intervals.length; i++) {
            if (intervals[i] <= mean * 1.2f && intervals[i] >= mean * 0.8f) {
                count++;
            }
        }

        float[] sec = new float[count + 1];
        sec[0] = intervals[0];

        for (int i = 1, j = 1; i < intervals.length; i++) {
            if (intervals[i] <= mean * 1.2f && intervals[i] >= mean * 0.8f) {
                sec[j++] = intervals[i];
            }
        }

        float[] vector = new UniformResampler().resampleFloats(sec);
        float[] points2 = new SignalResampler().smoothByWindow(sec);
        float[] point1 = moments(sec);
        // With 128 or fewer resampled values this returns the bands from an earlier call, or zeros
        // if none has run.
        float[] psd = bandPowers(vector);

        // A mean/sd of 18.5 gives 1.8; with a low/high ratio of 0.02 that selects CLASS_1.
        points[0] = point1[1] - REFERENCE_LEVEL;
        points[1] = psd[0] / psd[1];

        // The rules are checked in order. A first coordinate in [1.3, 1.5), exactly 1.5 with a
        // ratio under 0.01, a ratio below 0.005, or NaN all fall through to CLASS_0.
        if (points[0] >= 1.5 && points[1] >= 0.01) {
            type = CLASS_1;
        }
        else if (points[0] < 1.3 && points[1] >= 0.01) {
            type = CLASS_2;
        }
        else if (points[0] < 1.3 && points[1] < 0.01 && points[1] >= 0.005) {
            type = CLASS_4;
        }
        else if (points[0] > 1.5 && points[1] < 0.01 && points[1] >= 0.005) {
            type = CLASS_3;
        }
        else {
            type = CLASS_0;
        }

        // Rate comes from the smoothed copy, which is also centered in place; it is the low band's
        // share of low plus high, truncated.
        vector = bandPowers(points2);
        rate = (int) (vector[0] / vector[2] * 100);

        // Quality falls as roughness rises and is not clamped. Roughness 0.0236 gives unit 5.98
        // and quality 59; 0.01 gives 8.292 and quality 82. A NaN roughness yields 0.
        float unit = (spectralRoughness(intervals) * 1000 - 23.600f) * -0.17f + 5.98f;
        quality = (int) (unit * 10);
    }

    /**
     * 清除樣本與取樣偏移
     */
    private void reset() {
        samples.clear();
        offset = 0.0f;
    }

    /**
     * 100 減去半值
     * @param factor
     * @return
     */
    public float complementHalf(float factor) {
        return 100.0f - factor / 2;
    }

    public float adjustForRate(float value, float factor) {
        // Exactly 100 returns 0 before any factor check; otherwise the bands match the
        // classifier's version, so 60 with factor 2.5 gives 59.7.
        if (value == 100) {
            return 0.0f;
        }

        if (factor >= 3.0f) {
            if (value < 50.0f) {
                return value - value / 100 * 0.45f;
            }
            return value - 0.45f;
        }
        else if (factor >= 2.0f && factor < 3.0f) {
            if (value < 50.0f) {
                return value - value / 100 * 0.30f;
            }
            return value - 0.30f;
        }
        else if (factor >= 1.6f && factor < 2.0f) {
            if (value < 50.0f) {
                return value - value / 100 * 0.15f;
            }
            return value - 0.15f;
        }
        else if (factor >= 1.1f && factor < 1.6f) {
            return value;
        }
        else if (factor >= 0.9f && factor < 1.1f){
            if (value > 70.0f) {
                return value + (100 - value) / 100 * 0.3f;
            }
            return value + 0.3f;
        }
        else if (factor < 0.9f){
            if (value > 70.0f) {
                return value + (100 - value) / 100 * 0.6f;
            }
            return value + 0.6f;
        }
        return value;
    }

    /**
     * 脈象類型
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 估算
     * @param seconds
     * @return
     */
    public int estimate(int seconds) {
        // Quality 60, rate 50 and 120 seconds give 360000/6000 = 60; the product is formed in int
        // before the float division.
        return (int) (quality * rate * seconds / 6000.0f);
    }

    public boolean process(float[] intervals) {
        // Short inputs return false without touching samples or offset.
        if (intervals.length < 13000) {
            return false;
        }

        PeakDetector scanner = new PeakDetector(intervals);
        float[] sec = scanner.getIntervals();

        for (int i = 0; i < sec.length; i++) {
            // Only the first new interval gets offset added, joining the previous call's tail to
            // the head of this one.
            samples.add((i == 0) ? sec[i] + offset : sec[i]);
        }
        offset = scanner.getTailInterval();

        if (samples.size() > 0) {
            computeFeatures();
            // The samples are cleared right after the features are computed; the offset stored
            // above is restored so the next call joins the interval spanning the boundary.
            reset();
            offset = scanner.getTailInterval();
            return true;
        } else {
            // Reached when PeakDetector yields no intervals; offset still holds the new tail
            // value.
            return false;
        }
    }

    public int getScore() {
        return score;
    }

    public int getQuality() {
        return quality;
    }

    public int getCount() {
        return count;
    }

    public int getRate() {
        return rate;
    }
}
