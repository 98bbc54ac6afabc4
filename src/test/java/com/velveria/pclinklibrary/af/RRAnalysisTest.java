package com.velveria.pclinklibrary.af;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** RRAnalysis finds the beats in a pulse wave and turns peak distances into RR intervals. */
public class RRAnalysisTest {

    private final List<Integer> values = new ArrayList<>();
    private final List<Integer> sns = new ArrayList<>();
    private final List<Integer> extremes = new ArrayList<>();

    /**
     * Beats of the given lengths in samples (128 per second), each a cosine from trough to peak to
     * trough. The device flags a trough one sample after it and a peak six samples after it; the
     * first trough is left unflagged, and two samples share one 7-bit sequence number.
     */
    private void wave(int... beatLengths) {
        List<Integer> flagged = new ArrayList<>();
        int start = 0;
        for (int beat = 0; beat < beatLengths.length; beat++) {
            int length = beatLengths[beat];
            for (int j = 0; j < length; j++) {
                // 1000 - 500 cos gives a trough of 500 at the start and end of each beat and a
                // peak of 1500 halfway.
                values.add((int) Math.round(1000 - 500 * Math.cos(2 * Math.PI * j / length)));
            }
            if (beat > 0) {
                flagged.add(start + 1);
            }
            flagged.add(start + length / 2 + 6);
            start += length;
        }
        for (int i = 0; i < values.size(); i++) {
            // The sequence number rises every second sample and wraps at 128.
            sns.add((i / 2) & 0x7f);
            extremes.add(flagged.contains(i) ? 1 : 0);
        }
    }

    @Test
    public void intervalsBetweenPeaksInSeconds() {
        int[] beats = {96, 100, 104, 108, 104, 100, 96, 100, 104, 108, 104, 100, 96, 100, 96};
        wave(beats);
        RRAnalysis analysis = new RRAnalysis(null, "rr");
        analysis.PrepareRR(values, sns, extremes);

        // 15 peaks, 14 intervals.
        assertEquals(14, analysis.rrCount);
        double sum = 0;
        for (int k = 0; k < 14; k++) {
            // Peaks sit halfway through each beat, so two peaks lie half of each beat length
            // apart. For example, (96 + 100) / 2 = 98 samples, or 0.765625 s.
            double expected = (beats[k] + beats[k + 1]) / 2.0 / 128;
            assertEquals(expected, analysis.RRIntervalArray_Denoise.get(k).getValue(), 1e-9);
            sum += expected;
        }
        assertEquals(sum / 14, analysis.rrMean, 1e-9);
        assertEquals(0.95, analysis.signalQuality, 1e-9);
    }

    @Test
    public void lostPacketsLowerTheSignalQuality() {
        wave(96, 100, 104, 108, 104, 100, 96, 100, 104, 108, 104, 100, 96, 100, 96);
        // Samples 400-599 arrive with sequence numbers as if 300 more samples had been lost.
        for (int i = 400; i < 600; i++) {
            sns.set(i, ((i + 300) / 2) & 0x7f);
        }
        RRAnalysis analysis = new RRAnalysis(null, "rr");
        analysis.PrepareRR(values, sns, extremes);

        assertEquals(14, analysis.rrCount);
        // A gap of 300 samples lowers the quality from 0.95 to 0.7, while the interval count stays
        // at 14.
        assertEquals(0.7, analysis.signalQuality, 1e-9);
    }
}
