/*
 * Classifies a window of interval-like samples into one of five regions and derives a region
 * score, a low-band power percentage and an index score, all kept in fields read by the getters.
 * feedSamples turns at least 13000 raw values into intervals through PeakDetector, carries the
 * tail interval into the next call, and passes the intervals to processWindow. processWindow runs
 * the first or second analysis depending on mode. Element 0 of each sample array is left out of
 * mean, stdDev and moments but is kept at the front when samples are filtered.
 * computeSpectralPower centers its argument in place, so an array's moments must be taken before
 * its power.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class PoincareClassifier {

    /**
     * Row i is the center of region i; rows 1-4 are the corners compared in analyzeFirstMode and
     * projected onto in scoreRegion.
     */
    private final float[][] centers = {
            {0, 0},
            {-1, 1},
            {-1, -1},
            {1, 1},
            {1, -1}
    };

    private static final int REGION_NONE = 0;
    private static final int REGION_ONE = 1;
    private static final int REGION_TWO = 2;
    private static final int REGION_THREE = 3;
    private static final int REGION_FOUR = 4;

    private static final float REFERENCE_VALUE = 16.7f;

    /**
     * Tail interval from the previous feedSamples call, added to the first interval of the next
     * one so an interval spanning two calls is counted whole.
     */
    private float carry = 0;
    private int region = 0;
    private int score = 0;
    private int percentValue = 0;
    private int indexScore = 0;
    private int zeroCount = 0;
    /**
     * 0 selects analyzeFirstMode; any other value selects analyzeSecondMode.
     */
    private int mode = 0;

    /**
     * Returns [bins 2-4 sum, bins 5-12 sum, their total] of the 64-point FFT magnitude of
     * signal[1..64]. With bin width 1/32 the edges are (int)(0.04*32)+1 = 2, (int)(0.15*32)+1 = 5
     * and (int)(0.4*32)+1 = 13. That width equals 1/(64*0.5), matching the default
     * UniformResampler spacing.
     */
    private float[] computeSpectralPower(float[] signal) {
        float[] power = new float[3];
        float avg = mean(signal);
        Complex[] spectrum;
        float[] magnitude;
        float binFreq;
        int startBin, endBin1, endBin2;

        // Subtracts the mean from the caller's array itself, leaving element 0 untouched.
        for (int i = 1; i < signal.length; i++) {
            signal[i] -= avg;
        }

        final int fftSize = 64;

        if (signal.length > fftSize) {
            spectrum = new Complex[fftSize];
            for (int i = 0; i < fftSize; i++) {
                spectrum[i] = new Complex(signal[i + 1], 0.0f);
            }
        } else {
            // Inputs of 64 or fewer elements give all zeros, so callers dividing by these values
            // get 0/0, which is NaN.
            return power;
        }

        spectrum = FourierTransforms.fft(spectrum);
        magnitude = new float[spectrum.length / 2];

        for (int i = 0; i < spectrum.length / 2; i++) {
            magnitude[i] = (float) Math.sqrt(
                    Math.pow(Math.abs(spectrum[i].getReal()), 2)
                            + Math.pow(Math.abs(spectrum[i].getImaginary()), 2));
        }

        binFreq = 1.0f / 32;
        startBin = (int) (0.15f / binFreq) + 1;
        endBin1 = (int) (0.4f / binFreq) + 1;
        endBin2 = (int) (0.04f / binFreq) + 1;

        for (int i = endBin2; i < startBin; i++) {
            power[0] += magnitude[i];
        }
        for (int i = startBin; i < endBin1; i++) {
            power[1] += magnitude[i];
        }
        power[2] = power[0] + power[1];

        return power;
    }

    /**
     * Returns [fourth standardized moment, mean/sd, sd/mean, third standardized moment] over
     * elements 1..n-1, with each moment sum divided by n-1, the number of elements used.
     */
    private float[] computeMoments(float[] samples) {
        float avg = 0f;
        float stdDev = 0f;
        float[] moments = new float[4];

        avg = mean(samples);
        stdDev = stdDev(samples);

        for (int i = 1; i < samples.length; i++) {
            moments[0] += Math.pow(samples[i] - avg, 4);
            moments[3] += Math.pow(samples[i] - avg, 3);
        }
        moments[0] = moments[0] / (samples.length - 1);
        moments[0] = (float) (moments[0] / Math.pow(stdDev, 4));
        moments[3] = moments[3] / (samples.length - 1);
        moments[3] = (float) (moments[3] / Math.pow(stdDev, 3));

        moments[1] = avg / stdDev;
        moments[2] = stdDev / avg;

        return moments;
    }

    private float mean(float[] samples) {
        float sum = 0f;

        for (int i = 1; i < samples.length; i++) {
            sum += samples[i];
        }

        return sum / (samples.length - 1);
    }

    /**
     * Divides by n-2, one fewer than the n-1 elements used, giving the sample standard deviation
     * of elements 1..n-1.
     */
    private float stdDev(float[] samples) {
        float avg = mean(samples);
        float sum = 0f;

        for (int i = 1; i < samples.length; i++) {
            sum += Math.pow(samples[i] - avg, 2);
        }

        float variance = sum / (samples.length - 2);

        return (float) Math.sqrt(variance);
    }

    private void analyzeFirstMode(float[] samples) {
        float[] pcoor = new float[2];
        float[] distance = new float[5];
        float avg = mean(samples);
        int validCount = 0;
        float[] pcoorSamples;
        float[] moments;
        float shortSd = 0f;
        float longSd = 0f;
        float[] psdmrr;
        float[] hrv;
        float[] resampledPower;
        float[] power;

        // Keeps only samples within 20% of the mean; with mean 0.8 the accepted range is 0.64 to
        // 0.96. The first pass counts them to size the array, and element 0 goes in unfiltered.
        for (int i = 1; i < samples.length; i++) {
            if (samples[i] <= avg * 1.2f && samples[i] >= avg * 0.8f) {
                validCount++;
            }
        }

        pcoorSamples = new float[validCount + 1];
        pcoorSamples[0] = samples[0];

        int idx = 1;
        for (int i = 1; i < samples.length; i++) {
            if (samples[i] <= avg * 1.2f && samples[i] >= avg * 0.8f) {
                pcoorSamples[idx++] = samples[i];
            }
        }

        UniformResampler resampler = new UniformResampler();
        float[] resampledSamples = resampler.resampleFloats(pcoorSamples);

        SignalResampler smoother = new SignalResampler();
        float[] smoothedSamples = smoother.smoothByWindow(pcoorSamples);

        HrvStats hrvStats = new HrvStats(pcoorSamples);
        shortSd = hrvStats.getShortTermSd();
        longSd = hrvStats.getLongTermSd();

        moments = computeMoments(pcoorSamples);
        psdmrr = computeMoments(resampledSamples);
        hrv = computeMoments(smoothedSamples);
        resampledPower = computeSpectralPower(resampledSamples);

        // Both coordinates are fixed linear combinations of the statistics above and place the
        // window in the plane of the five centers.
        pcoor[0] = 3.174585f + moments[0] * 1.8525351f + moments[3] * -12.878421f + moments[1] * 0.27075586f
                + longSd / shortSd * -0.39055073f + psdmrr[3] * 11.575064f + psdmrr[1] * -0.35503832f
                + hrv[0] * -1.4180475f + hrv[3] * 0.327023f;

        pcoor[1] = 0.37110716f + moments[0] * -2.0899155f + moments[1] * 0.13588113f + shortSd * 8.042026f
                + longSd * -1.0278466f + psdmrr[0] * 1.966162f + hrv[0] * 1.5296823f
                + resampledPower[0] / resampledPower[2] * -0.035545126f;

        distance[1] = (float) Math.sqrt(Math.pow(pcoor[0] - centers[1][0], 2)
                + Math.pow(pcoor[1] - centers[1][1], 2));
        distance[2] = (float) Math.sqrt(Math.pow(pcoor[0] - centers[2][0], 2)
                + Math.pow(pcoor[1] - centers[2][1], 2));
        distance[3] = (float) Math.sqrt(Math.pow(pcoor[0] - centers[3][0], 2)
                + Math.pow(pcoor[1] - centers[3][1], 2));
        distance[4] = (float) Math.sqrt(Math.pow(pcoor[0] - centers[4][0], 2)
                + Math.pow(pcoor[1] - centers[4][1], 2));
        distance[0] = (float) Math.sqrt(Math.pow(pcoor[0] - centers[0][0], 2)
                + Math.pow(pcoor[1] - centers[0][1], 2));

        // region starts at the origin and changes only when some distance is strictly smaller than
        // the origin distance.
        float minDist = distance[0];
        // Ties keep the lower index, so a point equidistant from the origin and a corner stays
        // REGION_NONE; the chosen index is also the center row used for scoring.
        this.region = REGION_NONE;
        for (int i = 0; i < distance.length; i++) {
            if (distance[i] < minDist) {
                minDist = distance[i];
                this.region = i;
            }
        }

        scoreRegion(this.region, pcoor);

        power = computeSpectralPower(smoothedSamples);
        // Low band over total band of the smoothed samples as an integer percent; 3 over 12 gives
        // 25, and a too-short array gives NaN, which casts to 0.
        percentValue = (int) (power[0] / power[2] * 100f);

        // Uses the raw samples, not the filtered ones. Example: irregularity 0.03 gives ((30 -
        // 23.6) * -0.17 + 5.98) * 10 = 48.92, truncated to 48.
        indexScore = (int) (((computeIrregularity(samples) * 1000f - 23.6f) * -0.17f + 5.98f) * 10f);
    }

    private void analyzeSecondMode(float[] samples) {
        float avg = mean(samples);
        int validCount = 0;
        float[] adjustedSamples;
        float[] resampledSamples;
        float[] smoothedSamples;
        float[] hrv;
        float[] power;
        float f1, f2;

        for (int i = 1; i < samples.length; i++) {
            if (samples[i] <= avg * 1.2f && samples[i] >= avg * 0.8f) {
                validCount++;
            }
        }

        adjustedSamples = new float[validCount + 1];
        adjustedSamples[0] = samples[0];

        int idx = 1;
        for (int i = 1; i < samples.length; i++) {
            if (samples[i] <= avg * 1.2f && samples[i] >= avg * 0.8f) {
                adjustedSamples[idx++] = samples[i];
            }
        }

        UniformResampler resampler = new UniformResampler();
        resampledSamples = resampler.resampleFloats(adjustedSamples);

        SignalResampler smoother = new SignalResampler();
        smoothedSamples = smoother.smoothByWindow(adjustedSamples);

        hrv = computeMoments(adjustedSamples);

        power = computeSpectralPower(resampledSamples);
        // f1 is low band over mid band of the resampled samples; f2 is mean over standard
        // deviation of the filtered samples, minus 16.7.
        f1 = power[0] / power[1];
        f2 = hrv[1] - REFERENCE_VALUE;

        // Example: f2 = 2 and f1 = 0.02 gives REGION_ONE. REGION_NONE results when f2 is in [1.3,
        // 1.5), when f1 is below 0.005, or when f1 is NaN from a too-short array. f2 exactly 1.5
        // with f1 under 0.01 also gives REGION_NONE, since REGION_THREE needs f2 above 1.5.
        if (f2 >= 1.5 && f1 >= 0.01) {
            this.region = REGION_ONE;
        } else if (f2 < 1.3 && f1 >= 0.01) {
            this.region = REGION_TWO;
        } else if (f2 < 1.3 && f1 < 0.01 && f1 >= 0.005) {
            this.region = REGION_FOUR;
        } else if (f2 > 1.5 && f1 < 0.01 && f1 >= 0.005) {
            this.region = REGION_THREE;
        } else {
            this.region = REGION_NONE;
        }

        // Reuses power, so percentValue comes from the smoothed samples, not the resampled ones
        // used for f1.
        power = computeSpectralPower(smoothedSamples);
        percentValue = (int) (power[0] / power[2] * 100f);

        indexScore = (int) (((computeIrregularity(samples) * 1000f - 23.6f) * -0.17f + 5.98f) * 10f);
    }

    /**
     * Returns the root mean square of successive differences among samples within 10% of the mean.
     * The mean covers elements 1..n-1, but the filter also tests element 0. Differences start from
     * the second and third kept values, and only those under 0.12 count. Fewer than three kept
     * values give 0.
     */
    private float computeIrregularity(float[] samples) {
        float avg;
        float result = 0.0f;
        int count = 0;

        avg = mean(samples);

        if (samples != null && samples.length > 1) {
            ArrayList<Float> validSamples = new ArrayList<Float>();

            for (int i = 0; i < samples.length; i++) {
                if (samples[i] < 1.1f * avg && samples[i] > 0.9f * avg) {
                    validSamples.add(samples[i]);
                }
            }

            if (validSamples.size() > 2) {
                for (int i = 1; i < validSamples.size() - 1; i++) {
                    float diff = Math.abs(validSamples.get(i + 1) - validSamples.get(i));
                    if (diff < 0.12f) {
                        result += Math.pow(diff, 2);
                        count++;
                    }
                }
                result = (float) Math.sqrt(result / count);
            }
        }

        return result;
    }

    /**
     * Maps a score to 100 minus half of it; 40 becomes 80.
     */
    public float halveComplement(float score) {
        return 100.0f - (score / 2f);
    }

    /**
     * Adjusts a score by irregularity tier: high irregularity lowers it, low irregularity raises
     * it, and 1.1 to 1.6 leaves it unchanged. A score of exactly 100 returns 0.
     */
    public float applyCorrection(float score, float irregularity) {
        if (score == 100.0) {
            return 0.0f;
        } else if (3.0 <= irregularity) {
            if (score < 50.0) {
                // Below 50 the cut is proportional to the score: 40 at irregularity 3.5 gives 40 -
                // 0.4 * 0.45 = 39.82. From 50 up, a flat 0.45 is subtracted.
                return score - (score / 100.0f) * 0.45f;
            } else {
                return score - 0.45f;
            }
        } else if (2.0 <= irregularity && irregularity < 3.0) {
            if (score < 50.0) {
                return score - (score / 100.0f) * 0.3f;
            } else {
                return score - 0.3f;
            }
        } else if (1.6 <= irregularity && irregularity < 2.0) {
            if (score < 50.0) {
                return score - (score / 100.0f) * 0.15f;
            } else {
                return score - 0.15f;
            }
        } else if (1.1 <= irregularity && irregularity < 1.6) {
            return score;
        } else if (0.9f <= irregularity && irregularity < 1.1) {
            if (score > 70) {
                // Above 70 the increase is scaled by the headroom to 100: 80 at irregularity 1.0
                // gives 80 + 0.2 * 0.3 = 80.06.
                return score + ((100.0f - score) / 100.0f) * 0.3f;
            } else {
                return score + 0.3f;
            }
        } else if (irregularity < 0.9f) {
            if (score > 70) {
                return score + ((100.0f - score) / 100.0f) * 0.6f;
            } else {
                return score + 0.6f;
            }
        } else {
            // The ranges above cover every value except NaN, so only a NaN irregularity gets here.
            return score;
        }
    }

    public int getRegion() {
        return region;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean feedSamples(float[] input) {
        int i = 0;

        // Fewer than 13000 input values are rejected without touching carry or any result.
        if (input.length < 13000) {
            return false;
        }

        PeakDetector pd = new PeakDetector(input);
        float[] intervals = pd.getIntervals();
        ArrayList<Float> validIntervals = new ArrayList<Float>();
        validIntervals.add(intervals[0] + carry);
        for (i = 1; i < intervals.length; i++) {
            validIntervals.add(intervals[i]);
        }
        // Stored only after the previous carry was added to this call's first interval.
        carry = pd.getTailInterval();

        if (validIntervals.size() > 0) {
            float[] rrSamples = new float[validIntervals.size()];
            for (i = 0; i < validIntervals.size(); i++) {
                rrSamples[i] = validIntervals.get(i);
            }
            processWindow(rrSamples);
            return true;
        }

        return false;
    }

    public int getScore() {
        return score;
    }

    /**
     * Integer product of indexScore, percentValue and minutes over 6000; 48, 25 and 10 give 12000
     * / 6000 = 2.
     */
    public int computeOutput(int minutes) {
        return (int) ((float) (this.indexScore * this.percentValue * minutes) / 6000f);
    }

    public boolean processWindow(float[] samples) {
        boolean allZero = true;

        for (int i = 0; i < samples.length; i++) {
            if (samples[i] != 0.0f) {
                allZero = false;
                break;
            }
        }

        // An all-zero window resets region, score, percentValue and indexScore and returns false
        // without analyzing.
        if (allZero) {
            this.region = REGION_NONE;
            this.score = 0;
            this.percentValue = 0;
            this.indexScore = 0;
            return false;
        }

        // Only analyzeFirstMode writes score, so in the other mode getScore keeps the value left
        // by the last first-mode run or reset.
        if (mode == 0) {
            analyzeFirstMode(samples);
        } else {
            analyzeSecondMode(samples);
        }

        return true;
    }

    /**
     * Scores how far the point lies along its region's center direction: projection length minus
     * half the center norm, over twice the norm (three times for REGION_ONE), as a percent.
     * Example in REGION_FOUR with point (1, -1): 2 / 1.414 = 1.414, minus 0.707, over 2.828 gives
     * 25.
     */
    private void scoreRegion(int place, float[] focus) {
        float len1, len2;

        switch (place) {
            case REGION_FOUR:
                len1 = Math.abs(focus[0] * centers[4][0] + focus[1] * centers[4][1]);
                len2 = (float) Math.sqrt(Math.pow(centers[4][0], 2) + Math.pow(centers[4][1], 2));
                score = (int) ((len1 / len2 - len2 / 2f) / (len2 * 2f) * 100f);

                // Only values above 100 are changed, and they become 95.
                if (score > 100) {
                    score = 95;
                }
                break;

            case REGION_THREE:
                len1 = Math.abs(focus[0] * centers[3][0] + focus[1] * centers[3][1]);
                len2 = (float) Math.sqrt(Math.pow(centers[3][0], 2) + Math.pow(centers[3][1], 2));
                score = (int) ((len1 / len2 - len2 / 2f) / (len2 * 2) * 100);

                if (score > 100) {
                    score = 95;
                }
                break;

            case REGION_TWO:
                len1 = Math.abs(focus[0] * centers[2][0] + focus[1] * centers[2][1]);
                len2 = (float) Math.sqrt(Math.pow(centers[2][0], 2) + Math.pow(centers[2][1], 2));
                score = (int) ((len1 / len2 - len2 / 2f) / (len2 * 2f) * 100f);

                if (score > 100) {
                    score = 95;
                }
                break;

            case REGION_ONE:
                len1 = Math.abs(focus[0] * centers[1][0] + focus[1] * centers[1][1]);
                len2 = (float) Math.sqrt(Math.pow(centers[1][0], 2) + Math.pow(centers[1][1], 2));
                score = (int) ((len1 / len2 - len2 / 2f) / (len2 * 3f) * 100f);

                if (score > 100) {
                    score = 95;
                }
                break;

            case REGION_NONE:
                score = 0;
                break;
        }
    }

    public int getIndexScore() {
        return indexScore;
    }

    public int getZeroCount() {
        return zeroCount;
    }

    public int getPercentValue() {
        return percentValue;
    }

}
