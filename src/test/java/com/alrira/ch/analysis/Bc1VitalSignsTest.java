package com.alrira.ch.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * BC1DeviceModule's data path behind the licence check, on an ECG made here at 200 Hz: heart and
 * breath rate from PulseAnalyzer (1000-sample bursts), HRV from BeatDetector2's RR intervals
 * through SignalAnalyzer, as the module chains them.
 */
@RunWith(RobolectricTestRunner.class)
public class Bc1VitalSignsTest {
    /**
     * 200 samples per second, so one 1000-sample burst is 5 s and one sample is 5 ms.
     */
    private static final int RATE = 200;

    /** QRS-like beats whose R waves fall at the given sample positions, with R height per beat. */
    private static float[] ecg(int n, double rrSeconds, double rrSwingSeconds, double amplitudeSwing, double breathHz) {
        float[] x = new float[n];
        double t = 0.4;
        // Beats are laid down while the R wave falls inside the array; waves near either end are
        // cut by wave's bounds.
        while (t * RATE < n) {
            int r = (int) Math.round(t * RATE);
            double breath = Math.sin(2 * Math.PI * breathHz * t);
            wave(x, r - 32, 4, 0.15f);
            wave(x, r, 3, (float) (1.2 * (1 + amplitudeSwing * breath)));
            wave(x, r + 4, 2, -0.25f);
            wave(x, r + 56, 10, 0.3f);
            // The RR interval and the R height both follow the same breathing sine, taken at each
            // R.
            t += rrSeconds + rrSwingSeconds * breath;
        }
        return x;
    }

    private static void wave(float[] x, int centre, int width, float amplitude) {
        // Each Gaussian spans ±5 widths, clipped to the array; waves add up where they overlap.
        for (int i = Math.max(0, centre - 5 * width); i < Math.min(x.length, centre + 5 * width); i++)
            x[i] += amplitude * (float) Math.exp(-0.5 * (i - centre) * (i - centre) / (double) (width * width));
    }

    @Test
    public void heartRateAndBreathRateFollowTheEcg() {
        // 75 beats per minute, R height breathing at 15 per minute
        float[] x = ecg(14000, 0.8, 0, 0.3, 0.25);
        PulseAnalyzer analyzer = new PulseAnalyzer();
        // 14000 is a multiple of 1000; otherwise copyOfRange would pad the last burst with zeros.
        for (int i = 0; i < x.length; i += 1000) analyzer.addSamples(Arrays.copyOfRange(x, i, i + 1000));
        // 60 / 0.8 s = 75 beats per minute, and 0.25 Hz × 60 = 15 breaths per minute.
        assertEquals(75, analyzer.getRate(), 2);
        assertEquals(15, analyzer.getSmoothedRate(), 2);

        // leads off: a flat burst clears the rate, which comes back only once two bursts refill it
        analyzer.addSamples(new float[1000]);
        analyzer.addSamples(Arrays.copyOfRange(x, 0, 1000));
        assertEquals(0, analyzer.getRate());
        analyzer.addSamples(Arrays.copyOfRange(x, 1000, 2000));
        assertEquals(75, analyzer.getRate(), 2);
    }

    @Test
    public void hrvFollowsTheBeatToBeatSwing() {
        // RR 0.8 s swinging by 0.05 s with breathing at 0.25 Hz (high-frequency band)
        List<Beat> beats = new BeatDetector2().analyze(ecg(60000, 0.8, 0.05, 0, 0.25), RATE);
        float[] rri = new float[beats.size()];
        // The RR interval is in samples at 0.005 s each, so 160 samples give 0.8 s.
        for (int i = 0; i < rri.length; i++) rri[i] = beats.get(i).getRrInterval() * 0.005f;
        SignalAnalyzer hrv = new SignalAnalyzer();
        assertTrue(hrv.analyze(rri));
        // the mean RR, and the swing's RMSSD (2 * 0.05 * sin(36 deg) / sqrt 2) and SDNN (0.05 / sqrt 2)
        assertEquals(0.8, hrv.getMean(), 0.01);
        // Each beat moves the breathing phase by 0.25 Hz × 0.8 s = 72°, hence the half-angle of
        // 36°.
        assertEquals(0.0416, hrv.rmssd(), 0.003);
        assertEquals(0.0354, hrv.getSignalStdDev(), 0.003);
        // the power sits in the 0.15-0.4 Hz band, which the analyzer keeps in lfPower (see analyze)
        assertTrue(hrv.getLfPower() > 1000 * hrv.getHfPower());
    }
}
