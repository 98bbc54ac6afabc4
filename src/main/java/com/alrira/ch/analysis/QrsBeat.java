/*
 * Holds the sample positions of one beat's P, Q, R, S and T points, together with an amplitude, a
 * validity flag and the last shift offset. Positions are either passed in directly or found by
 * searching inclusive sub-ranges of a signal. R is the maximum between rStart and rEnd, and Q is
 * the minimum between qStart and rStart. S is the minimum between rEnd and sEnd, P is the maximum
 * between pStart and qStart, and T is the maximum between sEnd and tEnd. Detectors set the
 * amplitude later, clear the flag to drop beats, and shift positions into another index frame.
 */
package com.alrira.ch.analysis;

import java.util.Arrays;

public class QrsBeat {

    private int pPos;
    private int qPos;
    private int rPos;
    private int sPos;
    private int tPos;
    /**
     * Every constructor sets this to true; only setValid clears it.
     */
    private boolean valid;
    /**
     * Holds only the argument of the latest shift call, not the sum of all shifts.
     */
    private int offset;
    private int index;
    private float amplitude;

    public QrsBeat(int p, int q, int r, int s, int t) {
        this.pPos = p;
        this.qPos = q;
        this.rPos = r;
        this.sPos = s;
        this.tPos = t;
        valid = true;
    }

    public QrsBeat(int p, int q, int r, int s, int t, float amplitude) {
        this.pPos = p;
        this.qPos = q;
        this.rPos = r;
        this.sPos = s;
        this.tPos = t;
        valid = true;

        this.amplitude = amplitude;
    }

    /**
     * Amplitude stays 0 here until setAmplitude is called; the bounds must satisfy each range's
     * start <= end, since Arrays.copyOfRange rejects a reversed range, and an end past the array
     * pads the copy with zeros that can win the min or max search.
     */
    public QrsBeat(double[] ecg, int rStart, int rEnd,
                   int qStart, int sEnd, int pStart, int tEnd) {
        setPositionsFromDoubles(ecg, rStart, rEnd, qStart, sEnd, pStart, tEnd);
        valid = true;
    }

    public QrsBeat(float[] f, int rStart, int rEnd,
                   int qStart, int sEnd, int pStart, int tEnd) {
        setPositionsFromFloats(f, rStart, rEnd, qStart, sEnd, pStart, tEnd);
        valid = true;
    }

    public int getOffset() {
        return offset;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    /**
     * Positions accumulate across calls while offset does not: shift(100) then shift(50) moves R
     * by 150, yet getOffset returns 50.
     */
    public void shift(int offset) {
        this.offset = offset;
        pPos += offset;
        qPos += offset;
        rPos += offset;
        sPos += offset;
        tPos += offset;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setPositionsFromDoubles(
            double[] ecg,
            int rStart, int rEnd,
            int qStart, int sEnd,
            int pStart, int tEnd) {
        // Ranges include both ends, so boundary samples are shared (rStart is searched for both Q
        // and R); with rStart 10 and rEnd 14, ecg[10..14] is copied, and a maximum at copy index 2
        // gives rPos 12.
        double[] R = Arrays.copyOfRange(ecg, rStart, rEnd + 1);
        this.rPos = SignalMath.indexOfMax(R) + rStart;
        double[] Q = Arrays.copyOfRange(ecg, qStart, rStart + 1);
        this.qPos = SignalMath.indexOfMin(Q) + qStart;
        double[] S = Arrays.copyOfRange(ecg, rEnd, sEnd + 1);
        this.sPos = rEnd + SignalMath.indexOfMin(S);
        double[] P = Arrays.copyOfRange(ecg, pStart, qStart + 1);
        this.pPos = pStart + SignalMath.indexOfMax(P);
        double[] T = Arrays.copyOfRange(ecg, sEnd, tEnd + 1);
        this.tPos = sEnd + SignalMath.indexOfMax(T);
    }

    /**
     * Same searches as the double version, on a float signal.
     */
    public void setPositionsFromFloats(
            float[] ecg,
            int rStart, int rEnd,
            int qStart, int sEnd,
            int pStart, int tEnd) {
        float[] R = Arrays.copyOfRange(ecg, rStart, rEnd + 1);
        this.rPos = SignalMath.indexOfMax(R) + rStart;
        float[] Q = Arrays.copyOfRange(ecg, qStart, rStart + 1);
        this.qPos = SignalMath.indexOfMin(Q) + qStart;
        float[] S = Arrays.copyOfRange(ecg, rEnd, sEnd + 1);
        this.sPos = rEnd + SignalMath.indexOfMin(S);
        float[] P = Arrays.copyOfRange(ecg, pStart, qStart + 1);
        this.pPos = pStart + SignalMath.indexOfMax(P);
        float[] T = Arrays.copyOfRange(ecg, sEnd, tEnd + 1);
        this.tPos = sEnd + SignalMath.indexOfMax(T);
    }

    /**
     * Matches on R position and exact float amplitude; this is not an override of equals, so
     * QrsBeat keeps Object's identity equality.
     */
    public boolean sameBeat(Object obj) {
        boolean rtv = false;
        if ((obj == null) || (this.getClass() != obj.getClass())) return rtv;
        QrsBeat qrsBeat = (QrsBeat) obj;
        if ((this.getRPos() == qrsBeat.getRPos()) && (this.amplitude == qrsBeat.amplitude))
            return true;
        return rtv;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public boolean isValid() {
        return valid;
    }

    public int getPPos() {
        return pPos;
    }

    public int getQPos() {
        return qPos;
    }

    public int getRPos() {
        return rPos;
    }

    public int getSPos() {
        return sPos;
    }

    public int getTPos() {
        return tPos;
    }

    /**
     * XORs R with the floor of amplitude: R 100 and amplitude 2.7 give 100 ^ 2 = 102; beats
     * matched by sameBeat always produce the same value.
     */
    public int computeHash() {
        return this.getRPos() ^ (int) Math.floor(amplitude);
    }

    public String describe() {
        String rtv = "[Q:" + qPos + "\t";
        rtv += "R:" + rPos + "\t";
        rtv += "S:" + sPos + "]";
        return rtv;
    }
}
