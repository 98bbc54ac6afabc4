/*
 * Finds peaks in a sampled signal and measures the time between them. The constructor does all the
 * work, in a fixed order. computeThresholds builds a per-sample energy, flags strict local
 * extremes and sets the starting thresholds. detectPeaks scans once with thresholds that adapt as
 * it goes, filling peakIndices and clearing flags it rejects. computeIntervals turns the remaining
 * flags into seconds. The getters return the internal arrays and list directly.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class PeakDetector {

	/**
	 * Samples are taken as 5 ms apart, so the 48-sample limits used below span 240 ms.
	 */
	private static final float SAMPLE_PERIOD_MS = 5.0f;
	private static final int HALF_WINDOW = 4;
	public static final int REFRACTORY_SAMPLES = 48;
	private float posThresholdFloor = 0.25f;
	private float negThresholdFloor = -0.25f;
	private float bandFloor = 0.5f;
	private float peakLevel = 0.5f;
	private float positiveThreshold = 0.25f;
	private float negativeThreshold = -0.25f;
	private int peakCount;
	private float[] energy;
	private boolean[] isPeak;
	private float[] signal;
	private float meanInterval;
	private float tailInterval = 0;
	private ArrayList<Integer> peakIndices = new ArrayList<>();
	private int length;
	private float[] intervals;


	public PeakDetector(float[] signal) {
		peakIndices.clear();
		this.signal = new float[signal.length];
		energy = new float[signal.length];
		isPeak = new boolean[signal.length];
		// Keeps the caller's array by reference rather than copying it.
		this.signal = signal;
		length = signal.length;
		meanInterval = 0;

		computeThresholds();
		detectPeaks();

		// Must follow detectPeaks, because peakCount is only known after the scan.
		intervals = new float[peakCount];
		computeIntervals();
	}

	/**
	 * Computes local energy over a 2*w+1 window, marks local extrema and sets
	 * the initial thresholds.
	 */
	private void computeThresholds() {

		// Energy is the sum of absolute differences to the 4 neighbours on each side. The first
		// and last 4 samples keep an energy of 0.
		for (int i = HALF_WINDOW; i < length - HALF_WINDOW; i++) {

			for (int j = -HALF_WINDOW; j <= HALF_WINDOW; j++) {
				energy[i] += Math.abs(signal[i] - signal[i + j]);
			}
		}
		for (int index = HALF_WINDOW; index < length - HALF_WINDOW; index++) {

			// A sample is flagged only if it is strictly above, or strictly below, all 8
			// neighbours. A tie or a mixed direction clears the flag.
			for (int i = 1; i <= HALF_WINDOW; i++) {
				if ((signal[index] - signal[index - i]) * (signal[index] - signal[index + i]) > 0) {
					isPeak[index] = true;
				} else {
					isPeak[index] = false;
					break;
				}
			}
		}

		float maxEnergy = 0;
		for (int index = 0; index < energy.length; index++) {
			if (energy[index] > maxEnergy) {
				maxEnergy = energy[index];
			}
		}

		// Example: a maximum energy of 3.0 sets both the starting peak level and its floor to 2.0.
		peakLevel =  bandFloor = (2 * maxEnergy) / 3;

		float maxPosVal = 0;
		for (int index = 0; index < signal.length; index++) {
			if (Math.abs(signal[index]) > maxPosVal) {
				maxPosVal = Math.abs(signal[index]);
			}
		}
		// Both thresholds come from the largest absolute value, so they are symmetric. For
		// example, a maximum |x| of 2.0 gives +0.5 and -0.5.
		float maxNegVal = maxPosVal;

		positiveThreshold = posThresholdFloor = 0.25f * (maxPosVal / 1.0f);
		negativeThreshold = negThresholdFloor = -0.25f * (maxNegVal / 1.0f);
	}

	private void detectPeaks () {

		float peakAcceptFraction = 0.22f;

		int positiveCrossingCount = 0;
		int negativeCrossingCount = 0;
		int lastPeakCrossingCount = 0;
		int lastPeakIndex = 0;

		// A threshold jumps to each new extreme at once. After more than 48 samples without a new
		// extreme, it moves back toward its floor by 0.1 per sample. The peak level decays toward
		// its floor the same way, by 0.9921875 per sample.
		for (int i = HALF_WINDOW; i < signal.length - HALF_WINDOW; i++) {
			if (signal[i] > positiveThreshold) {
				positiveThreshold = signal[i];
				positiveCrossingCount = 0;
			} else {
				positiveCrossingCount++;
			}
			if (positiveCrossingCount > REFRACTORY_SAMPLES) {
				positiveThreshold = positiveThreshold - 0.1f;
				if (positiveThreshold <= posThresholdFloor) {
					positiveThreshold = posThresholdFloor;
				}
			}

			if (signal[i] < negativeThreshold) {
				negativeThreshold = signal[i];
				negativeCrossingCount = 0;
			} else {
				negativeCrossingCount++;
			}
			if (negativeCrossingCount > REFRACTORY_SAMPLES) {
				negativeThreshold = negativeThreshold + 0.1f;
				if (negativeThreshold >= negThresholdFloor) {
					negativeThreshold = negThresholdFloor;
				}
			}

			if (energy[i] > peakLevel) {
				peakLevel = energy[i];
				lastPeakCrossingCount = 0;
			} else {
				lastPeakCrossingCount++;
			}
			if (lastPeakCrossingCount > 48) {
				peakLevel = peakLevel - 0.9921875f; // 0.9921875=127/128
				if (peakLevel <= bandFloor) {
					peakLevel = bandFloor;
				}
			}

			if (isPeak[i]) {

				// A flagged extreme is kept if its energy reaches the peak level. It is also kept
				// if its energy exceeds 22% of that level and the sample lies beyond either
				// amplitude threshold.
				if (energy[i] >= peakLevel) {
					isPeak[i] = true;
				} else if (energy[i] > peakLevel * peakAcceptFraction && signal[i] >= positiveThreshold) {
					isPeak[i] = true;
				} else if (energy[i] > peakLevel * peakAcceptFraction && signal[i] <= negativeThreshold) {
					isPeak[i] = true;
				} else {
					isPeak[i] = false;
				}

				if (isPeak[i]) {
					int peakCount = peakIndices.size();
					int currentTime = i;

					// Within 48 samples of the last peak, the new peak replaces it only if it is
					// at least as strong in both energy and magnitude, or has 70% of its energy
					// with twice its magnitude. Otherwise the new peak is dropped. A replacement
					// leaves peakCount unchanged.
					if (((currentTime - lastPeakIndex) < 48) && peakCount != 0) {
						int lastPeakIndex2 = peakIndices.get(peakCount - 1);
						if ((energy[i] >= energy[lastPeakIndex2]) &&
								(Math.abs(signal[i]) >= Math.abs(signal[lastPeakIndex2]))) {
							peakIndices.subList(peakCount - 1, peakCount).clear();
							peakIndices.add(i);
							isPeak[lastPeakIndex2] = false;
						} else if((energy[i] >= 0.7f * energy[lastPeakIndex2]) &&
								(Math.abs(signal[i]) >= 2.0f * Math.abs(signal[lastPeakIndex2]))){
							peakIndices.subList(peakCount - 1, peakCount).clear();
							peakIndices.add(i);
							isPeak[lastPeakIndex2] = false;
						} else {
							isPeak[i] = false;
							continue;
						}

						// A replacing peak resets the matching threshold and the peak level to its
						// own values, which restarts their decay.
						if(signal[i] > 0) {
							positiveThreshold = signal[i];
							positiveCrossingCount = 0;
						} else {
							negativeThreshold = signal[i];
							negativeCrossingCount = 0;
						}
						peakLevel = this.energy[i];

						lastPeakIndex = currentTime;
						lastPeakCrossingCount = 0;

					} else {
						this.peakCount++;
						peakIndices.add(i);
						lastPeakIndex = currentTime;
					}
				}
			}
		}
	}

	private void computeIntervals() {

		if (intervals == null) {
			return;
		}

		int lastPeakIdx = 0;
		int intervalIdx = 0;

		if (peakCount != 0) {
			for (int i = 0; i < isPeak.length; i++) {
				if (isPeak[i]) {
					// The first interval is measured from index 0 rather than from a peak, so the
					// mean below skips it. Example: peaks at 100, 300 and 500 give 0.5, 1.0 and
					// 1.0 s, and a mean of 1.0 s.
					intervals[intervalIdx] = (i - lastPeakIdx) * SAMPLE_PERIOD_MS / 1000;
					intervalIdx++;
					lastPeakIdx = i;
				}
			}
			tailInterval = (isPeak.length - lastPeakIdx) * SAMPLE_PERIOD_MS / 1000;
		}

		for (int i = 1; i < intervals.length; i++) {
			meanInterval += intervals[i];
		}
		// With one peak this is 0/0, which gives NaN. HeartRateMonitor treats NaN, like any value
		// that is not above 0, as no rate.
		meanInterval /= (intervals.length - 1);
	}

	public float[] getEnergy () {
		return energy;
	}

	public boolean[] getPeakFlags () {
		return isPeak;
	}
	public float getMeanInterval () {
		return meanInterval;
	}
	public float[] getIntervals () {
		return intervals;
	}
	public ArrayList<Integer> getPeakIndices () {
		return peakIndices;
	}
	public float getLastInterval () {
		// Throws ArrayIndexOutOfBoundsException when no peak was found.
		return intervals[intervals.length - 1];
	}

	public float getTailInterval () {
		return tailInterval;
	}

}
