/*
 * Flags atrial fibrillation on beats. The beat list is split into windows of 385. Each window's
 * beat times become capped rate values, every three consecutive values are packed into one number,
 * and the sample entropy of that sequence is compared with 1.65. Nothing is returned: the only
 * output is the rhythm flag set on each Beat of a window that crosses the threshold. Beats typed
 * PVC get a position interpolated from their neighbours, so an ectopic beat does not distort the
 * rate sequence.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.List;

public class AfDetector {

    private static final String LOG_TAG = "AF";
    private static final int WINDOW_BEATS = 385;
    private static final double AF_THRESHOLD = 1.65;
    private static final int SCALE_FACTOR = 12;

    public static void analyze(List<Beat> beats, int samplingRate) {

        if (beats.size() > WINDOW_BEATS) {
            for (int start = 0; start + WINDOW_BEATS <= beats.size(); start += WINDOW_BEATS) {
                analyzeWindow(beats.subList(start, start + WINDOW_BEATS), samplingRate);
            }

            // Handle any remainder beats
            if (!(beats.size() < WINDOW_BEATS)) {
                // This runs whenever the list exceeds one window and re-analyzes the last 385
                // beats, so beats past the final full window are covered, overlapping earlier
                // ones; with 800 beats the windows are 0-385, 385-770 and 415-800.
                analyzeWindow(beats.subList(beats.size() - WINDOW_BEATS, beats.size()), samplingRate);
            }
        } else {
            analyzeWindow(beats.subList(0, beats.size()), samplingRate);
        }
    }

    private static void analyzeWindow(List<Beat> segment, int samplingRate) {
        int beatCount = segment.size();
        if (beatCount < 4) {
            return;
        }
        int[] pseudoSampleIndices = new int[beatCount];

        for (int i = 0; i < beatCount; i++) {
            Beat current = segment.get(i);

            if (current.getType() != Beat.BeatType.PVC) {
                pseudoSampleIndices[i] = current.getSignal().getRPos();
            } else {
                // A first PVC takes the midpoint between its preceding beat time (its R position
                // minus its RR interval) and the next R position. A last PVC extends the previous
                // spacing, and the guard of four beats guarantees two earlier entries. Any other
                // PVC takes the midpoint of its neighbours' R positions.
                if (i == 0) {
                    pseudoSampleIndices[i] = (segment.get(0).getSignal().getRPos() - segment.get(0).getRrInterval()
                            + segment.get(i + 1).getSignal().getRPos()) / 2;
                } else if (i == segment.size() - 1) {
                    pseudoSampleIndices[i] = pseudoSampleIndices[i - 1]
                            + (pseudoSampleIndices[i - 1] - pseudoSampleIndices[i - 2]);
                } else {
                    pseudoSampleIndices[i] = (segment.get(i - 1).getSignal().getRPos() + segment.get(i + 1).getSignal().getRPos()) / 2;
                }
            }
        }

        int[] beatRR = new int[beatCount - 1];

        for (int i = 0; i < beatRR.length; i++) {
            // Each rate value is samplingRate*12 divided by the sample gap, capped at 63 so it
            // fits in 6 bits; at 250 Hz a 200-sample gap gives 3000/200 = 15.
            beatRR[i] = (samplingRate * SCALE_FACTOR) / (pseudoSampleIndices[i + 1] - pseudoSampleIndices[i]);
            if (beatRR[i] > 63) {
                beatRR[i] = 63;
            }
        }

        float[] encodedPatterns = new float[beatRR.length - 2];
        for (int i = 0; i < encodedPatterns.length; i++) {
            // Three consecutive 6-bit values are packed into one number, e.g. 15, 16, 17 gives
            // 15*4096 + 16*64 + 17 = 62481.
            encodedPatterns[i] = (beatRR[i] << 12) + (beatRR[i + 1] << 6) + beatRR[i + 2];
        }

        // The guard above ensures four beats, so three RR values and at least one pattern.
        double[] sampleEntropies = SampleEntropy.computeSampleEntropies(encodedPatterns, 2, 0.15f, 1);
        Log.d(LOG_TAG, String.format("%1$f,", sampleEntropies[0]));

        // Only the first returned entropy decides; when it reaches 1.65, every beat in the window
        // is flagged AF, including beats shared with an overlapping window.
        if (sampleEntropies[0] >= AF_THRESHOLD) {
            for (int i = 0; i < segment.size(); i++) {
                segment.get(i).setRhythmFlag(Beat.RhythmFlag.AF);
            }
        }
    }
}
