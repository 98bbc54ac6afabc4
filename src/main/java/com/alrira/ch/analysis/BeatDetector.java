/*
 * Finds and screens beats in consecutive blocks of samples. Each call runs PeakDetector on the
 * block. Each peak's window, spanning PRE_R_SAMPLES before the peak to POST_R_SAMPLES after, is
 * normalized and passed to ArrhythmiaDetector with the peak's interval and an average interval.
 * Indices of peaks it flags are returned. The history tail, a deferred end-of-block peak, the tail
 * interval and the moving average carry over between calls, so blocks must be passed in stream
 * order.
 */
package com.alrira.ch.analysis;

import android.content.Context;

import java.util.ArrayList;

import static com.alrira.ch.analysis.ArrhythmiaDetector.POST_R_SAMPLES;
import static com.alrira.ch.analysis.ArrhythmiaDetector.PRE_R_SAMPLES;
import static com.alrira.ch.analysis.ArrhythmiaDetector.ROW_COUNT;

public class BeatDetector {
	/**
	 * Average interval from the previous call, used for deferred peaks and for peaks near the
	 * block start.
	 */
	private float prevAverage = 0f;
	/**
	 * Tail interval of the previous block, added to the first peak's interval.
	 */
	private float offset = 0f;
	private float[] window = new float[12];
	private int windowPos = 0;
	private int windowCount = 0;
	private ArrayList<Integer> beatIndices;
	/**
	 * Set when a peak lies too close to the block end; pendingDelay holds its distance from that
	 * end and pendingValue its interval.
	 */
	private boolean pending = false;
	private int pendingDelay = 0;
	private float pendingValue = 0f;
	private ArrhythmiaDetector classifier = new ArrhythmiaDetector();
	/**
	 * The last ROW_COUNT samples of the previous block.
	 */
	private float[] history = new float[ROW_COUNT];

	public BeatDetector(Context context) {
	}

	/**
	 * Ring buffer of 12 values that averages only the filled slots until it is full; for example,
	 * inputs 10, 20 and 30 give 20.
	 */
	private float movingAverage(float interval) {
		if (windowPos >= window.length)
			windowPos = 0;

		window[windowPos] = interval;

		float sum = 0f;
		int count = 0;

		if (windowCount >= window.length) {
			for (int i = 0; i < window.length; i++)
				sum += window[i];

			count = window.length;
		} else {
			windowCount++;

			for (int i = 0; i < windowCount; i++)
				sum += window[i];

			count = windowCount;
		}

		float average = sum / count;
		windowPos++;

		return average;
	}

	// scales the samples around the mean of the first 5 samples
	private float[] normalize(float[] data) {
		// The sample at PRE_R_SAMPLES maps to 2 (−2 when it is below the baseline), and the
		// opposite extreme after it maps to −0.5 (0.5). For example, baseline 1, peak 3 and
		// minimum −1 map 2 to 1 and −1 to −0.5. The array needs at least 5 samples and more than
		// PRE_R_SAMPLES.
		float[] result = new float[data.length];
		float sum = 0f;

		for (int i = 0; i < 5; i++)
			sum += data[i];

		float average = sum / 5f;
		float min = Float.MAX_VALUE;
		float max = 0f;

		if (data[PRE_R_SAMPLES] >= average) {
			for (int i = PRE_R_SAMPLES; i < data.length; i++) {
				if (data[i] < min)
					min = data[i];
			}

			// A raw peak or extreme of exactly 0 uses a scale of 1 instead.
			max = data[PRE_R_SAMPLES] != 0f ? 2f / (data[PRE_R_SAMPLES] - average) : 1f;
			min = min != 0f ? -0.5f/ (average - min) : 1f;
		} else {
			for (int i = PRE_R_SAMPLES; i < data.length; i++) {
				if (data[i] > max)
					max = data[i];
			}

			max = max != 0f ? 0.5f / (max - average) : 1f;
			min = data[PRE_R_SAMPLES] != 0f ? -2f / (average - data[PRE_R_SAMPLES]) : 1f;
		}

		for (int i = 0; i < data.length; i++) {
			if (data[i] > average)
				result[i] = (data[i] - average) * max;
			else if (data[i] < average)
				result[i] = (average - data[i]) * min;
			else
				result[i] = 0f;
		}

		return result;
	}

