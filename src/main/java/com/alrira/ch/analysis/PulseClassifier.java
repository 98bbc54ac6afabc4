/*
 * Sorts a series of beat intervals into one of five pulse types by mapping features onto a 2-D
 * plane and picking the nearest fixed centroid. analyze hands the array to classify, which drops
 * intervals outside ±20% of their mean and builds a resampled copy and a window-smoothed copy.
 * From these it takes higher moments, the short- and long-term spreads reported by HrvStats, and
 * band powers, then combines them with fixed weights. The type, the match score, the low-band
 * share and the quality figure are kept in fields and read through the getters after analyze
 * returns. The bands array is shared state that both bandPowers calls in classify overwrite in
 * turn.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class PulseClassifier {

    /**
     * Class labels double as row indices into centroids, so CLASS_n must stay equal to n.
     */
    private static final int CLASS_0 = 0;

    private static final int CLASS_1 = 1;

    private static final int CLASS_2 = 2;

    private static final int CLASS_3 = 3;

    private static final int CLASS_4 = 4;

    /**
     * 脈象質心
     */
    private float[][] centroids = new float[][] {
            { 0.00f,  0.00f },
            {-3.00f,  1.00f },
            {-7.00f, -2.50f },
            { 6.00f,  2.00f },
            {10.00f, -3.00f }
    };

    /**
     * 取樣偏移
     */
    private float offset = 0.0f;

    /**
     * 脈波訊號特徵
     */
    private ArrayList<Float> samples = new ArrayList<Float>();

    /**
     * 頻帶功率（低頻、高頻、總和）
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
     * Scores the chosen class by projecting point onto that class's centroid direction. distance
     * is |point·c|, so distance/r is the projection length, and the score is (projection − r/2)
     * divided by 2r (3r for class 1), times 100. For class 3, c=(6,2) and r≈6.325, so point (6,2)
     * gives (6.325−3.162)/12.649·100 = 25. Scores can be negative, anything over 100 becomes 95,
     * and class 0 always scores 0.
     */
    private void scoreByClass(int judge, float[] point) {
        float distance;
        float r;
        switch (judge) {
            case CLASS_0:
                score = 0;
                break;
            case CLASS_1:
                distance = Math.abs(
                        point[0] * centroids[CLASS_1][0] +
                                point[1] * centroids[CLASS_1][1]
                );
                r = (float) Math.sqrt(
                        Math.pow(centroids[CLASS_1][0], 2) +
                                Math.pow(centroids[CLASS_1][1], 2)
                );

                // Class 1 uses 3r: a point sitting on its centroid (−3,1) gives
                // (3.162−1.581)/9.487·100 ≈ 16.
                score = (int) ((distance / r - r / 2) / (3 * r) * 100);
                if (score > 100) {
                    score = 95;
                }
                break;
            case CLASS_2:
                distance = Math.abs(
                        point[0] * centroids[CLASS_2][0] +
                                point[1] * centroids[CLASS_2][1]
                );
                r = (float) Math.sqrt(
                        Math.pow(centroids[CLASS_2][0], 2) +
                                Math.pow(centroids[CLASS_2][1], 2)
                );

                score = (int) ((distance / r - r / 2) / (2 * r) * 100);
                if (score > 100) {
                    score = 95;
                }
                break;
            case CLASS_3:
                distance = Math.abs(
                        point[0] * centroids[CLASS_3][0] +
                                point[1] * centroids[CLASS_3][1]
                );
                r = (float) Math.sqrt(
                        Math.pow(centroids[CLASS_3][0], 2) +
                                Math.pow(centroids[CLASS_3][1], 2)
                );

                score = (int) ((distance / r - r / 2) / (2 * r) * 100);
                if (score > 100) {
                    score = 95;
                }
                break;
            case CLASS_4:
                distance = Math.abs(
                        point[0] * centroids[CLASS_4][0] +
                                point[1] * centroids[CLASS_4][1]
                );
                r = (float) Math.sqrt(
                        Math.pow(centroids[CLASS_4][0], 2) +
                                Math.pow(centroids[CLASS_4][1], 2)
                );

                score = (int) ((distance / r - r / 2) / (2 * r) * 100);
                if (score > 100) {
                    score = 95;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 計算功率頻幅
     * @param points
     * @return
     */
    private float[] bandPowers(float[] points) {
        // Centers indices 1..n−1 on their mean in place, so the caller's array changes; index 0 is
        // neither used in the mean nor shifted.
        float offset = mean(points);
        for (int i = 1; i < points.length; i++) {
            points[i] -= offset;
        }

        // The FFT needs at least 129 elements, because it reads indices 1..128. With 128 or fewer,
        // the FFT is skipped and the bands from the last call that ran it come back unchanged.
        if (points.length > 128) {
            // Only centered indices 1..128 feed the transform; any later elements are ignored.
            Complex[] vector = new Complex[128];
            for (int i = 0; i < 128; i++) {
                vector[i] = new Complex(points[i + 1], 0);
            }

            FourierTransforms transform = new FourierTransforms();
            vector = transform.fft(vector);

            // Keeps the first 64 of the 128 bins as magnitudes, not squared magnitudes.
            float[] psd = new float[vector.length / 2];
            for (int i = 0; i < vector.length / 2; i++) {
                psd[i] = (float) Math.sqrt(Math.pow(Math.abs(vector[i].getReal()), 2) + Math.pow(Math.abs(vector[i].getImaginary()), 2));
            }

            int step = 64;
            // With step 64 the band edges come out as bins 3, 10 and 26 (0.04·64=2.56→2+1,
            // 0.15·64=9.6→9+1, 0.40·64=25.6→25+1), so the low band sums bins 3..9 and the high
            // band sums bins 10..25.
            int indexOfLow = 1 + (int) (0.04f / (1.0f / step));
            int indexOfMid = 1 + (int) (0.15f / (1.0f / step));
            int indexOfHigh = 1 + (int) (0.40f / (1.0f / step));

            bands[0] = 0.0f;
            bands[1] = 0.0f;
            for (int i = indexOfLow; i < indexOfMid; i++) {
                // The sums start from zero on each call that runs the FFT.
                bands[0] += psd[i];
            }

            for (int i = indexOfMid; i < indexOfHigh; i++) {
                bands[1] += psd[i];
            }

            // The total covers only the two bands, not bins 0..2 or 26..63, so bands[0]/bands[2]
            // is the low band's share of low plus high.
            bands[2] = bands[0] + bands[1];
        }
        // The returned array is the shared field itself, not a copy. Callers that keep it see
        // later changes.
        return bands;
    }

    /**
     * 計算峰度、偏度與變異係數
     * @param points
     * @return
     */
    private float[] moments(float[] points) {
        // Slot layout is 0 kurtosis, 1 mean/sd, 2 sd/mean, 3 skewness; classify reads these slots
        // by index.
        float[] parts = new float[4];

        float mean = mean(points);
        float sd = stdDev(points);

        for (int i = 1; i < points.length; i++) {
            parts[0] += Math.pow(points[i] - mean, 4);
            parts[3] += Math.pow(points[i] - mean, 3);
        }

        // The third and fourth central moments divide by the count of values used, while sd is the
        // sample deviation, dividing by one less. With fewer than three elements sd is NaN and
        // every slot becomes NaN instead of throwing.
        parts[0] /= (points.length - 1);
        parts[0] /= Math.pow(sd, 4); // 峰度 (Kurtosis)
        parts[3] /= (points.length - 1);
        parts[3] /= Math.pow(sd, 3); // 偏度 (Skewness)
        parts[1] = mean / sd; // 變異係數倒數 (Inverse coefficient of variation)
        parts[2] = sd / mean; // 變異係數 (Coefficient of variation)

        return parts;
    }

    /**
     * 計算平均（略過第一筆）
     * @param points
     * @return
     */
    private float mean(float[] points) {
        // Element 0 is skipped and the sum is divided by length−1, so [9, 1, 2, 3] gives 2; a
        // one-element array gives 0/0 = NaN.
        float mean = 0.0f;
        for (int i = 1; i < points.length; i++) {
            mean += points[i];
        }
        mean /= (points.length - 1);
        return mean;
    }

    /**
     * 計算標準差（略過第一筆）
     * @param points
     * @return
     */
    private float stdDev(float[] points) {
        // For [9, 1, 2, 3] the squared deviations from 2 are 1+0+1 = 2, divided by 4−2 = 2, so sd
        // is 1.
        float sd = 0.0f;
        float mean = mean(points);
        for (int i = 1; i < points.length; i++) {
            sd += Math.pow(points[i] - mean, 2);
        }
        sd /= (points.length - 2);
        sd = (float) Math.sqrt(sd);

        return sd;
    }

    /**
     * 判定脈象
     * @param intervals
     */
    private void classify(float[] intervals) {
        float[] point = new float[2];
        float[] distance = new float[5];

        // The window uses the mean of intervals[1..]; a mean of 0.8 keeps values from 0.64 to 0.96
        // inclusive.
        float mean = mean(intervals);
        int count = 0;

        for (int i = 1; i < intervals.length; i++) {
            // These are intervals within ±20% of the mean; the mean itself ignores index 0. Index
            // 0 is not counted here.
            if (intervals[i] <= mean * 1.2f && intervals[i] >= mean * 0.8f) {
                count++;
            }
        }

        // Slot 0 always holds intervals[0] unfiltered, because all statistics skip it.
        float[] sec = new float[count + 1];
        // An empty intervals array throws ArrayIndexOutOfBoundsException here.
        sec[0] = intervals[0];

        for (int i = 1, j = 1; i < intervals.length; i++) {
            if (intervals[i] <= mean * 1.2f && intervals[i] >= mean * 0.8f) {
                sec[j++] = intervals[i];
            }
        }

        float[] vector = new UniformResampler().resampleFloats(sec);
        float[] points = new SignalResampler().smoothByWindow(sec);
        HrvStats hrvs = new HrvStats(sec);
        float shortSd = hrvs.getShortTermSd();
        float longSd = hrvs.getLongTermSd();
        float[] point1 = moments(sec);
        float[] point2 = moments(vector);
        float[] point3 = moments(points);

        // Runs after moments(vector) because it centers vector in place; psd is the shared bands
        // array, so it must be read before the second bandPowers call.
        float[] psd = bandPowers(vector);

        // Both coordinates are fixed linear combinations of the three views' kurtosis, skewness
        // and mean/sd, the two spreads and the low-band share, in the same plane as the centroids.
        point[0] =
                   5.1133647f * point1[0]
                        -  4.2610154f
                        + 33.1465700f * point1[3]
                        -  1.7421200f * point1[1]
                        -  4.8446000f * (longSd / shortSd)
                        - 43.7679000f * point2[3]
                        +  1.5592280f * point2[1]
                        +  2.1498870f * point3[0]
                        - 14.4872000f * point3[3];

        point[1] =
                -  5.0619300f * point1[0]
                        -  1.8135711f
                        +  0.2026050f * point1[1]
                        - 145.4600000f * shortSd
                        + 117.2986000f * longSd
                        +  8.7388030f * point2[0]
                        -  3.6201430f * point3[0]
                        -  0.1063200f * (psd[0] / psd[2]);

        // Euclidean distance to each centroid: point (5,2) is 1 from class 3 at (6,2) and about
        // 5.39 from class 0 at the origin.
        distance[1] = (float) Math.sqrt(Math.pow(point[0] - centroids[1][0], 2) + Math.pow(point[1] - centroids[1][1], 2));
        distance[2] = (float) Math.sqrt(Math.pow(point[0] - centroids[2][0], 2) + Math.pow(point[1] - centroids[2][1], 2));
        distance[3] = (float) Math.sqrt(Math.pow(point[0] - centroids[3][0], 2) + Math.pow(point[1] - centroids[3][1], 2));
        distance[4] = (float) Math.sqrt(Math.pow(point[0] - centroids[4][0], 2) + Math.pow(point[1] - centroids[4][1], 2));
        distance[0] = (float) Math.sqrt(Math.pow(point[0] - centroids[0][0], 2) + Math.pow(point[1] - centroids[0][1], 2));

        // type starts at class 0 and changes only on a strictly smaller distance.
        float min = distance[0];
        type = CLASS_0;
        // On equal distances the lower class index wins; a NaN point leaves type at CLASS_0,
        // because every comparison with NaN is false.
        for (int i = 0; i < 5; i++) {
            if (distance[i] < min) {
                min = distance[i];
                type = i;
            }
        }

        scoreByClass(type, point);

        // bandPowers changes points in place and overwrites the same bands used for psd
        // above. So rate reflects this signal.
        vector = bandPowers(points);
        // The cast truncates toward zero; if no transform has run yet the bands are still 0, 0/0
        // is NaN, and the cast yields 0.
        rate = (int) (vector[0] / vector[2] * 100);

        // Grows with the product of the spreads relative to the squared mean: longSd=shortSd=0.05
        // with mean 0.8 gives 0.0025/0.64·20000−10 ≈ 68. Above 100 becomes 98 and below 2 becomes
        // 2; exactly 100 stays 100.
        quality = (int) (longSd * shortSd / Math.pow(mean, 2) *  20000 - 10);
        if (quality > 100) {
            quality = 98;
        } else if (quality < 2) {
            quality = 2;
        }
    }

    /**
     * 100 減去半值
     * @param factor
     * @return
     */
    public float complementHalf(float factor) {
        // For example, factor 40 gives 80.
        return 100.0f - factor / 2;
    }

    /**
     * A factor of 1.6 or more lowers value, under 1.1 raises it, and 1.1 to 1.6 leaves it
     * unchanged. Below 50 the decrease is proportional, so 40 with factor 3.5 gives 40−0.4·0.45 =
     * 39.82; from 50 up the decrease is fixed. Above 70 the increase shrinks with the gap to 100,
     * so 80 with factor 0.5 gives 80.12. A NaN factor fails every test and comes back unchanged.
     */
    public float adjustForRate(float value, float factor) {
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
     * 分析
     * @param intervals
     * @return
     */
    public boolean analyze(float[] intervals) {
        // Returns true whenever classify completes; an empty array throws instead.
        classify(intervals);
        return true;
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
