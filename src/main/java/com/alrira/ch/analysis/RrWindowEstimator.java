package com.alrira.ch.analysis;

/**
 * Rr window estimator
 */
public class RrWindowEstimator {
    //Data
    private float[] firstValues = new float[200];
    private float[] secondValues = new float[200];
    private int writeIndex = 0;
    /**
     * Set once on the first wrap and never reset, so after 200 samples every call recomputes the
     * estimate.
     */
    private boolean bufferFull = false;//buffer has wrapped around at least once
    private int estimate;
    //Properties
    /**
     * @return Estimation result, in range 2~100.
     */
    public int getEstimate() {
        return estimate;
    }
    //Methods
    private float computeMean(float[] data) {
        float result = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            result += data[i];
        }
        return result / len;
    }

    private void updateEstimate() {
        int count = 0;
        // The mean covers all 200 slots, so it only makes sense once the buffer has wrapped.
        float average = computeMean(firstValues);
        for (int i = 1; i < firstValues.length; i++) {
            if (firstValues[i] <= 1.2F * average && firstValues[i] >= 0.8F * average) {
                count++;
            }
        }
        // The first value is always kept, even when it lies outside ±20%, so it is left out of
        // the count. The data array is sized 1 + count to allow for that.
        float[] data = new float[1 + count];
        int dataIndex = 0;
        data[dataIndex++] = firstValues[0];
        for (int i = 1; i < firstValues.length; i++) {
            if (firstValues[i] <= average * 1.2F && firstValues[i] >= average * 0.8F) {
                data[dataIndex++] = firstValues[i];
            }
        }
        HrvStats stat = new HrvStats(data);
        // Product of the two SDs divided by the squared mean, times 20000, minus 10. Example: SDs
        // of 20 and 40 with a mean of 800 give 800/640000 * 20000 - 10 = 15.
        estimate = (int) (stat.getShortTermSd() * stat.getLongTermSd() / Math.pow(average, 2) * 20000.0 - 10.0);
        if (estimate > 100) {
            estimate = 98;
        } else if (estimate < 2) {
            estimate = 2;
        }
    }
    /**
     * Push rr and realtime rr into estimator.
     *
     * @param rr Rr interval.
     * @param realTimeRr Realtime rr interval.
     * @return true if estimate was updated
     */
    public boolean addSample(float rr, float realTimeRr) {
        firstValues[writeIndex] = rr;
        secondValues[writeIndex] = realTimeRr;
        if (writeIndex < firstValues.length - 1) {
            writeIndex++;
        } else {
            writeIndex = 0;
            bufferFull = true;
        }
        if (bufferFull) {
            updateEstimate();
            return true;
        } else {
            return false;
        }
    }
}
