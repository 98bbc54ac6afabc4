// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.analysis.Segmenter (missing from the vendored
// tree): cuts one ECG block, sampled at the BC1's 200 Hz, into beats with the SDK's own detectors.
// Each Beat is built the way BeatDetector2 reads it back: the QRS (QrsDetector2) as its signal,
// the T wave after it (TWaveDetector) as its Delays, the P wave before it (PWaveDetector) as its
// WavePoint, the RR interval to the previous beat in samples as its rrInterval and the QRS area as its
// amplitude; PVCs come from PvcClassifier and the rest from Beat.markPac.
package com.alrira.ch.analysis;

import java.util.ArrayList;
import java.util.List;

class Segmenter {
    static final int SAMPLE_RATE = 200;
    /** PvcClassifier needs this many beats for its RR ratios. */
    private static final int MIN_BEATS_FOR_PVC = 9;

    List<Beat> segment(float[] block) {
        List<QrsBeat> qrs = new ArrayList<>();
        for (QrsBeat b : QrsDetector2.detectBeatsFromSignal(block, SAMPLE_RATE, SAMPLE_RATE / 5, 0)) {
            if (b.isValid()) qrs.add(b);
        }
        List<Beat> beats = new ArrayList<>();
        if (qrs.size() < 2) return beats;

        List<Delays> tWaves = TWaveDetector.detectTWavesWithRR(block, qrs, SAMPLE_RATE);
        List<WavePoint> pWaves = PWaveDetector.detectPWaves(block, qrs, SAMPLE_RATE, "");
        // The first QRS only opens the first RR interval: every beat kept has a previous R.
        for (int i = 1; i < qrs.size(); i++) {
            QrsBeat q = qrs.get(i);
            int rr = q.getRPos() - qrs.get(i - 1).getRPos();
            Delays t = i < tWaves.size() ? tWaves.get(i) : new Delays(0, 0, 0);
            WavePoint p = i - 1 < pWaves.size() ? pWaves.get(i - 1) : WavePoint.NONE;
            beats.add(new Beat(q, t, p, rr, qrsArea(block, q)));
        }
        if (beats.size() >= MIN_BEATS_FOR_PVC) PvcClassifier.classify(block, beats, SAMPLE_RATE, "");
        Beat.markPac(beats, SAMPLE_RATE);
        return beats;
    }

    /** Sum of |sample - baseline| from Q to S, the baseline being the mean of the two ends. */
    private static float qrsArea(float[] block, QrsBeat q) {
        int from = Math.max(0, Math.min(q.getQPos(), q.getSPos()));
        int to = Math.min(block.length - 1, Math.max(q.getQPos(), q.getSPos()));
        float base = (block[from] + block[to]) / 2;
        float area = 0;
        for (int k = from; k <= to; k++) area += Math.abs(block[k] - base);
        return area;
    }
}
