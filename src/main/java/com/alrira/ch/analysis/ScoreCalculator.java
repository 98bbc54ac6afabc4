package com.alrira.ch.analysis;

public class ScoreCalculator {
    /**
     * This method provide implementation of the formula for computing
     * sleep score.
     * @param avgRate is the heart rate average value.
     * @param rateDeviation is the heart rate deviation value.
     * @param intervalDeviation is the heart rate variation value.
     * @param accelDeviation is the sleep position change rate.
     * @param gravityDeviation is the gravity deviation value.
     * @param noMedication is a boolean value indicating if medicine was taken, true: no medicine, false: medicine taken.
     *
     * @return the overall score computed based on the above parameters.
     */
    static public int computeScore(int avgRate, int rateDeviation,
                                   int intervalDeviation, int accelDeviation,
                                   int gravityDeviation, boolean noMedication) {
        float rc = 0;
        float p;
        float ap;

        // These are integer divisions performed before the float assignment, so the fractions are
        // lost: an avgRate of 65 contributes 10, not 10.83.
        p = (avgRate/6);
        rc += p;
        p = (rateDeviation/3);
        rc += p;
        p = (intervalDeviation/2);
        rc += p;
        // The multiplication comes before the division, so 5 gives 10 / 3 = 3, while 5 / 3 * 2
        // would give 2.
        ap = (accelDeviation*2/3);
        rc += ap;
        float ret;
        float f1 = (gravityDeviation / 10.0f); // 10% of the score per unit of gravity deviation.
        // A gravity deviation of 3 scales the sum by 1.3; negative values shrink it.
        rc = rc * (f1 + 1.0f); // add the gravity deviation share to the score.
        ret = rc;
        if (noMedication) {
            ret = (1.1f * rc); // Add 10% to the score.
        }

        // Casting truncates toward zero, so 42.9 comes out as 42.
        return (int) ret;
    }

}
