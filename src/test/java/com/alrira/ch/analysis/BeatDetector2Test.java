/*
 * Builds a 300-second synthetic ECG with every seventh interval shortened, runs BeatDetector2 on
 * it and checks that each beat with a short RR interval is classed PAC and every other beat
 * NORMAL, with enough beats and PACs found.
 */
package com.alrira.ch.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Random;

/** The BC1 arrhythmia path (BC1DeviceModule's 60000-sample window at 200 Hz) on an ECG made here. */
@RunWith(RobolectricTestRunner.class)
public class BeatDetector2Test {
    /**
     * At 200 Hz an RR of 160 samples is 0.8 s and the premature 96 samples are 0.48 s.
     */
    private static final int RATE = 200, RR = 160, PREMATURE_RR = 96;

    @Test
    public void everyPrematureBeatIsPacAndTheOthersNormal() {
        List<Beat> beats = new BeatDetector2().analyze(ecgWithEverySeventhBeatEarly(60000), RATE);

        int pac = 0;
        for (Beat b : beats) {
            // The cut-off is (96 + 160) / 2 = 128 samples, midway between the two spacings.
            if (b.getRrInterval() < (PREMATURE_RR + RR) / 2) {
                assertEquals(Beat.BeatType.PAC, b.getType());
                pac++;
            } else {
                assertEquals(Beat.BeatType.NORMAL, b.getType());
            }
        }
        // The mean spacing is (6 × 160 + 96) / 7 ≈ 151 samples, so 60000 samples hold about 397
        // beats, about 56 of them early.
        assertTrue(beats.size() > 380);
        assertTrue(pac >= 50);
    }

    /** P, Q, R, S and T waves as Gaussians, R every 0.8 s except every seventh beat at 0.48 s. */
    private static float[] ecgWithEverySeventhBeatEarly(int n) {
        float[] x = new float[n];
        int r = RR / 2;
        for (int k = 1; r < n; k++) {
            wave(x, r - 32, 4, 0.15f);
            wave(x, r - 4, 2, -0.1f);
            wave(x, r, 3, 1.2f);
            wave(x, r + 4, 2, -0.25f);
            wave(x, r + 56, 10, 0.3f);
            r += k % 7 == 0 ? PREMATURE_RR : RR;
        }
        // A fixed seed keeps the small noise, and so the outcome, the same on every run.
        Random noise = new Random(1);
        for (int i = 0; i < n; i++) x[i] += 0.01f * (float) noise.nextGaussian();
        return x;
    }

    private static void wave(float[] x, int centre, int width, float amplitude) {
        for (int i = Math.max(0, centre - 5 * width); i < Math.min(x.length, centre + 5 * width); i++)
            x[i] += amplitude * (float) Math.exp(-0.5 * (i - centre) * (i - centre) / (double) (width * width));
    }
}
