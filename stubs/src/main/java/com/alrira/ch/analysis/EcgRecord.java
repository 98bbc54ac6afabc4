// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.analysis.EcgRecord (missing from the vendored
// tree): holds the multi-lead sample matrix that TWaveDetector reads, samples[sample][lead].
package com.alrira.ch.analysis;

public class EcgRecord {
    public static class EcgData {
        public int sampleCount;
        public float[][] samples;
    }
}
