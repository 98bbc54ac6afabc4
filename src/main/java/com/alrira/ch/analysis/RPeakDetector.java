/*
 * Locates R peaks in an array of samples spaced 5 ms apart, all during construction.
 * computeEnvelope builds a local-difference envelope and a mask of local extrema. detectPeaks then
 * steps forward one expected RR spacing at a time, picking the strongest masked envelope point
 * near each expected position. Afterwards peakMask marks only the chosen positions. averageRr and
 * tailDuration are refreshed so a following instance built from them continues the beat spacing
 * across array boundaries.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class RPeakDetector {

    private int sampleLength;

    private float[] scratchBuffer;
    private float[] samples;
    private float[] envelope;
    private boolean[] peakMask;
    private int sampleCount;

    private float upperEdge = 0.25f;
    private float lowerEdge = -0.25f;
    private float envelopeThreshold = 0.5f;
    private float peakThreshold = 0.5f;
    private float highBound = 0.25f;
    private float lowBound = -0.25f;
    private float tailDuration = 0f;
    private float averageRr = 0f;

    private static final float WINDOW_RATIO = 0.25f;
    private static final float SAMPLE_MS = 5.0f;
    private static final int HALF_WINDOW = 4;
    private static final int MAX_SAMPLES = 48;

    private ArrayList<Integer> pendingPeaks = new ArrayList<Integer>();

    public RPeakDetector(float[] input, float rrInterval, float tail) {
        pendingPeaks.clear();
        averageRr = rrInterval;
        tailDuration = tail;
        this.samples = new float[input.length];
        this.envelope = new float[input.length];
        this.peakMask = new boolean[input.length];
        // From here on, samples refers to the caller's array, not a copy.
        this.samples = input;
        this.sampleLength = input.length;
        computeEnvelope();
        detectPeaks();
    }

    private void computeEnvelope() {
        int i, j;
        float maxLevel = 0.0f;

        // The first and last four samples keep envelope 0 and a false mask, since the window would
        // run past the array.
        for (i = HALF_WINDOW; i < sampleLength - HALF_WINDOW; i++) {
            // Accumulate absolute differences over a small window
            for (j = -HALF_WINDOW; j <= HALF_WINDOW; j++) {
                envelope[i] += Math.abs(samples[i] - samples[i + j]);
            }

            // Check whether the sample is a local extremum over the window
            for (j = 1; j <= HALF_WINDOW; j++) {
                // A point is marked only if it is strictly above, or strictly below, all eight
                // neighbours within four samples; one equal or mixed comparison clears it.
                if ((samples[i] - samples[i - j]) * (samples[i] - samples[i + j]) > 0) {
                    peakMask[i] = true;
                } else {
                    peakMask[i] = false;
                    break;
                }
            }
        }

        // Find maximum envelope value
        for (i = 0; i < envelope.length; i++) {
            if (envelope[i] > maxLevel) {
                maxLevel = envelope[i];
            }
        }

        // Peak detection threshold is a fifth of the maximum envelope
        envelopeThreshold = 1.0f * maxLevel / 5.0f;
        peakThreshold = envelopeThreshold;
    }

    private void detectPeaks() {
        // Detect R peaks using average RR spacing
        ArrayList<Integer> detected = new ArrayList<Integer>();
        // Times in the RR unit become sample counts by dividing by 0.005. For example, averageRr
        // 0.8 gives a search half-width of 40 and a spacing of 160, and with tail 0.3 the first
        // expected beat falls at sample 100.
        int searchWindow = (int) (averageRr * WINDOW_RATIO / (SAMPLE_MS / 1000.0f));
        int rrSamples = (int) (averageRr / (SAMPLE_MS / 1000.0f));
        int missedCount = 0;
        int bestIndex = (int) ((averageRr - tailDuration) / (SAMPLE_MS / 1000.0f));
        int result = 0;
        int lower, upper, k;
        float maxEnv = 0.0f;
        boolean found = false;

        while (bestIndex < envelope.length) {
            lower = bestIndex - searchWindow;
            if (lower <= 0) {
                lower = 0;
            }

            upper = bestIndex + searchWindow;
            if (upper >= envelope.length) {
                upper = envelope.length;
            }

            maxEnv = 0.0f;
            found = false;
            for (k = lower; k < upper; k++) {
                // Using >= lets a later point with equal envelope win.
                if (envelope[k] > peakThreshold && peakMask[k] && envelope[k] >= maxEnv) {
                    found = true;
                    result = k;
                    maxEnv = envelope[k];
                }
            }

            // A missed beat is still recorded at its expected position, so the spacing walk
            // continues from there.
            if (!found) {
                missedCount++;
                detected.add(bestIndex);
                result = bestIndex;
                bestIndex += rrSamples;
            } else {
                detected.add(result);
                bestIndex = result + rrSamples;
            }
        }

        int gapSum = 0;
        // The RR estimate is updated only when two or fewer beats were missed and at least two
        // positions were recorded, so there is at least one gap to average.
        if (missedCount <= 2 && detected.size() > 1) {
            for (int m = 1; m < detected.size(); m++) {
                int diff = detected.get(m) - detected.get(m - 1);
                gapSum = diff + gapSum;
            }
            // Integer mean gap in samples: beats at 100, 262 and 420 give gaps 162 and 158, mean
            // 160, so averageRr becomes 0.8.
            int meanGap = gapSum / (detected.size() - 1);
            averageRr = meanGap * SAMPLE_MS / 1000.0f;
        }
        int length = samples.length;

        // Time from the last recorded beat to the array end; length 2000 with the last beat at
        // 1900 gives 0.5. The next instance subtracts this from averageRr to place its first
        // expected beat.
        tailDuration = (length - result) * SAMPLE_MS / 1000.0f;

        // Recorded positions increase, because each search window starts at least three quarters
        // of a spacing past the previous position, so one pass can match them in order.
        if (detected.size() > 0) {
            int idx = 0;
            for (int n = 0; n < peakMask.length; n++) {
                if(n == detected.get(idx)&& idx < detected.size()) {
                    peakMask[n] = true;
                    if (idx < detected.size() - 1) {
                        idx++;
                    }
                } else {
                    peakMask[n] = false;
                }
            }
        }
    }

    public float[] getEnvelope() {
        return envelope;
    }

    public boolean[] getPeakMask() {
        return peakMask;
    }

    public float getAverageRr() {
        return averageRr;
    }

    public float getTailDuration() {
        return tailDuration;
    }
}
