/*
 * Gathers static helpers for ECG analysis: clamped scaling, Pearson correlation, linear
 * interpolation and time formatting, plus debug logging of confusion-matrix rates, error
 * statistics and episodes under one log tag. Mean and deviation come from SignalMath. The methods
 * keep no state between calls.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.List;

public class EcgUtils {
    private static final String TAG = "Common";

    // (value + offset) * factor, clamped to [min, max]
    public static float boundedProduct(float value, float offset, float factor, float min, float max) {
        // Example: value 2, offset 1 and factor 10 give 30, which returns max when max is 20; max
        // is checked before min.
        float result = (value + offset) * factor;
        if (result > max) {
            return max;
        }
        if (result < min) {
            return min;
        }
        return result;
    }

    // Pearson correlation coefficient of two equally long arrays
    public static double correlation(float[] x, float[] y) {
        // n comes from x alone, so y must be at least as long as x.
        int n = x.length;
        float sumX = SignalMath.sum(x);
        float sumY = SignalMath.sum(y);
        float sumXY = 0.0F;
        float sumXX = 0.0F;
        float sumYY = 0.0F;
        int i = 0;
        while (i < n) {
            sumXX += x[i] * x[i];
            sumYY += y[i] * y[i];
            sumXY += x[i] * y[i];
            i += 1;
        }
        // Sums are accumulated in float. For x = {1,2,3} and y = {2,4,6}: numerator 28·3 - 6·12 =
        // 12, denominator √(6·24) = 12, result 1. A constant array makes both numerator and
        // denominator zero, giving NaN.
        return (sumXY * n - sumX * sumY) / Math.sqrt((sumXX * n - sumX * sumX) * (n * sumYY - sumY * sumY));
    }

    public static void countBeat(int[][] counts, Beat beat, BeatMark mark) {
        // Row 5 counts beats marked O and row 6 counts every other mark; only column 0 is
        // incremented, and the beat argument is not read.
        counts[mark == BeatMark.O ? 5 : 6][0]++;
    }

    public static String formatTime(int count, int rate) {
        // Example: count 9150 at rate 250 is 36.6 s, giving hours 0, minutes 0 and "00:00:36.600";
        // String.format uses the default locale, so the decimal separator can differ.
        float seconds = (float) count / rate;
        int wholeSeconds = (int) seconds;
        int hours = wholeSeconds / 3600;
        int hourSeconds = hours * 60 * 60;
        int minutes = (wholeSeconds - hourSeconds) / 60;
        return new StringBuilder().append(String.format("%02d", new Object[]{Integer.valueOf(hours)})).append(":").append(String.format("%02d", new Object[]{Integer.valueOf(minutes)})).append(":").append(String.format("%2.3f", new Object[]{Float.valueOf(seconds - hourSeconds - minutes * 60)})).toString();
    }

    public static void locateWindow(List<Beat> beats, int start, int duration, int fromIndex, int toIndex) {
        int end = duration + start;
        for (int i = fromIndex; i < beats.size(); i++) {
            if (beats.get(i).getSignal().getRPos() >= start) {
                fromIndex = i;
                break;
            }
        }
        for (; fromIndex < beats.size(); fromIndex++) {
            if (beats.get(fromIndex).getSignal().getRPos() > end) {
                int last = fromIndex - 1;
                break;
            }
        }
    }

    public static void logConfusionMatrix(String name, Counters counters) {
        // counters.first, second, third and fourth are printed as TP, FN, FP and TN, in that
        // order.
        Log.d(TAG, String.format("%5$s result: TP:%1$d, FN:%2$d, FP:%3$d, TN:%4$d", new Object[]{Integer.valueOf(counters.first), Integer.valueOf(counters.second), Integer.valueOf(counters.third), Integer.valueOf(counters.fourth), name}));
        // With no positives, sensitivity and precision fall back to 100.00 instead of
        // dividing by zero.
        Object sensitivity = counters.first + counters.second != 0 ? Float.valueOf(counters.first * 100.0F / (counters.first + counters.second)) : Float.valueOf(100.0F);
        // Precision is TP / (TP + FP); e.g. TP 90 and FP 10 give 90.00.
        Object precision = counters.first + counters.third != 0 ? Float.valueOf(counters.first * 100.0F / (counters.first + counters.third)) : Float.valueOf(100.0F);
        Log.d(TAG, String.format("Se: %1$.2f%%, Pp: %2$.2f%%", new Object[]{sensitivity, precision}));
    }

    public static void logEpisodes(List<PeakCandidate> episodes) {
        int i = 0;
        while (i < episodes.size()) {
            PeakCandidate ep = episodes.get(i);
            Log.i(TAG, String.format("Episode: %1$f - %2$f - %3$f", new Object[]{Float.valueOf(ep.amplitude), Float.valueOf(ep.timestamp), Float.valueOf(ep.energy)}));
            i += 1;
        }
    }

    public static void logIfFlag(String message, Boolean flag) {
        if (flag.booleanValue()) {
            Log.d(TAG, message);
        }
    }

    public static void logIfEnabled(String msg, Boolean enable) {
        if (enable.booleanValue()) {
            Log.d(TAG, msg);
        }
    }

    public static void logMeanAndDeviation(List<Float> values) {
        // mean2 is taken over the list; each squared deviation from it is summed below.
        float mean = SignalMath.mean2(values);
        float[] deviation = new float[values.size()];
        float sum = 0.0F;
        int i = 0;
        while (i < values.size()) {
            deviation[i] = ((float) Math.pow(values.get(i).floatValue() - mean, 2.0D));
            sum += deviation[i];
            i += 1;
        }
        float standardDeviation = 0.0F;
        // This is the sample deviation with n - 1; a single value, or an empty list, leaves it at
        // 0.
        if (values.size() - 1 > 0) {
            standardDeviation = (float) Math.sqrt(sum / (values.size() - 1));
        }
        Log.i(TAG, "Mean error: " + mean);
        Log.i(TAG, "Standard deviation: " + standardDeviation);
        Log.i(TAG, String.format("%1$f,%2$f,", new Object[]{Float.valueOf(mean), Float.valueOf(standardDeviation)}));
    }

    public static void logStats(float[] values) {
        // An empty array logs a fixed zero line and never calls SignalMath.
        if (values.length == 0) {
            Log.d(TAG, String.format("0.0+-0.0 - 0", new Object[0]));
            return;
        }
        float mean = SignalMath.mean(values);
        float deviation = SignalMath.stdDev(values, false);
        Log.d(TAG, String.format("%1$.6f+-%2$.6f - %3$d", new Object[]{Float.valueOf(mean), Float.valueOf(deviation), Integer.valueOf(values.length)}));
    }

    public static void logValues(float[] values) {
        int i = 0;
        while (i < values.length) {
            // Each value is cast to int, so fractions are truncated before logging.
            Log.i(TAG, String.format("%1$d,", new Object[]{Integer.valueOf((int) values[i])}));
            i += 1;
        }
    }

    public static Beat nextSegment(List<Beat> segments, int threshold, float ftime, int index, float nsegments, BeatMark mark) {
        Beat Rn = new Beat();
        int i = index + 1;
        // Returns the segment after index when there is one; otherwise it returns the last
        // segment, and this lookup fails on an empty list.
        if (i < segments.size()) {
            Rn = segments.get(i);
            Rn.getSignal().getRPos();
            if (Rn.getRhythmFlags() == Beat.RhythmFlag.VF.value()) {
                mark = BeatMark.X;
            } else {
                mark = BeatMark.O;
            }
            return Rn;
        }
        Rn = segments.get(segments.size() - 1);
        return Rn;
    }

    public static void reset() {
    }

    // Linear interpolation of ys (sampled at xs) at each of the targets
    public static double[] interpolate(double[] xs, double[] ys, double[] targets) {
        // For each target, xs is scanned from the start, so xs must be ascending, and each target
        // costs up to xs.length steps.
        double[] result = new double[targets.length];
        int i = 0;
        while (i < targets.length) {
            int upper = 0;
            int lower;
            while (true) {
                if (upper >= xs.length) {
                    // A target above every x sets both indices to 0 and returns ys[0].
                    upper = 0;
                    lower = 0;
                    break;
                }
                if (xs[upper] == targets[i]) {
                    lower = upper;
                    break;
                }
                if (xs[upper] > targets[i]) {
                    // A target below xs[0] returns ys[0], as one beyond the last x does.
                    lower = upper == 0 ? 0 : upper - 1;
                    break;
                }
                upper += 1;
            }
            if (upper != lower) {
                // Example: xs {0,10}, ys {0,100} and target 2.5 give upper 1, lower 0 and 0 +
                // 100·2.5/10 = 25.
                result[i] = (ys[lower] + (ys[upper] - ys[lower]) * (targets[i] - xs[lower]) / (xs[upper] - xs[lower]));
            } else {
                // Reached on an exact match, where lower equals upper, and in both clamped cases.
                result[i] = ys[upper];
            }
            i += 1;
        }
        return result;
    }
}
