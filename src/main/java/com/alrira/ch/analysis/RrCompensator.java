/*
 * Turns an interval series into heart rates. computeHeartRates scales the values by 1000 and then
 * runs smoothPeaks, extractSegments and refineSeries in that order. smoothPeaks leaves the running
 * sum in the cumulative field, and resampleSpacing reports its fallback through clipped.
 * extractSegments reads both fields, so the steps only work in this order on one instance.
 * Stretches where the running sum bends sharply are re-spread or replaced with local means, and
 * the result is resampled and converted to beats per minute.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RrCompensator {

    private static final int WINDOW_SIZE = 50;
    //threshold for curvature peaks in the cumulative sum
    private static final int PEAK_THRESHOLD = 10;
    //an interval at or below LOW_LIMIT followed by one at or above HIGH_LIMIT gets wrapped
    private static final int LOW_LIMIT = 295;
    private static final int HIGH_LIMIT = 1475;


    /**
     * The largest change per point that resampleSpacing accepts; a steeper step makes it fill with
     * the mean and set clipped.
     */
    private static final float MAX_SLOPE = 4.8F;
    //set to 1 by resampleSpacing when the slope exceeded MAX_SLOPE
    private int clipped = 0;
    //cumulative sum of the intervals passed to smoothPeaks
    private float[] cumulative;

    /**
     * A wrapped interval becomes WRAP_BASE - (WRAP_MAX - x), which is x - 1280, so 1500 after 250
     * becomes 220.
     */
    private static final int WRAP_BASE = 230;
    private static final int WRAP_MAX = 1510;


    /**
     * Spreads the span between two running-sum positions over whole intervals. The result holds
     * only the points strictly between the endpoints, so it has one fewer entry than the interval
     * count.
     */
    private float[] resampleSpacing(float[] samples, float[] values) {
        clipped = 0;
        float range = samples[1] - samples[0];
        float meanValue = SignalMath.mean(values);
        // Example: positions 1000 and 3400 with heights 790 and 802 give range 2400, mean 796 and
        // 3 intervals. A result that rounds to 0 makes the next line throw
        // NegativeArraySizeException.
        int cappedLength = Math.round(range / meanValue);
        float[] resampled = new float[cappedLength - 1];
        float[] interpolated = new float[cappedLength];
        float step = (values[1] - values[0]) / cappedLength;
        // In the example step is 4, which is within MAX_SLOPE, so the ramp is 794, 798, 802. A NaN
        // step also takes this branch.
        if (!(Math.abs(step) > MAX_SLOPE)) {
            for (int i = 0; i < interpolated.length; i++) {
                if (i == 0) {
                    interpolated[i] = values[0] + step;
                } else {
                    interpolated[i] = interpolated[i - 1] + step;
                }
            }
            // In the example the ramp sums to 2394, so error is -2 and the points returned are 796
            // and 800.
            float error = (SignalMath.sum(interpolated) - range) / cappedLength;
            for (int i = 0; i < resampled.length; i++) {
                resampled[i] = interpolated[i] - error;
            }
        } else {
            clipped = 1;
            for (int i = 0; i < resampled.length; i++) {
                resampled[i] = meanValue;
            }
        }
        return resampled;

    }



    /**
     * Changes the array it is given in place and returns a smoothed copy; cumulative is built from
     * the wrapped but unsmoothed values.
     */
    private float[] smoothPeaks(float[] rrinterval) {

        //Smooth out neighbouring data points in the rr interval data to reduce peaks in their cumulative sum
        for (int i = 0; i < rrinterval.length - 1; i++) {
            // The test reads values that were already wrapped, so a wrapped value of 295 or less
            // can trigger the next pair.
            if (rrinterval[i] <= LOW_LIMIT && rrinterval[i + 1] >= HIGH_LIMIT) {
                rrinterval[i + 1] = WRAP_BASE - (WRAP_MAX - rrinterval[i + 1]);
            }
        }
        cumulative = cumulativeSum(rrinterval);
        float[] smoothedpeaks = Arrays.copyOf(rrinterval, rrinterval.length);
        // Unequal neighbours that differ by less than 20 both become their mean in the copy, so
        // 800 and 810 become 805. A later pair can overwrite an earlier result, and index 0 is
        // never paired.
        for (int i = 1; i < rrinterval.length - 1; i++) {
            if ((rrinterval[i] < rrinterval[i + 1]) && (rrinterval[i + 1] < rrinterval[i] + 20)) {
                smoothedpeaks[i] = smoothedpeaks[i + 1] = (rrinterval[i] + rrinterval[i + 1]) / 2;
            } else if ((rrinterval[i + 1] < rrinterval[i]) && (rrinterval[i] < rrinterval[i + 1] + 20)) {
                smoothedpeaks[i] = smoothedpeaks[i + 1] = (rrinterval[i] + rrinterval[i + 1]) / 2;
            }
        }

        return smoothedpeaks;
    }

    private float[] extractSegments(float[] smoothedpeaks) {

        float[] cumsum = cumulativeSum(smoothedpeaks);
        float[] curvature = computeCurvature(cumsum);
        List<Integer> curvaturesegments = new ArrayList<Integer>();
        // By the curvature formula, 800 then 400 gives about 208, so a jump like that passes 20
        // while 800 then 820 does not.
        for (int i = 1; i < curvature.length; i++) {
            if (curvature[i] > 20) {
                curvaturesegments.add(i);
            }
        }
        List<Integer> segmentstarts = new ArrayList<Integer>();
        List<Integer> segmentends = new ArrayList<Integer>();
        // Groups indices that lie at most 2 apart. For 10, 11, 12, 30, 31 the starts become 10,
        // 30, 31 and the ends 10, 12, 31. Dropping the last start and the first end pairs them as
        // 10-12 and 30-31.
        for (int i = 0; i < curvaturesegments.size(); i++) {
            if (i == 0) {
                segmentstarts.add(curvaturesegments.get(0));
                segmentends.add(curvaturesegments.get(0));
            } else if (i >= 1 && curvaturesegments.get(i) > (curvaturesegments.get(i - 1) + 2) && i < curvaturesegments.size()) {
                segmentstarts.add(curvaturesegments.get(i));
                segmentends.add(curvaturesegments.get(i - 1));
            } else if (i == (curvaturesegments.size() - 1)) {
                segmentstarts.add(curvaturesegments.get(i));
                segmentends.add(curvaturesegments.get(i));
            }
        }
        // With no index this throws. With a single index no segment is left, and the
        // segmentstats[0] reads below throw; computeHeartRates catches both cases.
        segmentstarts.remove(segmentstarts.size() - 1);
        segmentends.remove(0);
        float[][] segmentstats = new float[segmentends.size()][8];
        float[][] trendfeatures = new float[segmentstats.length + 1][8];
        for (int i = 0; i < segmentstats.length; i++) {
            // A start of 1 becomes 2, and an end on the last index moves back one, so end + 1
            // stays inside the arrays.
            if (segmentstarts.get(i) == 1) {
                segmentstarts.set(i, 2);
            }
            if (segmentends.get(i) == (cumulative.length - 1)) {
                segmentends.set(i, (cumulative.length - 2));
            }
            // Column 0 is the running-sum span from start - 1 to end + 1, and columns 1 and 2 are
            // the flanking values. Column 3 counts the intervals in that span, column 4 is their
            // mean, column 5 is that mean over the flanks' average, and columns 6 and 7 are start
            // and end.
            segmentstats[i][0] = (cumulative[segmentends.get(i) + 1] - cumulative[segmentstarts.get(i) - 1]);
            segmentstats[i][1] = smoothedpeaks[segmentstarts.get(i) - 1];
            segmentstats[i][2] = smoothedpeaks[segmentends.get(i) + 1];
            segmentstats[i][3] = (segmentends.get(i) - segmentstarts.get(i) + 2);
            segmentstats[i][4] = segmentstats[i][0] / segmentstats[i][3];
            segmentstats[i][5] = segmentstats[i][4] / ((segmentstats[i][1] + segmentstats[i][2]) / 2);
            segmentstats[i][6] = segmentstarts.get(i);
            segmentstats[i][7] = segmentends.get(i);

        }

        // Rows cover the stretch before the first segment (at most 5 back), the stretch between
        // each pair of segments, and the stretch after the last segment (at most 5 on). Column 6
        // is the stretch's mean interval over the average of its end values, so a value near 1
        // means the stretch is steady.
        for (int i = 0; i < trendfeatures.length; i++) {
            if (i == 0) {

                if ((int) segmentstats[i][6] - 5 <= 0) {
                    trendfeatures[i][0] = 0;
                } else {
                    trendfeatures[i][0] = (int) segmentstats[i][6] - 5;
                }
                trendfeatures[i][1] = segmentstats[i][6];
                trendfeatures[i][2] = cumulative[(int) trendfeatures[i][1]] - cumulative[(int) trendfeatures[i][0]];
                trendfeatures[i][3] = smoothedpeaks[(int) trendfeatures[i][0]];
                trendfeatures[i][4] = smoothedpeaks[(int) trendfeatures[i][1]];
                trendfeatures[i][5] = trendfeatures[i][2] / (trendfeatures[i][1] - trendfeatures[i][0]);
                trendfeatures[i][6] = trendfeatures[i][5] / ((trendfeatures[i][3] + trendfeatures[i][4]) / 2);
                trendfeatures[i][7] = ((trendfeatures[i][3] + trendfeatures[i][4]) / 2);
            } else if (i > 0 && i < segmentstats.length) {
                trendfeatures[i][0] = segmentstats[i - 1][7] + 1;
                trendfeatures[i][1] = segmentstats[i][6] - 1;
                trendfeatures[i][2] = cumulative[(int) trendfeatures[i][1]] - cumulative[(int) trendfeatures[i][0]];
                trendfeatures[i][3] = smoothedpeaks[(int) trendfeatures[i][0]];
                trendfeatures[i][4] = smoothedpeaks[(int) trendfeatures[i][1]];
                trendfeatures[i][5] = trendfeatures[i][2] / (trendfeatures[i][1] - trendfeatures[i][0]);
                trendfeatures[i][6] = trendfeatures[i][5] / ((trendfeatures[i][3] + trendfeatures[i][4]) / 2);
                trendfeatures[i][7] = ((trendfeatures[i][3] + trendfeatures[i][4]) / 2);
            } else {
                trendfeatures[i][0] = segmentstats[i - 1][7] + 1;
                if (trendfeatures[i][0] + 5 >= smoothedpeaks.length) {
                    trendfeatures[i][1] = smoothedpeaks.length - 1;
                } else {
                    trendfeatures[i][1] = (trendfeatures[i][0] + 5);
                }
                trendfeatures[i][2] = cumulative[(int) trendfeatures[i][1]] - cumulative[(int) trendfeatures[i][0]];
                trendfeatures[i][3] = smoothedpeaks[(int) trendfeatures[i][0]];
                trendfeatures[i][4] = smoothedpeaks[(int) trendfeatures[i][1]];
                trendfeatures[i][5] = trendfeatures[i][2] / (trendfeatures[i][1] - trendfeatures[i][0]);
                trendfeatures[i][6] = trendfeatures[i][5] / ((trendfeatures[i][3] + trendfeatures[i][4]) / 2);
                trendfeatures[i][7] = ((trendfeatures[i][3] + trendfeatures[i][4]) / 2);
            }
        }

        // Collects the points before the first segment, the gaps between segments, each segment's
        // replacement and the tail, so its length can differ from the input.
        List<Float> compensated_diff = new ArrayList<Float>();
        for (int i = 0; i <= (int) segmentstats[0][6] - 1; i++) {
            compensated_diff.add(smoothedpeaks[i]);
        }
        for (int i = 0; i <= segmentstats.length - 1; i++) {
            //insert the points between segments
            if (i >= 1) {
                for (int j = (int) (segmentstats[i - 1][7] + 1); j <= segmentstats[i][6] - 1; j++) {
                    compensated_diff.add(smoothedpeaks[j]);
                }
            }
            if (segmentstats[i][3] > 1) {
                // A segment is re-spread only when both flanking stretches have a ratio between
                // 0.88 and 1.1.
                if (trendfeatures[i][6] < 1.1 && trendfeatures[i][6] > 0.88 && trendfeatures[i + 1][6] < 1.1 && trendfeatures[i + 1][6] > 0.88) {
                    int j = 1;
                    //extend to the right while the resampling is clipped
                    //resample left endpoint to right endpoint values
                    float[] endpoints = new float[]{cumulative[(int) (segmentstats[i][6] - 1)], cumulative[(int) (segmentstats[i][7] + 1)]};
                    float[] heights = new float[]{smoothedpeaks[(int) (segmentstats[i][6] - 1)], smoothedpeaks[(int) (segmentstats[i][7] + 1)]};
                    float[] resampled = resampleSpacing(endpoints, heights);
                    // While the spread is clipped, the right end moves to the end of the next
                    // segment, and j counts the segments covered.
                    while (clipped == 1 && (i + j) <= segmentstats.length - 1) {
                        endpoints = new float[]{cumulative[(int) (segmentstats[i][6] - 1)], cumulative[(int) (segmentstats[i + j][7] + 1)]};
                        heights = new float[]{smoothedpeaks[(int) (segmentstats[i][6] - 1)], smoothedpeaks[(int) (segmentstats[i + j][7] + 1)]};
                        resampled = resampleSpacing(endpoints, heights);
                        j += 1;
                    }
                    if (clipped == 1) {
                        //no extension fits: resample the single segment again
                        j = 1;
                        endpoints = new float[]{cumulative[(int) (segmentstats[i][6] - 1)], cumulative[(int) (segmentstats[i][7] + 1)]};
                        heights = new float[]{smoothedpeaks[(int) (segmentstats[i][6] - 1)], smoothedpeaks[(int) (segmentstats[i][7] + 1)]};
                        resampled = resampleSpacing(endpoints, heights);
                    }
                    i = i + (j - 1);
                    for (int s = 0; s < resampled.length; s++) {
                        compensated_diff.add(resampled[s]);
                    }


                } else {
                    // Copies only start + 1 to end - 1, so the values at start and end are left
                    // out.
                    for (int j = (int) (segmentstats[i][6] + 1); j < segmentstats[i][7]; j++) {
                        compensated_diff.add(smoothedpeaks[j]);
                    }
                }
            }


            //append the points after the last segment
            if (i == segmentstats.length - 1 && segmentstats[i][7] < smoothedpeaks.length) {
                for (int k = (int) segmentstats[i][7] + 1; k < smoothedpeaks.length; k++) {
                    compensated_diff.add(smoothedpeaks[k]);
                }
            }
        }

        float[] arr = SignalMath.toFloatArray(compensated_diff);

        return arr;
    }

    /**
     * Series shorter than 60 come back unchanged. Otherwise each pass replaces every point with
     * curvature above PEAK_THRESHOLD by a 60-point window mean, until the largest curvature is no
     * more than the threshold.
     */
    private float[] refineSeries(float[] compensated_array) {
        if (compensated_array.length >= 60) {
            float[] temp_array;
            float max = 0;
            temp_array = Arrays.copyOf(compensated_array, compensated_array.length);
            int crit = 0;
            int number_iterations = 1;
            float[] sumrr = cumulativeSum(temp_array);
            float[] curvature = computeCurvature(sumrr);
            max = SignalMath.max(curvature);
            // The threshold is 50 for the first 14 passes, then 55 for the next 15, and so on.
            while (max > 50 + (crit * 5)) {
                //find local peaks above threshold
                List<Integer> peaks1 = new ArrayList<Integer>();
                List<Integer> peaks2 = new ArrayList<Integer>();
                List<Integer> peaks3 = new ArrayList<Integer>();
                for (int i = 0; i < curvature.length; i++) {
                    if (curvature[i] > PEAK_THRESHOLD) {
                        peaks1.add(i);
                    }
                }
                // Peaks two or three indices apart are joined with every index between them; other
                // peaks are kept alone.
                for (int i = 0; i < peaks1.size() - 1; i++) {
                    if (peaks1.get(i + 1) - peaks1.get(i) < 4 && peaks1.get(i + 1) - peaks1.get(i) > 1) {
                        for (int j = peaks1.get(i); j <= peaks1.get(i + 1); j++) {
                            peaks2.add(j);
                        }
                    } else {
                        peaks2.add(peaks1.get(i));
                    }
                }
                peaks2.add(peaks1.get(peaks1.size() - 1));
                peaks3.add(peaks2.get(0));
                for (int i = 1; i < peaks2.size(); i++) {
                    if (peaks3.get(peaks3.size() - 1) != peaks2.get(i)) {
                        peaks3.add(peaks2.get(i));
                    }
                }

                // Each pass starts from the previous pass's result and takes its window means from
                // that result.
                temp_array = Arrays.copyOf(compensated_array, compensated_array.length);

                //exceptions in 1st, last segment
                float[] temp = new float[60];
                for (int i = 0; i < peaks3.size(); i++) {

                    // Peaks within 30 of the start use the first 60 points, peaks within 30 of the
                    // end use the last 60, and the others use a window starting 30 before the
                    // peak.
                    if (peaks3.get(i) <= 30) {
                        //peak near the start
                        temp = SignalMath.copyRange(compensated_array, temp, 0, 0, 60);
                        float mean = SignalMath.mean(temp);
                        temp_array[peaks3.get(i)] = mean;
                    } else if (peaks3.get(i) > 30 && peaks3.get(i) < (compensated_array.length - 30)) {
                        temp = SignalMath.copyRange(compensated_array, temp, peaks3.get(i) - 30, 0, 60);
                        float mean = SignalMath.mean(temp);
                        temp_array[peaks3.get(i)] = mean;
                    } else {
                        temp = SignalMath.copyRange(compensated_array, temp, compensated_array.length - 60, 0, 60);
                        float mean = SignalMath.mean(temp);
                        temp_array[peaks3.get(i)] = mean;
                    }
                }
                sumrr = cumulativeSum(temp_array);
                curvature = computeCurvature(sumrr);
                max = SignalMath.max(curvature);
                number_iterations += 1;
                if (number_iterations % 15 == 0) {
                    crit += 1;
                }
                compensated_array = temp_array;
            }
        }
        return compensated_array;
    }

    /**
     * Running sum, so [1, 2, 3] gives [1, 3, 6].
     */
    private float[] cumulativeSum(float[] intervals) {
        float[] cumsum = new float[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
            cumsum[i] = 0;
            for (int j = 0; j <= i; j++) {
                cumsum[i] += intervals[j];
            }
        }

        return cumsum;
    }

	private float[] computeCurvature(float[] cumsum) {
        float[] supermatrix = new float[cumsum.length + 2];
        float[] result = new float[cumsum.length];
        float[] sandwich = SignalMath.copyRange(cumsum, supermatrix, 0, 1, cumsum.length);
        // Repeats the last step once more, so the final point sees two equal steps and gets
        // curvature 0.
        sandwich[sandwich.length - 1] = 2 * (cumsum[cumsum.length - 1]) - cumsum[cumsum.length - 2];
        for (int i = 0; i < cumsum.length; i++) {
            // With a = sandwich[i+1] - sandwich[i] and b = sandwich[i+2] - sandwich[i+1], this is
            // 2e8 |b - a| / |a b (a + b)|. For example, 800 then 820 gives about 3.76, and a zero
            // step divides by zero.
            result[i] = (float) (Math.abs(((sandwich[i] - (2 * sandwich[i + 1]) + sandwich[i + 2])) /
                    ((sandwich[i] - sandwich[i + 1]) * (sandwich[i] - sandwich[i + 2]) * (sandwich[i + 1] - sandwich[i + 2]))) * 2 * Math.pow(10, 8));
        }
        return result;
    }

    public List<Integer> computeHeartRates(float[] utcArray) {
        float[] processed = new float[utcArray.length];
        for (int i = 0; i < utcArray.length; i++) {
            processed[i] = utcArray[i] * 1000;
        }
        // If a stage throws, the exception is logged and processed stays the array from the last
        // stage that returned.
        try {
            processed = smoothPeaks(processed);
            processed = extractSegments(processed);
            processed = refineSeries(processed);
        } catch (Exception e) {
            Log.d("RRicompensation", "exception");
        }
        UniformResampler sampler = new UniformResampler();
        sampler.setInterval(1000);
        float[] resampled = sampler.resampleFloats(processed);

        List<Integer> rates = new ArrayList<Integer>();
        for (int i = 0; i < resampled.length; i++) {
            // 60 / (v / 1000) equals 60000 / v, so 800 gives 75.
            rates.add(Math.round(60 / (resampled[i] / 1000)));
        }
        return rates;
    }
}
