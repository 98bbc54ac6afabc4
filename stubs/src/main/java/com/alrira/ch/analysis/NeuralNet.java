// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.analysis.NeuralNet (missing from the vendored
// tree), the classifier over SignalFeatureExtractor's 17 window features. Its trained weights
// cannot be had, so this stand-in is a plain, untrained linear read-out: the output is the mean
// of the features (each already scaled to [-1, 1]); a window with a non-finite feature is refused.
package com.alrira.ch.analysis;

class NeuralNet {
    private double output;

    boolean evaluate(double[] inputs) {
        double sum = 0;
        for (double v : inputs) {
            if (Double.isNaN(v) || Double.isInfinite(v)) return false;
            sum += v;
        }
        output = sum / inputs.length;
        return true;
    }

    double getOutput() {
        return output;
    }
}
