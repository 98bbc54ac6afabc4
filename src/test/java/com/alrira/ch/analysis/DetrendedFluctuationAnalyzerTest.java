/*
 * Draws 1000 seeded Gaussian values and their running sums, runs one DetrendedFluctuationAnalyzer
 * over each in turn and checks the scaling exponent within 0.15 of 0.5 and 1.5.
 */
package com.alrira.ch.analysis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Random;

/** DFA scaling exponents through the polynomial fits: about 0.5 for white noise, 1.5 for its sum. */
public class DetrendedFluctuationAnalyzerTest {

    @Test
    public void alphaSeparatesWhiteNoiseFromRandomWalk() {
        Random random = new Random(3);
        ArrayList<Double> noise = new ArrayList<>(), walk = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < 1000; i++) {
            double v = random.nextGaussian();
            noise.add(v);
            walk.add(sum += v);
        }
        DetrendedFluctuationAnalyzer dfa = new DetrendedFluctuationAnalyzer();
        dfa.analyze(noise);
        assertEquals(0.5, dfa.getAlpha(), 0.15);
        // getAlpha is read right after each analyze call, so each check sees the series analysed
        // just before it.
        dfa.analyze(walk);
        assertEquals(1.5, dfa.getAlpha(), 0.15);
    }
}
