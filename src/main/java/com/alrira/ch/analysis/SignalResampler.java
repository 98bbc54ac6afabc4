package com.alrira.ch.analysis;

/**
 * Turns a run of intervals into an evenly spaced, window-averaged curve of their reciprocals.
 */
public class SignalResampler {

    /**
     * Turns a series of intervals into a smoothed curve of their reciprocals.
     *
     * <p>The algorithm works in three successive stages:
     * <ol>
     *   <li>Build a <em>cumulative</em> array {@code luoVal} where
     *       {@code luoVal[i] = sum(input[0..i-1]) }, giving a time axis.</li>
     *   <li>Hold {@code 1 / input[k]} over the span of each interval at 200
     *       points per unit of time.</li>
     *   <li>Average 200 consecutive points every 100 points.</li>
     * </ol>
     *
     * @param oriVal  intervals
     * @return        averaged values; a 2-element zeroed array if the input
     *                has at most one value or fewer than 2 averages result.
     */
    public float[] smoothByWindow(float[] oriVal) {
        // --- 1. Guard: need at least two values
        //
        if(oriVal.length <= 1){
            return new float[2];
        }

        float step   = 0.5f;          // output step
        float perVal = 200f;          // intermediate points per unit of time

        // --- 2. Build cumulative array: luoVal[i] = sum(oriVal[0..i-1])
        //     luoVal[0] = 0,  luoVal[1] = oriVal[0],  ...,
        //     luoVal[n]  = total elapsed time
        //
        float[] luoVal = new float[oriVal.length + 1];
        for(int i = 0; i < luoVal.length; i++){
            if(i != 0){
                luoVal[i] = luoVal[i - 1] + oriVal[i - 1];
            } else {
                luoVal[0] = 0;
            }
        }

        // --- 3. Hold 1 / oriVal[k] over the intermediate points of its interval
        //
        float[] ygzVals  = new float[(int) (luoVal[oriVal.length] * perVal)];
        int     luoIndex = 0;        // cursor into luoVal[]
        for(int j = 0; j < ygzVals.length; j++){
            // Advances at most one interval per point, so an interval shorter than 1/200 is
            // skipped over without being held.
            if(j > (int) (luoVal[luoIndex + 1] * perVal - 1)) luoIndex++;
            // A zero interval gives infinity here.
            ygzVals[j] = 1f / oriVal[luoIndex];
        }

        // --- 4. Sum each window of intermediate points
        //
        int   size   = (int) (luoVal[oriVal.length] / step) - 1;  // number of windows
        if(size >= 2){
            float[] average = new float[size];
            float   tempLv = 0;   // start index of the current window in ygzVals

            for(int i = 0; i < average.length; i++){
                //    step=0.5 → tempLv steps by 100 per output sample
                tempLv = i * (step * perVal);

                for(int j = (int)tempLv; j < tempLv + perVal; j++){
                    average[i] += ygzVals[j];
                }
            }

            // --- 5. Divide each window sum by its length
            for(int i = 0; i < average.length; i++){
                average[i] = average[i] / perVal;
            }

            return average;
        } else {
            return new float[2];
        }
    }
}
