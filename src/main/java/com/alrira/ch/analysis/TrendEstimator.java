/*
 * Removes baseline trend from a buffered signal. Each input is appended to samples, and diffs gets
 * the max minus min of each run of step (18) samples. Segment ends are chosen where that spread is
 * smallest. For each segment, a cubic Bézier through the samples at start, start+1, end−1 and end
 * is subtracted, and the residuals are returned. Samples after the last end are kept for the next
 * call. Inputs under 1000 samples return null and are not buffered.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class TrendEstimator {
	private int segmentLength = 181;
	private int step = (segmentLength - 1) / 10;
	private int count = 0;
	private ArrayList<Float> samples = new ArrayList<Float>();
	private ArrayList<Float> diffs = new ArrayList<Float>();
	private ArrayList<Float> residuals = new ArrayList<Float>();
	private int start = 0;
	private int end = 0;
	private float[] coeffs = new float[4];
	private boolean first = true;

	/**
	 * Returns {max, min} over index up to index2, exclusive.
	 */
	private float[] minMax(int index, int index2) {
		float[] result = new float[] {samples.get(index), samples.get(index)};

		for (int i = index; i < index2; i++) {
			if (samples.get(i) > result[0]) result[0] = samples.get(i);
			if (samples.get(i) < result[1]) result[1] = samples.get(i);
		}
		return result;
	}
	
	/**
	 * Index of the smallest spread after index and before index2; ties keep the earliest.
	 */
	private int minIndex(int index, int index2) {
		float d = diffs.get(index + 1);
		int result = 0;

		if (diffs.size() >= index + 1) {
			result = index + 1;

			for (int i = index + 1; i < index2; i++) {
				if (diffs.get(i) < d) {
					d = diffs.get(i);
					result = i;
				}
			}
		}
		return result;
	}

	public float[] removeTrend(float[] input) {
		float[] result = null;

		if (input.length < 1000) return result;
		for (int i = 0; i < input.length; i++)
			samples.add(input[i]);

		count = samples.size() - step + 1;
		residuals = new ArrayList<Float>();

		for (int i = 0; i < count; i++) {
			float[] k = minMax(i, i + step);
			diffs.add(k[0] - k[1]);
		}

		while ((end + segmentLength <= count) || (samples.size() <= segmentLength)) {
			if (first) {
				// The first start lies 9 samples past the flattest point among the first 163
				// spreads.
				start = minIndex(0, segmentLength - step + 1) + step / 2;
				end = minIndex(start, start + segmentLength);
				first = false;
			} else {
				start = end;
				end = minIndex(start, start + segmentLength);
			}

			coeffs[0] = samples.get(start);
			coeffs[1] = samples.get(start + 1);
			coeffs[2] = samples.get(end - 1);
			coeffs[3] = samples.get(end);

			// Bezier curve between the segment ends
			int length = end - start;

			for (int i = 0; i < length; i++) {
				// At i = 0 this reduces to coeffs[0], so each segment's first residual is 0.
				float r = (float)((Math.pow(length - i, 3) * coeffs[0] + 3 * i * Math.pow(length - i, 2) * coeffs[1] + 3 * i * i * (length - i) * coeffs[2] + Math.pow(i, 3) * coeffs[3]) / Math.pow(length, 3));
				// start advances with i, so after the loop it equals end.
				float residual = samples.get(start++) - r;

				residuals.add(residual);
			}

		}

		// Samples from the last end onward are kept, so the next call continues from that
		// boundary.
		float[] tmp = new float[samples.size() - end];

		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = samples.get(end + i);
		}

		samples = null;
		samples = new ArrayList<Float>();
		diffs = null;
		diffs = new ArrayList<Float>();

		for (int i = 0; i < tmp.length; i++)
			samples.add(tmp[i]);

		end = 0;
		start = 0;
		result = new float[residuals.size()];

		for (int i = 0; i < residuals.size(); i++)
			result[i] = residuals.get(i);

		return result;
	}

}
