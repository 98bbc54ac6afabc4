/*
 * Finds peaks in one signal and summarises their amplitudes. The constructor runs the steps in a
 * fixed order, each reading arrays filled by the step before. The steps are a 7-sample moving
 * average, then a slope energy and local-extremum flag per sample, then peak acceptance by energy
 * and spacing, then the mean rise and midpoint of paired peak amplitudes. Getters return the
 * internal lists and arrays themselves.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class QrsDetector {

	/**
	 * Candidates need at least 20% of the largest slope energy.
	 */
	private static final float THRESHOLD_FRACTION = 0.2f;
	private float minPeakGap = 2.0F;
	private int windowSize = 10;
	private float maxEnergy = 0.0F;
	private ArrayList<Float> peakValues = new ArrayList<Float>();
	private ArrayList<Integer> peakIndices = new ArrayList<Integer>();
	private float[] energy;
	private boolean[] peakFlags;
	private float[] signal;
	private float meanInterval;
	private float meanOffset;
	private int length;

	public QrsDetector(float[] signal) {
		peakIndices.clear();
		this.signal = new float[signal.length];
		this.energy = new float[signal.length];
		this.peakFlags = new boolean[signal.length];
		this.meanInterval = 0.0F;
		this.meanOffset = 0.0F;
		this.signal = smooth(signal);
		this.length = signal.length;
		computeSlopeEnergy();
		detectPeaks();
		computeMeanInterval();
	}

	private void computeSlopeEnergy() {
		// Energy at m sums |s[m] - s[m+n]| over 10 samples on each side. The first and last 10
		// samples keep 0 energy and are never flagged.
		for (int m = windowSize; m < length - windowSize; m++) {
			for (int n = -windowSize; n <= windowSize; n++) {
				energy[m] += Math.abs(signal[m] - signal[m + n]);
			}
			if (energy[m] >= maxEnergy) {
				maxEnergy = energy[m];
			}

			// Flags m only if, for each n from 1 to 5, s[m] is strictly above both s[m-n] and
			// s[m+n] or strictly below both.
			for (int n = 1; n <= 5; n++) {
				if ((signal[m] - signal[m - n]) * (signal[m] - signal[m + n]) > 0.0F) {
					peakFlags[m] = true;
				} else {
					peakFlags[m] = false;
					break;
				}
			}
		}
	}

	private void detectPeaks() {
		int hasFirstPeak = 0;
		int gap = 0;
		float lastValue = 0;

		for (int m = windowSize; m < signal.length - windowSize; m++) {
			if (peakFlags[m] == true) {
				// gap counts samples since the last accepted peak. Candidates failing either test
				// are unflagged, so peakFlags ends up marking accepted peaks only.
				if (energy[m] >= maxEnergy * THRESHOLD_FRACTION && gap > minPeakGap) {
					peakFlags[m] = true;
					peakIndices.add(m);
					if (hasFirstPeak != 0) {
						// After a peak no higher than the previous one the required gap becomes 4;
						// after a higher one it becomes 15. A higher peak's value is stored only
						// once the list is non-empty, so peakValues can start later than
						// peakIndices and positions need not match.
						if (lastValue >= signal[m]) {
							minPeakGap = 4.0F;
							peakValues.add(signal[m]);
						} else {
							minPeakGap = 15.0F;
							if (peakValues.size() != 0) {
								peakValues.add(signal[m]);
							}
						}
						lastValue = signal[m];
					} else {
						hasFirstPeak = 1;
						lastValue = signal[m];
					}
					gap = 0;
				} else {
					peakFlags[m] = false;
				}
			}
			gap++;
		}
	}

	private void computeMeanInterval() {
		int m = 0;
		int start = 0;
		int p = 0;

		// Walks peakValues in pairs: a positive rise adds the rise and its midpoint and skips both
		// values, otherwise it moves on by one. Values 1, 3, 2, 5 give means 2.5 and 2.75; with no
		// rising pair both become NaN.
		if (peakValues.size() > 2) {
			while (start + m + 1 < peakValues.size()) {
				float distance = peakValues.get(start + m + 1) - peakValues.get(start + m);
				if (distance > 0.0F) {
					meanInterval += distance;
					meanOffset += distance / 2.0F + peakValues.get(start + m);
					p++;
					m += 2;
				} else {
					m++;
				}
			}
			meanInterval = meanInterval / p;
			meanOffset = meanOffset / p;
		}
	}

	public float getMeanInterval() {
		return meanInterval;
	}

	public float[] smooth(float[] input) {		
		float[] signal = new float[input.length];
		float[] cache = new float[7];
		int pointer = 0;
		boolean buffer_full = false;
		// The first six outputs copy the input; from the seventh on, each output is the mean of
		// the last seven inputs.
		for (int n = 0; n < input.length; n++) {
			cache[pointer++] = input[n];
			if (pointer>=cache.length){
				pointer=0;
				buffer_full = true;
			}
			if (buffer_full) {
				// calculate smoothed signal for all samples being read
				float sum = 0.0f;
				for (int i = 0; i < cache.length; i++)
					sum += cache[i];
				signal[n] = sum / cache.length;
			} else {
				signal[n] = input[n];
			}
		}
		return signal;
	}

	public float getMeanOffset() {
		return meanOffset;
	}

	public ArrayList<Float> getPeakValues() {
		return peakValues;
	}

	public float[] getEnergy() {
		return energy;
	}

	public boolean[] getPeakFlags() {
		return peakFlags;
	}

	public ArrayList<Integer> getPeakIndices() {
		return peakIndices;
	}

	/**
	 * 1 : detected peak, 0 : otherwise
	 */
	public float[] getPeakMask() {
		float[] mask = new float[peakFlags.length];
		for (int i = 0; i < mask.length; i++) {
			if (peakFlags[i] == true) {
				mask[i] = 1.0f;
			} else {
				mask[i] = 0.0f;
			}
		}
		return mask;
	}
}
