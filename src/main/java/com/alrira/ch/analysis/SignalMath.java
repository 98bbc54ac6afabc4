/*
 * Static numeric helpers for signals held as arrays or lists: means, standard deviations, first
 * differences, min-max scaling, extreme values and their indices, list-to-array conversion,
 * slicing, copying, and reordering one array by the sorted order of another. The methods keep no
 * state, and they call one another only for means and extreme indices. Several read index 0 or
 * divide by the length without a guard, so empty input gives NaN or an exception depending on the
 * method.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignalMath {
    public static double mean(List<Double> signal) {
        double sum = 0;
        for (double val: signal) {
            sum += val;
        }
        // An empty list gives 0.0/0 here, which is NaN rather than an exception.
        return sum/signal.size();
    }

    /**
     * isSample divides by n-1 instead of n. For {1,3} the mean is 2 and the squared deviations sum
     * to 2, giving sqrt(2)≈1.414 as a sample and 1 as a population. A one-element sample divides 0
     * by 0 and returns NaN.
     */
    public static double stdDev(List<Double> signal, boolean isSample) {
        double sum = 0;
        double mean = mean(signal);
        for (double val: signal) {
            sum += Math.pow(val - mean, 2);
        }

        if(isSample) {
            sum /= (signal.size() - 1);
        } else {
            sum /= signal.size();
        }

        return Math.sqrt(sum);
    }

	public static double[] diff(double[] signal) {
        // Output is one shorter than the input, so {1,4,9} gives {3,5}; an empty array asks for
        // length -1 and throws.
        double[] result = new double[signal.length-1];
        for (int i = 0; i < signal.length - 1; i++) {
            result[i] = signal[i+1] - signal[i];
        }
        return result;
    }

    /**
     * Shifts the signal so the minimum becomes 0, then divides by the new maximum, mapping {2,4,6}
     * to {0,0.5,1}. A constant signal has maximum 0 after the shift, so every entry becomes 0/0,
     * NaN.
     */
    public static double[] normalize(double[] signal) {
        //finding baseline
        int n = signal.length;
        double[] result = new double[n];
        double baseline = signal[indexOfMin(signal)];

        for (int i = 0; i < signal.length; i++) { //shift the baseline
            result[i] = signal[i] - baseline;
        }

        //find maximum
        double max = result[indexOfMax(result)];
        for (int i = 0; i < n; i++) { //scale by the maximum
            result[i] = result[i] / max;
        }
		return result;
	}

    /**
     * Copies duration consecutive beats starting at start, reading the group's beats list
     * directly; a range past the end throws instead of being clipped.
     */
    public static BeatGroup<Beat> subList(BeatGroup<Beat> list, int start, int duration) {
        List<Beat> result = new ArrayList<>();
        for (int i = 0; i < duration; i++) {
            result.add(list.beats.get(start + i));
        }
        return new BeatGroup<Beat>(result);
    }

    /**
     * Same slice on a plain list, returned as a new ArrayList; a range past the end throws.
     */
    public static List<Beat> subList(List<Beat> list, int start, int duration) {
        List<Beat> result = new ArrayList<>();
        for (int i = 0; i < duration; i++) {
            result.add(list.get(start + i));
        }
        return result;
    }

    /**
     * Walks from the end so each removal only shifts elements already visited, keeping skipFlag
     * aligned with the remaining indices. The condition i > 0 leaves index 0 in place even when it
     * is flagged, and skipFlag must not be longer than beats.
     */
    public static void removeFlagged(List<QrsBeat> beats, boolean[] skipFlag) {
        for (int i = skipFlag.length - 1; i > 0; i--) {
            if (skipFlag[i]) {
                beats.remove(i);
            }
        }
    }

    public static int sign(float v1) {
        // Dividing by the absolute value yields exactly 1 or -1, so -3.2 gives -1; zero is caught
        // first to avoid 0/0.
        return v1 == 0 ? 0 : Math.round(v1 / Math.abs(v1));
    }

    public static float mean(float[] signal) {
        float sum = 0;
        for (float val: signal) {
            sum += val;
        }
        // An empty array gives 0f/0, which is NaN.
        return sum/signal.length;
    }

    public static float mean2(List<Float> signal) {
        float sum = 0;
        for (float val: signal) {
            sum += val;
        }
        return sum/signal.size();
    }

    public static float sum(float[] signal) {
        float sum = 0;
        for (float val: signal) {
            sum += val;
        }
        return sum;
    }

    public static double mean(double[] signal) {
        double sum = 0;
        for (double val: signal) {
            sum += val;
        }
        return sum/signal.length;
    }

    public static double mean(int[] signal) {
        // The sum stays an int, and the cast applies to it before dividing, so {1,2} gives 1.5
        // rather than 1.
        int sum = 0;
        for (int val: signal) {
            sum += val;
        }
        return (double) sum/signal.length;
    }

    public static int max(int[] signal) {
        // Starts from the first element, so an empty array throws.
        int max = signal[0];
        for (int i = 1; i < signal.length; i++)
            if (signal[i] > max) max = signal[i];
        return max;
    }

    public static float max(float[] signal) {
        float max = signal[0];
        for (int i = 1; i < signal.length; i++)
            if (signal[i] > max) max = signal[i];
        return max;
    }

    public static double stdDev(double[] signal, boolean isSample) {
        double sample = 0;
        double mean = mean(signal);
        for (double val: signal) {
            sample += (val - mean)*(val - mean);
        }
        if(isSample) {
            sample /= (signal.length - 1);
        } else {
            sample /= signal.length;
        }
        return Math.sqrt(sample);
    }

    public static double stdDev(int[] signal, boolean isSample) {
        double sample = 0;
        double mean = mean(signal);
        for (int val: signal) {
            sample += (val - mean)*(val - mean);
        }
        if(isSample) {
            sample /= (signal.length - 1);
        } else {
            sample /= signal.length;
        }
        return Math.sqrt(sample);
    }

    /**
     * Same sample/population rule as the double overloads, accumulated in float and narrowed back
     * after the double square root.
     */
    public static float stdDev(float[] signal, boolean isSample) {
        float sample = 0;
        float mean = mean(signal);
        for (float val: signal) {
            sample += (val - mean)*(val - mean);
        }
        if(isSample) {
            sample /= (signal.length - 1);
        } else {
            sample /= signal.length;
        }
        return (float)Math.sqrt(sample);
    }

    public static float[] diff(float[] signal) {
        float[] result = new float[signal.length-1];
        for (int i = 0; i < signal.length - 1; i++) {
            result[i] = signal[i+1] - signal[i];
        }
        return result;
    }

    /**
     * Ties keep the earliest index because only a strictly larger value replaces the current best;
     * {3,7,7} gives 1.
     */
    public static int indexOfMax(double[] signal) {
        int maxIndex=0;
        double max = signal[maxIndex];
        for (int i = 1; i < signal.length; i++) {
            if (signal[i] > max) {
                max = signal[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    public static int indexOfMax(int[] signal) {
        int maxIndex=0;
        int max = signal[maxIndex];
        for (int i = 1; i < signal.length; i++) {
            if (signal[i] > max) {
                max = signal[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    public static int indexOfMax(float[] signal) {
        int maxIndex=0;
        float max = signal[maxIndex];
        for (int i = 1; i < signal.length; i++) {
            if (signal[i] > max) {
                max = signal[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * The earliest minimum wins in the same way; normalize uses this index to pick its baseline.
     */
    public static int indexOfMin(double[] signal) {
        int minIndex=0;
        double min = signal[minIndex];
        for (int i = 1; i < signal.length; i++) {
            if (signal[i] < min) {
                min = signal[i];
                minIndex = i;
            }
        }
        return minIndex;
    }

    public static int indexOfMin(float[] signal) {
        int minIndex=0;
        float min = signal[minIndex];
        for (int i = 1; i < signal.length; i++) {
            if (signal[i] < min) {
                min = signal[i];
                minIndex = i;
            }
        }
        return minIndex;
    }

    /**
     * Unboxing a null element throws NullPointerException.
     */
    public static float[] toFloatArray(List<Float> arr) {
        float[] result = new float[arr.size()];
        int i = 0;
        for(float d : arr) {
            result[i] = d;
            i++;
        }
        return result;
    }

    public static double[] toDoubleArray(List<Double> arr) {
        double[] result = new double[arr.size()];
        int i = 0;
        for(double d : arr) {
            result[i] = d;
            i++;
        }
        return result;
    }

    /**
     * Unlike Arrays.copyOf, this does not pad: a length beyond signal.length throws.
     */
    public static float[] copyOf(float[] signal, int length) {
        float[] result = new float[length];
        for (int i =0; i < length; i++) {
            result[i] = signal[i];
        }
        return result;
    }

	/**
	 * Writes from[offset..offset+length-1] into to[start..start+length-1] in place and returns the
	 * same array. This lets VFDetector refill one window buffer on each step.
	 */
	public static float[] copyRange(float[] from, float[] to, int offset, int start, int length) {
        for (int i = 0; i < length; i++) {
            to[i+start] = from[offset+i];
        }
        return to;
    }

    /**
     * Sorts keys in place, so the caller's array comes back ascending, and returns data permuted
     * to follow that order. Keys {3,1,2} with data {10,20,30} give {20,30,10}, since key 1 was at
     * position 1, key 2 at 2 and key 3 at 0. data must not be longer than keys.
     */
    public static int[] reorderByKey(float[] keys, int[] data) {
        int[] result = new int[data.length];
        List<Float> arr = new ArrayList<>();
        for(float d : keys) {
            arr.add(d);
        }
        Arrays.sort(keys);
        for (int i = 0; i < data.length; i++) {
            // indexOf searches the keys in their original order, and a matched entry is cleared
            // so equal keys map to distinct positions; data is read at that original position.
            int j = arr.indexOf(keys[i]);
            arr.set(j, null);
            result[i] = data[j];
        }
        return result;
    }

    public static int[] copyOf(int[] signal, int length) {
        int[] result = new int[length];
        for (int i =0; i < length; i++) {
            result[i] = signal[i];
        }
        return result;
    }

    /**
     * Integer twin of the float version. Clearing each matched slot with null means a repeated key
     * such as {5,5} maps to positions 0 then 1.
     */
    public static int[] reorderByKey(int[] keys, int[] data) {
        int[] result = new int[data.length];
        List<Integer> arr = new ArrayList<>();
        for(int d : keys) {
            arr.add(d);
        }
        Arrays.sort(keys);
        for (int i = 0; i < data.length; i++) {
            int j = arr.indexOf(keys[i]);
            arr.set(j, null);
            result[i] = data[j];
        }
        return result;
    }

}
