/*
 * Analyses two equally sampled traces beat by beat: analyze smooths both traces, finds one beat
 * marker per trace wherever the first difference is the largest in a 40-sample window, and
 * subtracts a curved baseline drawn through those markers. It then keeps only markers that pair up
 * across the two traces, and for each paired beat locates a crest, a valley and a later turning
 * point in the baseline-corrected trace and its differences. All of this is stored in fields, so
 * analyze must run before the getters and compute methods are used. Each compute method reduces
 * the per-beat results to an upper median, then scales it.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;
import java.util.Collections;

public class PulseWaveAnalyzer {
    /**
     * Numerator in computeRate and the only value setCalibration replaces.
     */
    private Double calibration = 1.76;
    /**
     * Time per sample; computeRate multiplies a sample count by it.
     */
    private Double dt_us = 0.01;

    /**
     * True until the first beat marker of each trace has been handled; that marker gets a flat
     * baseline instead of a curve. analyze resets both flags to true.
     */
    private boolean isFirstMax = true;
    private boolean isFirstMin = true;
    /**
     * Four control values of the cubic baseline segment, overwritten for every segment after the
     * first marker.
     */
    private Double[] y_leftMax = new Double[4];
    private Double[] y_rightMin = new Double[4];

    /**
     * Raw samples copied from the two input lists; p_signal holds referenceData and v_signal holds
     * pwData.
     */
    private ArrayList <Double> p_signal = new ArrayList<>();
    private ArrayList <Double> v_signal = new ArrayList<>();
    /**
     * Baseline curves (estimated_Max and estimated_Min of the p names) and baseline-corrected
     * traces (the v names). Entry k belongs to sample k, and each list ends at the last beat
     * marker of its trace.
     */
    private ArrayList <Double> p_signal_estimated_Max = new ArrayList<>();
    private ArrayList <Double> v_signal_estimated_Max = new ArrayList<>();
    private ArrayList <Double> p_signal_estimated_Min = new ArrayList<>();
    private ArrayList <Double> v_signal_estimated_Min = new ArrayList<>();
    /**
     * Beat markers found in the first difference of the smoothed reference trace (Max) and of the
     * smoothed pwData trace (Min).
     */
    private ArrayList <Integer> p_signal_peak_indices_Max = new ArrayList<>();
    private ArrayList <Integer> p_signal_peak_indices_Min = new ArrayList<>();

    /**
     * Five-point moving averages of the raw traces, with the same length as the raw traces.
     */
    private ArrayList <Double> p_signal_interpolated = new ArrayList<>();
    private ArrayList <Double> v_signal_interpolated = new ArrayList<>();

    /**
     * The derivative1 lists are differences of the smoothed traces. p_signal_derivative2 and
     * v_signal_derivative2 are differences of the baseline-corrected traces, and
     * v_signal_derivative3 is the difference of v_signal_derivative2.
     */
    private ArrayList <Double> p_signal_derivative1 = new ArrayList<>();
    private ArrayList <Double> v_signal_derivative1 = new ArrayList<>();
    private ArrayList <Integer> p_signal_peak_indices= new ArrayList<>();
    private ArrayList <Integer> v_signal_peak_indices= new ArrayList<>();
    private ArrayList <Double> p_signal_derivative2 = new ArrayList<>();
    private ArrayList <Double> v_signal_derivative2 = new ArrayList<>();
    private ArrayList <Double> v_signal_derivative3 = new ArrayList<>();

    /**
     * Per-beat sample indices, one entry per paired beat except the last. A value of 0 means the
     * point was not found.
     */
    private ArrayList <Integer> p_signal_valley_indices = new ArrayList<>();
    private ArrayList <Integer> p_signal_crest_indices = new ArrayList<>();
    private ArrayList <Integer> p_signal_peak_indices2 = new ArrayList<>();
    private ArrayList <Integer> v_signal_valley_indices = new ArrayList<>();
    private ArrayList <Integer> v_signal_crest_indices = new ArrayList<>();
    private ArrayList <Integer> v_signal_peak_indices2 = new ArrayList<>();
    /**
     * Per-beat shape values derived from v_signal_derivative2, v_signal_derivative3 and the crest
     * and valley indices. All of them have the same length and order as v_signal_crest_indices.
     */
    private ArrayList <Double> p_peak_values = new ArrayList<>();
    private ArrayList <Double> p_valley_values = new ArrayList<>();
    private ArrayList <Double> p_p_values = new ArrayList<>();
    private ArrayList <Double> p_z_values = new ArrayList<>();
    /**
     * h is the crest-to-valley height. w is the crest-to-valley distance as a fraction of the beat
     * length.
     */
    private ArrayList <Double> h_values = new ArrayList<>();
    private ArrayList <Double> w_values = new ArrayList<>();

    // five-point finite-difference first derivative, one-sided at both ends
    private ArrayList <Double> p_derivative1(ArrayList<Double> p) {
        ArrayList<Double> v = new ArrayList<>();
        // The input needs at least four entries, because the end formulas read two samples away.
        // Example with p = 0,1,4,9,16: at i=0 the result is (-4+4*1-3*0)/2 = 0, and at i=2 it is
        // (-16+8*9-8*1+0)/12 = 4.
        for (int i = 0; i < p.size(); i++) {
            Double vi = 0.0;
            if (i < 2) {
                vi = (-p.get(i + 2) + 4 * p.get(i + 1) - 3 * p.get(i)) / 2;
            } else if (i <= p.size()-3) {
                vi = (-p.get(i + 2) + 8 * p.get(i + 1) - 8 * p.get(i - 1) + p.get(i - 2)) / 12;
            } else {
                vi = (p.get(i - 2) - 4 * p.get(i - 1) + 3 * p.get(i)) / 2;
            }
            v.add(vi);
        }
        return v;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public ArrayList<Double> get_v_signal() {
        return v_signal;
    }

    /**
     * Changes the scale used by computeRate, and through it computeGrade. The new value applies to
     * the next call.
     */
    public void setCalibration(Double cal) {
        calibration = cal;
    }

    /**
     * Runs the whole per-beat pipeline and overwrites every derived list. referenceData must hold
     * at least as many entries as pwData, because pwData's size bounds the copy. Exceptions from
     * short inputs or missing beats propagate; when the method returns, the result is true.
     */
    public boolean analyze(ArrayList<Float> pwData, ArrayList<Float> referenceData) {
        Integer zero = 0;
        // Samples are appended to p_signal and v_signal. Nothing in this method clears those two
        // lists.
        for (int i = 0; i < pwData.size(); i++) {
            p_signal.add(Double.valueOf(referenceData.get(i)));
            v_signal.add(Double.valueOf(pwData.get(i)));
        }

        // Resets the lists that the beat detection appends to, so results from an earlier call are
        // not mixed in.
        p_signal_estimated_Max = new ArrayList<>();
        v_signal_estimated_Max = new ArrayList<>();
        p_signal_estimated_Min = new ArrayList<>();
        v_signal_estimated_Min = new ArrayList<>();
        p_signal_interpolated = new ArrayList<>();
        v_signal_interpolated = new ArrayList<>();
        p_signal_peak_indices_Max = new ArrayList<>();
        p_signal_peak_indices_Min = new ArrayList<>();
        isFirstMax = true;
        isFirstMin = true;

        // five-point moving average
        for (int i = 0; i < p_signal.size(); i++) {
            Double new_p_signal_interpolated = 0.0;
            Double new_v_signal_interpolated = 0.0;
            // The two samples at each end lack a full five-sample window, so they are copied
            // unchanged. This keeps the smoothed lists index-aligned with the raw ones.
            if (i >= 2 && i < p_signal.size()-2) {
                Double p_sum = 0.0;
                Double v_sum = 0.0;
                for (int j = -2; j <= 2; j++) {
                    p_sum += p_signal.get(i + j);
                    v_sum += v_signal.get(i + j);
                }
                new_p_signal_interpolated = p_sum / 5;
                new_v_signal_interpolated = v_sum / 5;
            } else {
                new_p_signal_interpolated = p_signal.get(i);
                new_v_signal_interpolated = v_signal.get(i);
            }
            p_signal_interpolated.add(new_p_signal_interpolated);
            v_signal_interpolated.add(new_v_signal_interpolated);

        }

        // Beat markers are looked for in the first difference, so a marker falls on the steepest
        // rise of a beat, not on its top.
        p_signal_derivative1 = p_derivative1(p_signal_interpolated);
        v_signal_derivative1 = p_derivative1(v_signal_interpolated);
        // Only indices with 20 samples on each side are tested. Inputs of 41 samples or fewer
        // therefore yield no markers.
        for (int i = 20; i < p_signal_derivative1.size()-20; i++) {
            int ii = 0;
            boolean is_peak = true;
            // The window runs from i-20 to i+19, 40 samples. A value counts as a marker when
            // nothing in the window is strictly larger, so equal values on a plateau can all
            // become markers.
            for (ii = i-20; ii < i+20; ii++) {
                if (p_signal_derivative1.get(i) < p_signal_derivative1.get(ii)) {
                    is_peak = false;
                }
            }
            if (is_peak) {
                p_signal_peak_indices_Max.add(i);
                if (isFirstMax) {
                    // The marker index is at least 20, so this loop always runs and clears the
                    // flag. Samples before the first marker get a flat baseline at that marker's
                    // smoothed value.
                    for (int j = 0; j < p_signal_peak_indices_Max.get(0); j ++) {
                        p_signal_estimated_Max.add(p_signal_interpolated.get(p_signal_peak_indices_Max.get(0)));
                        v_signal_estimated_Max.add(p_signal_interpolated.get(j) - p_signal_interpolated.get(p_signal_peak_indices_Max.get(0)));
                        isFirstMax = false;
                    }
                } else {
                    // cubic Bezier baseline between the two latest peaks
                    int current_index = p_signal_peak_indices_Max.get(p_signal_peak_indices_Max.size()-1);
                    // Each new marker adds a segment that covers previous_index up to
                    // current_index-1. After each marker the baseline list's length therefore
                    // equals that marker's index, which keeps entry k aligned with sample k.
                    int previous_index = p_signal_peak_indices_Max.get(p_signal_peak_indices_Max.size()-2);
                    int x_range = current_index - previous_index;
                    y_leftMax[0] = p_signal_interpolated.get(previous_index);
                    // The inner control values sit one sample step along the straight line from
                    // each end, so the curve starts and ends almost flat.
                    y_leftMax[1] = p_signal_interpolated.get(previous_index) + (p_signal_interpolated.get(current_index) - p_signal_interpolated.get(previous_index))/x_range;
                    y_leftMax[2] = p_signal_interpolated.get(current_index) - (p_signal_interpolated.get(current_index) - p_signal_interpolated.get(previous_index)) / x_range;
                    y_leftMax[3] = p_signal_interpolated.get(current_index);

                    Double new_p_signal_estimated_Max = 0.0;
                    for (int j = 0; j < x_range; j++)
                    {
                        // The cubic Bezier form with t = j/x_range, scaled by x_range cubed.
                        // Example with x_range 2, end values 0 and 2 and inner values 1 and 1: at
                        // j=1 the result is (0 + 3*1*1*1 + 3*1*1*1 + 1*2)/8 = 1, the midpoint.
                        new_p_signal_estimated_Max = ( Math.pow((x_range - j),3.0)*y_leftMax[0] + (3 * j * Math.pow((x_range - j),2.0))*y_leftMax[1] + (3 * Math.pow(j,2.0) * (x_range-j))*y_leftMax[2] + Math.pow(j,3.0)*y_leftMax[3])/Math.pow(x_range,3.0);
                        p_signal_estimated_Max.add(new_p_signal_estimated_Max);
                        // Baseline-corrected value: the smoothed sample minus the curve under it.
                        Double new_v_signal_estimated_Max = p_signal_interpolated.get(previous_index + j) - new_p_signal_estimated_Max;
                        v_signal_estimated_Max.add(new_v_signal_estimated_Max);
                    }
                }
            }
            is_peak = true;
            for (ii = i-20; ii < i+20; ii++) {
                if (v_signal_derivative1.get(i) < v_signal_derivative1.get(ii)) {
                    is_peak = false;
                }
            }
            // The same marker-and-baseline steps as above, applied to the pwData trace. The
            // results go into the lists whose names end in Min.
            if (is_peak) {
                p_signal_peak_indices_Min.add(i);
                if (isFirstMin) {
                    for (int j = 0; j < p_signal_peak_indices_Min.get(0); j ++) {
                        p_signal_estimated_Min.add(v_signal_interpolated.get(p_signal_peak_indices_Min.get(0)));
                        v_signal_estimated_Min.add(v_signal_interpolated.get(j) - v_signal_interpolated.get(p_signal_peak_indices_Min.get(0)));
                        isFirstMin = false;
                    }
                } else {
                    // cubic Bezier baseline between the two latest peaks
                    int current_index = p_signal_peak_indices_Min.get(p_signal_peak_indices_Min.size()-1);
                    // Builds a cubic Bezier segment between the two latest pwData markers, the
                    // same way as for the reference trace.
                    int previous_index = p_signal_peak_indices_Min.get(p_signal_peak_indices_Min.size()-2);
                    int x_range = current_index - previous_index;
                    y_rightMin[0] = v_signal_interpolated.get(previous_index);
                    y_rightMin[1] = v_signal_interpolated.get(previous_index) + (v_signal_interpolated.get(current_index) - v_signal_interpolated.get(previous_index))/x_range;
                    y_rightMin[2] = v_signal_interpolated.get(current_index) - (v_signal_interpolated.get(current_index) - v_signal_interpolated.get(previous_index)) / x_range;
                    y_rightMin[3] = v_signal_interpolated.get(current_index);

                    Double new_p_signal_estimated_Min = 0.0;
                    for (int j = 0; j < x_range; j++)
                    {
                        new_p_signal_estimated_Min = ( Math.pow((x_range - j),3.0)*y_rightMin[0] + (3 * j * Math.pow((x_range - j),2.0))*y_rightMin[1] + (3 * Math.pow(j,2.0) * (x_range-j))*y_rightMin[2] + Math.pow(j,3.0)*y_rightMin[3])/Math.pow(x_range,3.0);
                        p_signal_estimated_Min.add(new_p_signal_estimated_Min);
                        Double new_v_signal_estimated_Min = v_signal_interpolated.get(previous_index + j) - new_p_signal_estimated_Min;
                        v_signal_estimated_Min.add(new_v_signal_estimated_Min);
                    }
                }
            }
        }

        // keep only peaks of both signals that lie within 5 samples of each other
        p_signal_peak_indices = new ArrayList<>();
        v_signal_peak_indices = new ArrayList<>();
        // Both names point at the marker lists themselves. Removals below therefore also shrink
        // p_signal_peak_indices_Max and p_signal_peak_indices_Min, and the two new lists created
        // just above are dropped.
        p_signal_peak_indices = p_signal_peak_indices_Max;
        v_signal_peak_indices = p_signal_peak_indices_Min;
        // Walks both marker lists in step. Both must be non-empty on entry, otherwise the first
        // get throws. At the end both lists have the same length and pair i lies within 5 samples.
        // Example: reference 100,300 and pwData 30,98,302. First 30 is removed, then 100 pairs
        // with 98 and 300 with 302.
        for (int i = 0, j = 0; ; ) {
            int p_index = p_signal_peak_indices.get(i);
            int v_index = v_signal_peak_indices.get(j);
            int diff = p_index - v_index;
            if (Math.abs(diff) <= 5) {
                i ++;
                j ++;
            } else if (Math.abs(diff) > 5) {
                if (p_index > v_index) {
                    v_signal_peak_indices.remove(j);
                } else if (p_index < v_index) {
                    p_signal_peak_indices.remove(i);
                }
            }
            // When one list runs out, the unmatched tail of the other has no partners and is cut
            // off. This keeps the lengths equal.
            if ((i >= p_signal_peak_indices.size()) && (j < v_signal_peak_indices.size())) {
                for (int n = v_signal_peak_indices.size()-1; n >= j; n --) {
                    v_signal_peak_indices.remove(n);
                }
                break;
            } else if ((j >= v_signal_peak_indices.size()) && (i < p_signal_peak_indices.size())) {
                for (int n = p_signal_peak_indices.size()-1; n >= i; n --) {
                    p_signal_peak_indices.remove(n);
                }
                break;
            }
            if ((i >= p_signal_peak_indices.size()) && (j >= v_signal_peak_indices.size()))
                break;
        }
        p_signal_derivative2 = new ArrayList<>();
        v_signal_derivative2 = new ArrayList<>();
        v_signal_derivative3 = new ArrayList<>();
        // Differences of the baseline-corrected traces, taken after pairing. Because the corrected
        // lists end at the last marker, the differences end there as well.
        p_signal_derivative2 = p_derivative1(v_signal_estimated_Max);
        v_signal_derivative2 = p_derivative1(v_signal_estimated_Min);
        v_signal_derivative3 = p_derivative1(v_signal_derivative2);

        p_signal_valley_indices = new ArrayList<>();
        p_signal_crest_indices = new ArrayList<>();
        p_signal_peak_indices2 = new ArrayList<>();
        // Skips the last paired beat, because that beat has no following baseline segment.
        for (int i = 0; i < p_signal_peak_indices.size()-1; i++) {
            int peak_index = p_signal_peak_indices.get(i);
            p_signal_crest_indices.add(zero);
            // The crest is the highest corrected sample 1 to 15 samples after the marker, and it
            // must be strictly above the marker's own value. Otherwise the index stays 0.
            Double crest_value = v_signal_estimated_Max.get(peak_index);
            for (int j = 1; j <= 15; j ++) {
                if (v_signal_estimated_Max.get(peak_index + j) > crest_value) {
                    crest_value = v_signal_estimated_Max.get(peak_index + j);
                    p_signal_crest_indices.set(p_signal_crest_indices.size() - 1, peak_index + j);
                }
            }
            // The valley is the nearest sample, 1 to 15 before the marker, where the difference
            // changes sign between it and the sample before it. If no sign change is found, the
            // index stays 0.
            p_signal_valley_indices.add(zero);
            for (int j = 1; j <= 15; j ++) {
                if (p_signal_derivative2.get(peak_index - j)*p_signal_derivative2.get(peak_index - j - 1) < 0) {
                    p_signal_valley_indices.set(p_signal_valley_indices.size() - 1, peak_index - j);
                    break;
                }
            }
        }

        v_signal_valley_indices = new ArrayList<>();
        v_signal_crest_indices = new ArrayList<>();
        v_signal_peak_indices2 = new ArrayList<>();
        for (int i = 0; i < v_signal_peak_indices.size()-1; i++) {
            int peak_index = v_signal_peak_indices.get(i);
            v_signal_crest_indices.add(zero);
            Double crest_value = v_signal_estimated_Min.get(peak_index);
            for (int j = 1; j <= 15; j ++) {
                if (v_signal_estimated_Min.get(peak_index + j) > crest_value) {
                    crest_value = v_signal_estimated_Min.get(peak_index + j);
                    v_signal_crest_indices.set(v_signal_crest_indices.size() - 1, peak_index + j);
                }
            }
            v_signal_valley_indices.add(zero);
            for (int j = 1; j <= 15; j ++) {
                if (v_signal_derivative2.get(peak_index - j)*v_signal_derivative2.get(peak_index - j - 1) < 0) {
                    v_signal_valley_indices.set(v_signal_valley_indices.size() - 1, peak_index - j);
                    break;
                }
            }
        }

        // first local maximum of the derivative after the crest, moved to its next zero crossing if positive
        for (int i = 0; i < p_signal_peak_indices.size()-1; i ++) {
            int reflection_index = 0;
            // Only beats whose marker, crest and valley are all non-zero get a turning point. The
            // others get 0.
            if (p_signal_peak_indices.get(i) * p_signal_crest_indices.get(i) * p_signal_valley_indices.get(i) != 0) {
                // The search runs from 3 samples after the crest to 10 samples before the next
                // marker, and stops at the first match.
                int end = p_signal_peak_indices.get(i + 1) - 10;
                for (int j = p_signal_crest_indices.get(i) + 3; j <= end; j ++) {
                    // A match is either a positive local maximum against the direct neighbours, or
                    // a local maximum against two neighbours on each side.
                    if (
                        (
                            (p_signal_derivative2.get(j) > p_signal_derivative2.get(j-1)) &&
                            (p_signal_derivative2.get(j) > p_signal_derivative2.get(j+1)) &&
                            (p_signal_derivative2.get(j) > 0)
                        ) || (
                            (p_signal_derivative2.get(j) > p_signal_derivative2.get(j-1)) &&
                            (p_signal_derivative2.get(j) > p_signal_derivative2.get(j-2)) &&
                            (p_signal_derivative2.get(j) > p_signal_derivative2.get(j+1)) &&
                            (p_signal_derivative2.get(j) > p_signal_derivative2.get(j+2))
                        )
                    ) {
                        // If the maximum is below zero, it is taken as the point. Otherwise the
                        // point is the first sign change within the next 8 steps, and it stays 0
                        // if there is none.
                        if (p_signal_derivative2.get(j) < 0) {
                            reflection_index = j;
                        } else {
                            for (int m = 0; m < 8; m ++) {
                                if (p_signal_derivative2.get(j+m)*p_signal_derivative2.get(j+m+1) < 0) {
                                    reflection_index = j + m;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // One entry per paired beat except the last, in the same order as
            // p_signal_crest_indices.
            p_signal_peak_indices2.add(reflection_index);
        }

        for (int i = 0; i < v_signal_peak_indices.size()-1; i ++) {
            int reflection_index = 0;
            if (v_signal_peak_indices.get(i) * v_signal_crest_indices.get(i) * v_signal_valley_indices.get(i) != 0) {
                int end = v_signal_peak_indices.get(i + 1) - 10;
                for (int j = v_signal_crest_indices.get(i) + 3; j <= end; j ++) {
                    if (
                            (
                                    (v_signal_derivative2.get(j) > v_signal_derivative2.get(j-1)) &&
                                            (v_signal_derivative2.get(j) > v_signal_derivative2.get(j+1)) &&
                                            (v_signal_derivative2.get(j) > 0)
                            ) || (
                                    (v_signal_derivative2.get(j) > v_signal_derivative2.get(j-1)) &&
                                            (v_signal_derivative2.get(j) > v_signal_derivative2.get(j-2)) &&
                                            (v_signal_derivative2.get(j) > v_signal_derivative2.get(j+1)) &&
                                            (v_signal_derivative2.get(j) > v_signal_derivative2.get(j+2))
                            )
                    ) {
                        if (v_signal_derivative2.get(j) < 0) {
                            reflection_index = j;
                        } else {
                            for (int m = 0; m < 8; m ++) {
                                if (v_signal_derivative2.get(j+m)*v_signal_derivative2.get(j+m+1) < 0) {
                                    reflection_index = j + m;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            v_signal_peak_indices2.add(reflection_index);
        }

        p_peak_values = new ArrayList<>();
        p_valley_values = new ArrayList<>();
        p_p_values = new ArrayList<>();
        p_z_values = new ArrayList<>();
        // Per-beat features of the pwData trace, computed for the same beats as the crest and
        // valley lists.
        for (int i = 0; i < v_signal_peak_indices.size()-1; i ++) {
            p_peak_values.add(v_signal_derivative2.get(v_signal_peak_indices.get(i)));
            // Finds the lowest difference between this marker and the next one, starting from the
            // marker's own value.
            Double new_p_valley_values = v_signal_derivative2.get(v_signal_peak_indices.get(i));
            int valley_index = 0;
            for (int j = v_signal_peak_indices.get(i) + 1; j < v_signal_peak_indices.get(i + 1); j++) {
                if (v_signal_derivative2.get(j) < new_p_valley_values) {
                    new_p_valley_values = v_signal_derivative2.get(j);
                    valley_index = j;
                }
            }
            p_valley_values.add(Math.abs(v_signal_derivative2.get(valley_index)));
            int max_index;
            // p_p is the largest third-level difference from the valley up to the marker. Without
            // a crest and a valley it is 0.
            if ((v_signal_crest_indices.get(i) != 0) && (v_signal_valley_indices.get(i) != 0)) {
                Double new_p_p_values = v_signal_derivative3.get(v_signal_peak_indices.get(i));
                max_index = 0;
                for (int j = v_signal_valley_indices.get(i); j < v_signal_peak_indices.get(i); j++) {
                    if (v_signal_derivative3.get(j) > new_p_p_values) {
                        new_p_p_values = v_signal_derivative3.get(j);
                        max_index = j;
                    }
                }
                p_p_values.add(v_signal_derivative3.get(max_index));
            } else {
                p_p_values.add(0.0);
                max_index = 0;
            }
            // p_z is the size of the lowest third-level difference from the marker up to the
            // crest, again 0 without a crest and a valley.
            if ((v_signal_crest_indices.get(i) != 0) && (v_signal_valley_indices.get(i) != 0)) {
                Double new_p_z_values = v_signal_derivative3.get(v_signal_peak_indices.get(i));
                for (int j = v_signal_peak_indices.get(i); j < v_signal_crest_indices.get(i); j++) {
                    if (v_signal_derivative3.get(j) < new_p_z_values) {
                        new_p_z_values = v_signal_derivative3.get(j);
                    }
                }
                p_z_values.add(Math.abs(new_p_z_values));
            } else {
                p_z_values.add(0.0);
            }
        }

        h_values = new ArrayList<>();
        w_values = new ArrayList<>();
        for (int i = 0; i < v_signal_peak_indices.size()-1; i++) {
            if ((v_signal_crest_indices.get(i) != 0) && (v_signal_valley_indices.get(i) != 0)) {
                h_values.add(v_signal_estimated_Min.get(v_signal_crest_indices.get(i)) - v_signal_estimated_Min.get(v_signal_valley_indices.get(i)));
                // Example: valley 95, crest 110, markers 100 and 180 give w = 15/80 = 0.1875.
                w_values.add((double)(v_signal_crest_indices.get(i) - v_signal_valley_indices.get(i)) / (v_signal_peak_indices.get(i + 1) - v_signal_peak_indices.get(i)));
            } else {
                h_values.add(0.0);
                w_values.add(0.0);
            }
        }

        // The return value does not depend on the data; failures surface as exceptions.
        return true;
    }

    /**
     * The Bezier baseline drawn through the pwData markers, not a corrected trace.
     */
    public ArrayList<Double> get_p_signal_estimated_Min() {
        return p_signal_estimated_Min;
    }

    public ArrayList<Integer> get_v_signal_valley_indices() {
        return v_signal_valley_indices;
    }

    public ArrayList<Integer> get_v_signal_crest_indices() {
        return v_signal_crest_indices;
    }

    /**
     * Turning-point indices of the pwData beats, aligned with get_v_signal_crest_indices; 0 marks
     * a beat without one.
     */
    public ArrayList<Integer> get_v_signal_peak_indices2() {
        return v_signal_peak_indices2;
    }


    /**
     * Finds the upper-median crest-to-turning-point gap in samples and returns calibration divided
     * by that gap times dt_us. Example: a median of 20 samples gives 1.76/(20*0.01) = 8.8.
     */
    public Double computeRate()
    {
        Double rate = 0.0;
        ArrayList <Integer> reflected_positions = new ArrayList<>();
        if ((v_signal_peak_indices2 == null) || (v_signal_crest_indices == null))
            return rate;
        // Uses only beats that have both a turning point and a crest. Each gap is at least 3,
        // because the turning-point search starts 3 samples after the crest.
        for (int i = 0; i < v_signal_peak_indices2.size(); i ++) {
            if (v_signal_peak_indices2.get(i) != 0 && v_signal_crest_indices.get(i) != 0) {
                reflected_positions.add(v_signal_peak_indices2.get(i) - v_signal_crest_indices.get(i));
            }
        }
        // Sorting and taking index size/2 picks the upper median. With no qualifying beat the list
        // is empty, and get throws IndexOutOfBoundsException.
        Collections.sort(reflected_positions);
        rate = calibration / (reflected_positions.get(reflected_positions.size() / 2) * dt_us);
        return rate;
    }

    /**
     * Where the turning point sits between valley and crest height, as a percent, reduced to the
     * upper median over qualifying beats. With no qualifying beat, get throws.
     */
    public Double computeMedianPercent() {
        if ((v_signal_peak_indices2 == null) || (v_signal_crest_indices == null) ||
            (v_signal_valley_indices == null) || (v_signal_estimated_Min == null))
            return 0.0;
        ArrayList <Double> medianPercents = new ArrayList<>();
        for (int i = 0; i < v_signal_peak_indices2.size(); i ++) {
            if (v_signal_peak_indices2.get(i) != 0 && v_signal_crest_indices.get(i) != 0 &&
                    v_signal_valley_indices.get(i) != 0) {
                // Example: valley value 0, crest value 10 and turning-point value 6 give 60.0.
                Double medianPercent = (v_signal_estimated_Min.get(v_signal_peak_indices2.get(i)) - v_signal_estimated_Min.get(v_signal_valley_indices.get(i))) /
                        (v_signal_estimated_Min.get(v_signal_crest_indices.get(i)) - v_signal_estimated_Min.get(v_signal_valley_indices.get(i))) * 100.0;
                medianPercents.add(medianPercent);
            }
        }
        Collections.sort(medianPercents);
        return medianPercents.get(medianPercents.size() / 2);
    }

    /**
     * Maps the rate to a whole-number grade.
     */
    public int computeGrade()
    {
        Double rate = 0.0;
        // The int cast truncates toward zero, so a rate of 15 gives (5-3.5)/1.5 = 1, which becomes
        // 2. Every rate strictly between 6 and 15 gives 1, a band twice as wide as the others.
        return ((int)(((computeRate() / 3.0) - 3.5) / 1.5) + 1);
    }

    /**
     * Compares the crest-to-valley height of each trace, each divided by that trace's smoothed
     * value at its beat marker. The ratio is subtracted, scaled by 25, from 113, and the upper
     * median is returned. Example: equal relative heights give 113 - 25 = 88.
     */
    public int computeMedianIndex() {
        if ((v_signal_peak_indices2 == null) || (v_signal_crest_indices == null) ||
                (v_signal_valley_indices == null) || (v_signal_estimated_Min == null))
            return 0;
        ArrayList <Integer> medianIndexs = new ArrayList<>();
        for (int i = 0; i < v_signal_peak_indices2.size(); i ++) {
            // Works only because pairing gave both traces the same beat count, so entry i of the p
            // and v lists describes the same beat. The loop also needs a crest and a valley on
            // both traces.
            if (p_signal_crest_indices.get(i) != 0 && p_signal_valley_indices.get(i) != 0 &&
                    v_signal_crest_indices.get(i) != 0 && v_signal_valley_indices.get(i) != 0) {
                int medianIndex = (int)(113.0 - (v_signal_estimated_Max.get(p_signal_crest_indices.get(i)) - v_signal_estimated_Max.get(p_signal_valley_indices.get(i))) / p_signal_interpolated.get(p_signal_peak_indices.get(i)) /
                        ((v_signal_estimated_Min.get(v_signal_crest_indices.get(i)) - v_signal_estimated_Min.get(v_signal_valley_indices.get(i))) / v_signal_interpolated.get(v_signal_peak_indices.get(i))) * 25.0
                );
                medianIndexs.add(medianIndex);
            }
        }
        Collections.sort(medianIndexs);
        return medianIndexs.get(medianIndexs.size() / 2);
    }

    /**
     * For each beat with non-zero height, forms peak difference times the square root of p_z times
     * w divided by h. The upper median is then scaled and offset linearly and truncated to int.
     * With no qualifying beat, get throws.
     */
    public int computeMetricI() {
        ArrayList <Double> values = new ArrayList<>();
        for (int i = 0; i < p_peak_values.size(); i ++) {
            if (h_values.get(i) != 0.0) {
                values.add(p_peak_values.get(i) * Math.sqrt(p_z_values.get(i)) *
                        w_values.get(i) / h_values.get(i));
            }
        }
        Collections.sort(values);
        Double medianValue = values.get(values.size() / 2);
        // Each loop entry reads index i from h, z and w, which all share p_peak_values' length.
        return (int)(medianValue * 66314.0 + 81.83899688720703);
    }

    /**
     * Like computeMetricI, but adds the valley value to the peak and p_p to p_z before the square
     * root, then applies its own scale and offset.
     */
    public int computeMetricJ() {
        ArrayList <Double> values = new ArrayList<>();
        for (int i = 0; i < p_peak_values.size(); i ++) {
            if (h_values.get(i) != 0.0) {
                // If p_p plus p_z is negative, the square root gives NaN. Double ordering sorts
                // NaN after every number, so such entries land at the end of the sorted list.
                values.add((p_peak_values.get(i) + p_valley_values.get(i)) * Math.sqrt(p_p_values.get(i) + p_z_values.get(i)) *
                        w_values.get(i) / h_values.get(i));
            }
        }
        Collections.sort(values);
        Double medianValue = values.get(values.size() / 2);
        return (int)(medianValue * 22465.0 + 48.435001373291016);
    }

}
