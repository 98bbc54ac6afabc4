/*
 * Relabels beats as first-degree blocks when the R peak lies more than refractoryMs samples after
 * the P peak. flagBlocks walks the beats in order and passes each beat's QRS and P wave to
 * isBlockCandidate. It changes the type only for NORMAL, OTHERS or UNCLASSIFIED beats, so a beat
 * that already has another class keeps it, and every change and skip is logged.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.List;

public class AVBlockDetector {
    private static final String TAG = "AVBlockDetector";
    /**
     * Compared against a difference of two sample positions with no sample-rate conversion, and
     * strictly, so a gap of exactly 44 is not a candidate.
     */
    private static int refractoryMs = 44; // minimum P-to-R distance for a 1D block
    public static void flagBlocks(float[] ecg, List<Beat> beats, int sampleRate) {
        // beats.get(0) below makes an empty beat list throw before any beat is examined.
        int[] rr = new int[2*4];
        for(int i = 0; i< rr.length; i++) {
            rr[i] = beats.get(0).getRrInterval();
        }
        int realRateThreshold = sampleRate*60/100;
        int oneDCtr = 0;
        int d2Ctr = 0;
        for(int idx = 0; idx < beats.size(); idx++) {
            Beat beat = beats.get(idx);
            WavePoint p = beat.getPWave();
            QrsBeat qrs = beat.getSignal();
            if(isBlockCandidate(qrs, p)) {
                //block 1D found
                if (beats.get(idx).getType() == Beat.BeatType.NORMAL ||
                        beats.get(idx).getType() == Beat.BeatType.OTHERS ||
                        beats.get(idx).getType() == Beat.BeatType.UNCLASSIFIED) {
                    beats.get(idx).setType(Beat.BeatType.BLOCK1D);
                    Log.d(TAG, String.format("found a 1D block at: %s(%s), PRinterval: %s",
                            qrs.getRPos(), EcgUtils.formatTime(qrs.getRPos(), sampleRate), String.valueOf(qrs.getRPos() - p.getPeak())));
                    oneDCtr++;
                } else {
                    Log.d(TAG, "Skip a classified beat: " + beats.get(idx).getType());
                }
            }
        }
        Log.d(TAG, "1D: " + String.valueOf(oneDCtr) + ", 2D: " + String.valueOf(d2Ctr));
    }

    public static boolean isBlockCandidate(QrsBeat qrs, WavePoint p) {
        // The NONE check comes first, so the P peak is never read for a beat without a P wave.
        return p != WavePoint.NONE && qrs.getRPos() - p.getPeak() > AVBlockDetector.refractoryMs;
    }
}
