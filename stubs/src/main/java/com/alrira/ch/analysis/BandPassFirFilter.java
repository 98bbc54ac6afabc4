// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.analysis.BandPassFirFilter (missing from the
// vendored tree): a streaming, sample-by-sample FIR band-pass (0.5-40 Hz, the ECG monitoring band,
// at the BC1's 200 Hz) applied to decoded ECG samples; the output lags the input by half the taps.
package com.alrira.ch.analysis;

class BandPassFirFilter {
    private static final float[] TAPS = SignalFilters.bandPassTaps(0.5f, 40f, 200f, 201);

    private final float[] history = new float[TAPS.length];
    private int next;

    float filter(float sample) {
        history[next] = sample;
        double acc = 0;
        for (int j = 0; j < TAPS.length; j++) {
            acc += TAPS[j] * history[(next - j + history.length) % history.length];
        }
        next = (next + 1) % history.length;
        return (float) acc;
    }
}
