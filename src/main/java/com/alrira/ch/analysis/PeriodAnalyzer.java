/*
 * Returns the magnitude of the smallest later-minus-earlier difference among pairs 60 positions
 * apart where both values are positive; 60 or fewer entries return 0.
 */
package com.alrira.ch.analysis;

public class PeriodAnalyzer {

    public static int computeMinLagDiff(int[] values) {
        final int LAG = 60;
        if (values.length <= LAG) {
            return 0;
        }

        int[] diffs = new int[values.length - LAG];
        int minDiff = Integer.MAX_VALUE;

        for (int i = 0; i < diffs.length; i++) {
            if (values[i + LAG] > 0 && values[i] > 0) {
                diffs[i] = values[i + LAG] - values[i];
                if (diffs[i] < minDiff) {
                    minDiff = diffs[i];
                }
            }
        }

        // With no qualifying pair, minDiff stays Integer.MAX_VALUE, and that is returned.
        return Math.abs(minDiff);
    }
}
