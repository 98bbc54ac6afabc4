/*
 * Maps a voltage to a bounded threshold and compares peak statistics of two signals.
 */
package com.alrira.ch.analysis;

public class SignalScorer {

	public SignalScorer() {
	}

	public float computeThreshold(float volt) {
		// Computes 113 - 25v clamped to 50..100. For example, v = 1 gives 88, and v = 0.4 gives
		// 103, capped to 100.
		float result = 113 - 25 * volt;
		if (result >= 100) {
			result = 100;
		} else if (result <= 50) {
			result = 50;
		}
		return result;
	}

	public float computeRatio(float[] sample1, float[] sample2) {
		QrsDetector qrs1 = new QrsDetector(sample1);
		QrsDetector qrs2 = new QrsDetector(sample2);

		float ratio1 = qrs1.getMeanInterval()
				/ qrs1.getMeanOffset();
		float ratio2 = qrs2.getMeanInterval()
				/ qrs2.getMeanOffset();
		float ratio = ratio1 / ratio2;

		return ratio;
	}
}
