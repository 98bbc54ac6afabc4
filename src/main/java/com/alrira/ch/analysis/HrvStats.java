/*
 * Computes spread measures of a sample series, always leaving out samples[0]: a standard
 * deviation, SD1 from successive differences, and SD2 derived from both. Series of one to three
 * samples give 0.
 */
package com.alrira.ch.analysis;

public class HrvStats {

	private float shortTermSd = 0.0f;
	private float longTermSd = 0.0f;
	private float[] samples = null;

	public HrvStats(float[] originalSamples) {
		super();
		samples = originalSamples;
	}

	/**
	 * Averages samples[1..n-1] over their count n-1. For example, samples 9, 2, 4, 6 give 12 / 3 =
	 * 4.
	 */
	private float mean() {
		if (samples.length <= 3) {
			return 0.0f;
		}
		float result = 0.0f;
		for (int i = 1; i < samples.length; i++) {
			result += samples[i];
		}
		result /= samples.length - 1;
		return result;
	}

	/**
	 * SD1 of the Poincare plot, from the spread of successive sample differences.
	 */
	private void computeShortTermSd() {
		float[] diff = new float[samples.length - 1];
		float result = 0.0f;
		if (samples.length > 3) {
			for (int i = 1; i < samples.length - 1; i++) {
				diff[i] = samples[i] - samples[i + 1];
				diff[0] += diff[i];
			}

			// diff[1..n-2] hold successive differences, and diff[0] holds first their sum and then
			// their mean. The variance divides by n-3, and SD1 is the square root of half of it.
			diff[0] = diff[0] / (diff.length - 1);
			for (int i = 1; i < diff.length; i++) {
				result += Math.pow(diff[i] - diff[0], 2);
			}
			result /= diff.length - 2;
			result /= 2;
			result = (float) Math.sqrt(result);
			shortTermSd = result;
		} else {
			shortTermSd = 0.0f;
		}
	}

	// this function should be called after computing SD1
	private void computeLongTermSd() {
		longTermSd = (float) Math.sqrt(2 * Math.pow(stdDev(), 2) - Math.pow(shortTermSd, 2));
	}

	public float stdDev() {
		if (samples.length <= 3) {
			return 0.0f;
		}
		float result = 0.0f;
		for (int i = 1; i < samples.length; i++) {
			result += Math.pow(samples[i] - mean(), 2);
		}
		result /= samples.length - 2;
		result = (float) Math.sqrt(result);
		return result;
	}

	public float getShortTermSd() {
		computeShortTermSd();
		return shortTermSd;
	}

	/**
	 * Uses the SD1 stored by the last getShortTermSd call, or 0 if there was none.
	 */
	public float getLongTermSd() {
		computeLongTermSd();
		return longTermSd;
	}

}