	public ArrayList<Integer> detectBeats(float[] window) {
		// A new list is built on every call, so the returned list holds only this block's marked
		// peaks, and the peak deferred from the previous block at a negative index.
		beatIndices = new ArrayList<Integer>();

		float[] beats = new float[window.length];
		float[] newWindow = new float[ROW_COUNT];

		PeakDetector peakDetector = new PeakDetector(window);

		// The moving average advances exactly once per call, using this block's mean interval.
		float avgTR = movingAverage(peakDetector.getMeanInterval());

		float[] intList = peakDetector.getIntervals();
		ArrayList<Integer> peaks = peakDetector.getPeakIndices();

		// a peak too close to the end of the previous block is checked now
		if (pending) {
			// Takes the last PRE_R_SAMPLES + pendingDelay samples of the history and then the
			// start of this block, so the deferred peak sits at PRE_R_SAMPLES.
			int x = 0;

			for (int i = newWindow.length - (PRE_R_SAMPLES + pendingDelay); i < history.length; i++) {
				newWindow[x] = history[i];
				x++;
			}

			for (int i = 0; i < newWindow.length - (PRE_R_SAMPLES + pendingDelay); i++) {
				newWindow[x] = window[i];
				x++;
			}

			newWindow = normalize(newWindow);

			if (classifier.detectArrhythmia(newWindow, pendingValue, prevAverage)) {
				for (int i = 0; i < newWindow.length - (PRE_R_SAMPLES + pendingDelay); i++)
					beats[i] = 4f;
				// the peak lay pendingDelay samples before this block's start
				beatIndices.add(-pendingDelay);
			}
		}

		pending = false;

		for(int i = 0; i < peaks.size(); i++) {
			int index = peaks.get(i).intValue();

			// the classifier window holds 13 samples before the peak and 37 after it
			if (index >= PRE_R_SAMPLES && index + POST_R_SAMPLES < window.length) {
				int r = 0;

				for (int w = index - PRE_R_SAMPLES; w < index + POST_R_SAMPLES; w++) {
					newWindow[r] = window[w];
					r++;
				}

				// The first peak's interval began in the previous block, so that block's tail
				// interval is added.
				float avgRR = i == 0 ? intList[i] + offset : intList[i];
				newWindow = normalize(newWindow);

				if 	(classifier.detectArrhythmia(newWindow, avgRR, avgTR)) {
					for (int w = index - PRE_R_SAMPLES; w < index + POST_R_SAMPLES; w++) {
						beats[w] = 4f;
					}

					beatIndices.add(index);
				}
			} else {
				if (index >= PRE_R_SAMPLES) {
					if((index + POST_R_SAMPLES) > window.length) {
						pending = true;
						// For example, a peak at 990 in a 1000-sample block gives a delay of 10;
						// the next call reports it at index −10.
						pendingDelay = window.length - index;
						pendingValue = intList[i];
					}
					continue;
				}

				// A peak too near the block start takes its leading samples from the previous
				// block's history, and it is compared with prevAverage instead of this block's
				// average.
				int r = 0;

				for (int w = index + POST_R_SAMPLES; w < history.length; w++) {
					newWindow[r] = history[w];
					r++;
				}

				for (int w = 0; w < index + POST_R_SAMPLES; w++) {
					newWindow[r] = window[w];
					r++;
				}

				float avgRR = intList[i] + offset;
				newWindow = normalize(newWindow);

				if (classifier.detectArrhythmia(newWindow, avgRR, prevAverage)) {
					for (int w = 0; w < index + POST_R_SAMPLES; w++) {
						beats[w] = 4f;
					}

					beatIndices.add(index);
				}
			}
		}

		// Requires each block to hold at least ROW_COUNT samples.
		for (int i = 0; i < history.length; i++)
			history[i] = window[window.length - history.length + i];

		offset = peakDetector.getTailInterval();
		prevAverage = avgTR;

		for (int i = 0; i < peaks.size(); i++) {
			int index = peaks.get(i).intValue();

			beats[index] = 2f;
		}

		return beatIndices;
	}

}
