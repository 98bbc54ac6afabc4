// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.analysis.SignalFilters (missing from the
// vendored tree): zero-phase FIR filtering of a whole ECG record (each output sample is centred
// on its tap window, so wave positions do not move) and a moving-average baseline removal.
package com.alrira.ch.analysis;

class SignalFilters {
    /** 0.5-15 Hz band (the P-wave band) for records sampled at 200 Hz. */
    private static final float[] TAPS_200 = bandPassTaps(0.5f, 15f, 200f, 201);
    /** The same band for records sampled at 250 Hz. */
    private static final float[] TAPS_250 = bandPassTaps(0.5f, 15f, 250f, 251);
    /** Baseline window of highpass: 0.6 s at 200 Hz. */
    private static final int BASELINE_WINDOW = 121;

    /** Filters a 200 Hz record with {@code taps}, or with the 0.5-15 Hz band when it is null. */
    static float[] applyFirTaps(float[] data, float[] taps) {
        return convolveCentred(data, taps == null ? TAPS_200 : taps);
    }

    /** Filters a 250 Hz record with {@code taps}, or with the 0.5-15 Hz band when it is null. */
    static float[] firFilterTaps(float[] data, float[] taps) {
        return convolveCentred(data, taps == null ? TAPS_250 : taps);
    }

    /** Removes the baseline: each sample minus the centred moving average around it. */
    static float[] highpass(float[] data) {
        float[] out = new float[data.length];
        int half = BASELINE_WINDOW / 2;
        double sum = 0;
        int lo = 0, hi = -1;
        for (int i = 0; i < data.length; i++) {
            while (hi < Math.min(data.length - 1, i + half)) sum += data[++hi];
            while (lo < i - half) sum -= data[lo++];
            out[i] = (float) (data[i] - sum / (hi - lo + 1));
        }
        return out;
    }

    /** Windowed-sinc (Hamming) band-pass taps, {@code n} odd, shifted so that they sum to 0 (no DC). */
    static float[] bandPassTaps(float low, float high, float rate, int n) {
        double[] h = new double[n];
        double sum = 0;
        int m = n / 2;
        for (int i = 0; i < n; i++) {
            int k = i - m;
            h[i] = k == 0 ? 2 * (high - low) / rate
                    : (Math.sin(2 * Math.PI * high / rate * k) - Math.sin(2 * Math.PI * low / rate * k)) / (Math.PI * k);
            h[i] *= 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (n - 1));
            sum += h[i];
        }
        float[] taps = new float[n];
        for (int i = 0; i < n; i++) taps[i] = (float) (h[i] - sum / n);
        return taps;
    }

    private static float[] convolveCentred(float[] data, float[] taps) {
        float[] out = new float[data.length];
        int m = taps.length / 2;
        for (int i = 0; i < data.length; i++) {
            double acc = 0;
            for (int j = 0; j < taps.length; j++) {
                int idx = i + j - m;
                // the record is extended at both ends by its edge samples
                acc += taps[j] * data[idx < 0 ? 0 : idx >= data.length ? data.length - 1 : idx];
            }
            out[i] = (float) acc;
        }
        return out;
    }
}
