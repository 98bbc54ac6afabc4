/*
 * Labels beats NORMAL, PVC or OTHERS from two numbers per beat. The first is how far the beat's RR
 * interval departs from the mean of the previous eight. The second is how many samples of a
 * 64-sample window around its R position land in well-filled cells of a running amplitude
 * histogram. classify computes both arrays, applies the boundary table and returns the arrays.
 * collectPoints and dumpStatistics store labelled pairs and rebuild that table from their means.
 * All state is static and shared by every caller.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PvcClassifier {
	private static final String LOG_TAG = "PVCDetector";
	/**
	 * Each beat window is 64 samples, one histogram row per sample offset, with 32 amplitude bins
	 * per row.
	 */
	protected static final int ROWS = 64;
	protected static final int COLS = 32;
	/**
	 * The window starts 17 samples before the beat's R position.
	 */
	protected static final int PRE_WINDOW = 17;
	protected static final float SCALE = 5.0f;
	// lowerbound, RR interval deviation(%)
	protected static int[][] boundaries = { { 64, -99 }, { 50, -15 }, { 45, -10 }, { 40, 0 } };
	/**
	 * Set by classify and read by applyThresholds, so applyThresholds relies on a prior classify
	 * call.
	 */
	protected static int sampleRate;
	protected static float secondsPerSample;
	protected static int[][] histogram = new int[ROWS][];
	protected static String recordName;
	protected static List<IntPoint> normalPoints = new ArrayList<IntPoint>();
	protected static List<IntPoint> pvcPoints = new ArrayList<IntPoint>();

	public static void reset() {
		normalPoints.clear();
		pvcPoints.clear();
	}

	public static List<int[]> classify(float[] input, List<Beat> beats, int sampleRate, String recordName) {
		PvcClassifier.sampleRate = sampleRate;
		secondsPerSample = 1.0f / sampleRate;
		PvcClassifier.recordName = recordName;
		// Rows are reallocated and zeroed on each call, so no histogram state carries over from an
		// earlier record.
		for (int i = 0; i < ROWS; i++) {
			histogram[i] = new int[COLS];
		}
		float[] ecgData = SignalFilters.highpass(input);
		int[] rrRatios = computeRrRatios(beats);
		int[] pointCounts = computeHistogramCounts(ecgData, beats);

		// applyThresholds writes labels into the given Beat objects; the returned list holds RR
		// deviations first and histogram points second.
		applyThresholds(beats, rrRatios, pointCounts);
		List<int[]> result = new ArrayList<int[]>();
		result.add(rrRatios);
		result.add(pointCounts);
		return result;
	}

	protected static int toBin(float y) {
		// Computes (y + 2.5) * 32 / 5, truncated and clamped to 0..31. For example, y = 0 gives
		// 16, y = 1 gives 22.4 so 22, and y = 3 gives 35, clamped to 31.
		int result = (int) ((y + SCALE / 2) * COLS / SCALE);
		result = Math.min(COLS - 1, Math.max(0, result));
		if (result == 0 || result == COLS - 1) {
			Log.d(LOG_TAG, "reach boundary");
		}
		return result;
	}

	/**
	 * Needs at least 9 beats. Each result is the percent deviation of a beat's RR interval from the
	 * mean of the preceding 8 RR intervals; the first 9 all use the mean of beats 0..7, and a zero
	 * mean divides by zero.
	 */
	protected static int[] computeRrRatios(List<Beat> regions) {

		int[] result = new int[regions.size()];
		int x = 0;

		// x starts as the sum of the first eight RR intervals.
		for (int i = 0; i < 8; i++) {
			x += regions.get(i).getRrInterval();
		}

		for (int i = 0; i < 9; i++) {
			int item = regions.get(i).getRrInterval();
			// Shifting right by 3 divides by 8, and integer division truncates. A mean of 100 with
			// an interval of 120 gives 20; an interval of 85 gives -15.
			int avg = x >> 3;
			result[i] = 100 * (item - avg) / avg;
		}

		for (int i = 9; i < regions.size(); i++) {
			// Adding beat i-1 and dropping beat i-9 keeps x the sum of beats i-8 to i-1.
			x += regions.get(i - 1).getRrInterval();
			x -= regions.get(i - 9).getRrInterval();
			int item = regions.get(i).getRrInterval();
			int avg = x >> 3;
			result[i] = 100 * (item - avg) / avg;
		}

		return result;
	}

	protected static int[] computeHistogramCounts(float[] data, List<Beat> beats) {
		int[] result = new int[beats.size()];
		int counter = 0;
		for (int idx = 0; idx < beats.size(); idx++) {
			// Samples of the window that fall outside the data are skipped, both here and when
			// scoring.
			int start = beats.get(idx).getSignal().getRPos() - PRE_WINDOW;
			// sums
			for (int row = 0; row < ROWS; row++) {
				int pos = start + row;
				if (pos >= 0 && pos < data.length) {
					int idy = toBin(data[pos]);
					// Each sample raises its bin and both neighbours by one, each cell capped at
					// 10, so every shape is widened by one bin.
					histogram[row][idy] = Math.min(histogram[row][idy] + 1, 10);
					if (idy + 1 <= COLS - 1) {
						histogram[row][idy + 1] = Math.min(histogram[row][idy + 1] + 1, 10);
					}
					if (idy - 1 >= 0) {
						histogram[row][idy - 1] = Math.min(histogram[row][idy - 1] + 1, 10);
					}
				}
			}
			// decay
			counter++;
			// On every fifth beat all cells drop by one, so shapes that stop recurring fade.
			if (counter == 5) {
				for (int row = 0; row < ROWS; row++) {
					for (int col = 0; col < COLS; col++) {
						if (histogram[row][col] > 0) {
							histogram[row][col] -= 1;
						}
					}
				}
				counter = 0;
			}
			// dump
			if (idx == 11) {
				for (int col = 0; col < COLS; col++) {
					for (int row = 0; row < ROWS; row++) {
						Log.i(LOG_TAG, Integer.toHexString(histogram[row][col]));
					}
				}
			}
			// The first five beats get a fixed 60 points, which clears the 50 bound of the default
			// table.
			if (idx < 5) {
				result[idx] = 60;
			} else {
				// evaluating
				int points = 0;
				// Counts window samples whose bin now holds more than 3. The beat's own increments
				// are already in, so the score runs from 0 to 64.
				for (int row = 0; row < ROWS; row++) {
					int pos = start + row;
					if (pos >= 0 && pos < data.length) {
						int idy = toBin(data[pos]);
						if (histogram[row][idy] > 3) {
							points++;
						}
					}
				}
				result[idx] = points;
			}
		}
		return result;
	}

	/**
	 * Stores (points, RR deviation) pairs for beats already labelled NORMAL or PVC; other types
	 * are skipped. The lists keep growing across calls until reset.
	 */
	protected static void collectPoints(List<Beat> beats, int[] rrs, int[] pnts) {
		for (int i = 0; i < beats.size(); i++) {
			if (beats.get(i).getType() == Beat.BeatType.NORMAL) {
				normalPoints.add(new IntPoint(pnts[i], rrs[i]));
			} else if (beats.get(i).getType() == Beat.BeatType.PVC) {
				pvcPoints.add(new IntPoint(pnts[i], rrs[i]));
			}
		}
	}

	/**
	 * A beat meeting no row stays UNCLASSIFIED and becomes PVC. NORMAL beats with an RR interval
	 * above 2 s or below 0.3 s of samples become OTHERS.
	 */
	protected static void applyThresholds(List<Beat> beats, int[] rrFractions, int[] pntFractions) {
		for (int i = 0; i < beats.size(); i++) {
			// Iterates every row; the first row whose lower bound is met decides the beat.
			for (int j = 0; j < boundaries.length; j++) {
				// With the default table, 46 points at -12% meets the 45 row and falls below -10,
				// giving PVC. 52 points at -12% meets the 50 row and gives NORMAL.
				if (pntFractions[i] >= boundaries[j][0]) {
					if (rrFractions[i] >= boundaries[j][1]) {
						beats.get(i).setType(Beat.BeatType.NORMAL);
					} else {
						beats.get(i).setType(Beat.BeatType.PVC);
					}
					break;
				}
			}
			// A beat below every lower bound keeps the type it came in with.
			if (beats.get(i).getType() == Beat.BeatType.UNCLASSIFIED) {
				beats.get(i).setType(Beat.BeatType.PVC);
			} else if (beats.get(i).getType() == Beat.BeatType.NORMAL) {
				// At 250 samples per second, NORMAL beats with an RR interval over 500 or under 75
				// samples become OTHERS.
				if (beats.get(i).getRrInterval() > sampleRate * 2) {
					beats.get(i).setType(Beat.BeatType.OTHERS);
				}
				if (beats.get(i).getRrInterval() < sampleRate * 0.3f) {
					beats.get(i).setType(Beat.BeatType.OTHERS);
				}
			}
		}
	}

	/**
	 * Needs both point lists non-empty, because the means divide by their sizes with integer
	 * division.
	 */
	public static void dumpStatistics() {
		Log.i(LOG_TAG, "statistic dump===================");
		for (int i = 0; i < normalPoints.size(); i++) {
			Log.i(LOG_TAG, String.format("(%d %d),", normalPoints.get(i).ratio, normalPoints.get(i).rrDeviation));
		}
		Log.i(LOG_TAG, "\r\npvc==============================");
		for (int i = 0; i < pvcPoints.size(); i++) {
			Log.i(LOG_TAG, String.format("(%d %d),", pvcPoints.get(i).ratio, pvcPoints.get(i).rrDeviation));
		}
		Log.i(LOG_TAG, "\r\nend==============================");
		// compute mean of each statistics
		int sumX = 0;
		int sumY = 0;
		for (int i = 0; i < normalPoints.size(); i++) {
			sumX += normalPoints.get(i).ratio;
			sumY += normalPoints.get(i).rrDeviation;
		}
		IntPoint avgNormal = new IntPoint(sumX / normalPoints.size(), sumY / normalPoints.size());
		sumX = 0;
		sumY = 0;
		for (int i = 0; i < pvcPoints.size(); i++) {
			sumX += pvcPoints.get(i).ratio;
			sumY += pvcPoints.get(i).rrDeviation;
		}
		IntPoint avgPvc = new IntPoint(sumX / pvcPoints.size(), sumY / pvcPoints.size());
		// compute boundaries
		IntPoint midPoint = new IntPoint((avgPvc.ratio + avgNormal.ratio) / 2,
				(avgPvc.rrDeviation + avgNormal.rrDeviation) / 2);
		IntPoint lagVector = new IntPoint(avgPvc.ratio - avgNormal.ratio, avgPvc.rrDeviation - avgNormal.rrDeviation);
		float norm = (float) Math.sqrt(lagVector.ratio * lagVector.ratio + lagVector.rrDeviation * lagVector.rrDeviation);
		// (vx, vy) is the PVC-minus-normal mean difference turned a quarter turn and scaled to
		// unit length. h is the midpoint's projection on it, so the new line holds every (points,
		// deviation) where points*vx + deviation*vy = h.
		float vx = lagVector.rrDeviation / norm;
		float vy = -lagVector.ratio / norm;
		float h = midPoint.ratio * vx + midPoint.rrDeviation * vy;
		// Rows run from the highest lower bound down, so the first match is the closest bound.
		boundaries = new int[ROWS][2];
		for (int x = 0; x < ROWS; x++) {
			boundaries[x][0] = ROWS - 1 - x;
			// Solves that line for the deviation at each lower bound, truncated to int.
			boundaries[x][1] = (int) ((h - boundaries[x][0] * vx) / vy);
		}
	}
}
