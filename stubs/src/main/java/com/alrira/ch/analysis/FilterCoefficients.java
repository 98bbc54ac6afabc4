// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.analysis.FilterCoefficients (missing from the
// vendored tree). The real values are the vendor's trained PAC-network weights, which cannot be
// had. THESE ARE PLAIN HAND-SET VALUES, NOT TRAINED ONES: one output neuron over the 8 beat
// features that BeatDetector2 builds (PR, QRS width, RR now, next RR, local mean RR, global mean
// RR, relative area, PAC flag), firing when the current RR is shorter than 0.85 of the local mean
// RR (PacDetector's EARLY_RATIO). The last weight of each row is the bias weight (its input is -1).
package com.alrira.ch.analysis;

class FilterCoefficients {
    static int[] scales = {8, 1};
    static double[][][] coefficients = {{{0, 0, -10.0, 0, 8.5, 0, 0, 0, 0}}};
}
