// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.analysis.Delays (missing from the vendored
// tree): the T wave of a beat as sample positions (onset, peak, offset), as TWaveDetector.toDelays
// builds it. The ST segment ends at the onset; the offset, in the isoelectric T-P stretch, is the
// baseline reference point.
package com.alrira.ch.analysis;

public class Delays {
    private final int onset;
    private final int peak;
    private final int offset;

    public Delays(int onset, int peak, int offset) {
        this.onset = onset;
        this.peak = peak;
        this.offset = offset;
    }

    public int getOnset() { return onset; }

    public int getPeak() { return peak; }

    public int getOffset() { return offset; }

    /** Where the ST segment ends: the T onset. */
    public int getStartIndex() { return onset; }

    /** The baseline reference after the T wave: the T offset. */
    public int getReferenceIndex() { return offset; }
}
