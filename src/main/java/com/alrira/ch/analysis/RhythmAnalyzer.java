package com.alrira.ch.analysis;

import java.util.ArrayList;

/**
 * Signal analyzer class responsible for indicating R-wave
 * locations and to classify cardiac rhythm patterns.
 */
public class RhythmAnalyzer {

	/**
	 * Holds the last ROW_COUNT samples of the previous buffer so that beats crossing buffer
	 * boundaries can be assembled.
	 */
	private ArrhythmiaDetector detector;
	private float [] history;
	private float lastLevel;
	private float timeOffset;
	private float [] smoothingWindow;
	private int windowIndex;
	private int filledCount;

	/** Flag indicating a possible arrhythmic event extending over two buffers */
	private boolean pendingBeat;

	/** Number of samples from the pending R-peak to the end of the previous buffer.
	 */
	private int pendingOffset;

	/** Interval value of the pending beat extending over the current and
	 * previous buffers.
	 */
	private float pendingLevel;

	/**
	 * Running mean of the last 12 values in a ring buffer. Until 12 values exist, it averages only
	 * those seen so far.
	 */
	private float smoothValue(float value) {

		float total = 0.0f;
		
		if(windowIndex >= smoothingWindow.length)
			windowIndex = 0;
		smoothingWindow[windowIndex] = value;

		if(filledCount >= smoothingWindow.length) {
			for(int i=0; i < smoothingWindow.length; i++)
				total += smoothingWindow[i];

			total /= smoothingWindow.length;
		}
		else {
			filledCount++;
			for(int i=0; i < filledCount; i++)
				total += smoothingWindow[i];

			total /= filledCount;
		}


		windowIndex++;
		return total;
	}

	private float [] normalizeSignal(float [] peaks) {
		float [] outPeaks = new float[peaks.length];
		float scale;
		float scale1;
		int pSamples = ArrhythmiaDetector.PRE_R_SAMPLES;
		float avg = 0.0f;
		float extremeValue = peaks[pSamples];
		float peakValue = 0.0f;
		for(int i = 0; i<5; i++)
			avg +=peaks[i];

		avg = avg/5.0f;
		if(peaks[pSamples]>=avg) {
			peakValue = peaks[pSamples];
			for (int i = pSamples; i < peaks.length; i++) {
				if (peaks[i] < extremeValue) {
					extremeValue = peaks[i];
				}
			}
			scale = (peakValue!=0)?(2.0f / (peakValue - avg)):1.0f;
			// -2/4 equals -0.5, which matches ArrhythmiaDetector.normalizeSignal except that the
			// unused scale defaults to 1.0 here.
			scale1 = (extremeValue!=0)?(-2.0f/4.0f /(avg - extremeValue)):1.0f;
		}
		else {
			peakValue = peaks[pSamples];
			for (int i = pSamples; i < peaks.length; i++) {
				if (peaks[i] > extremeValue) {
					extremeValue = peaks[i];
				}
			}
			scale = (extremeValue!=0)?(2.0f/4.0f/(extremeValue - avg)):1.0f;
			scale1 = (peakValue!=0)?(-2.0f / (avg - peakValue)):1.0f;
		}

		for(int i=0; i < peaks.length; i++) {
			if(peaks[i]>avg) {
				outPeaks[i] = (peaks[i] - avg) * scale;
			}
			else if(peaks[i]<avg) {
				outPeaks[i] = (avg - peaks[i]) * scale1;
			}
			else
				outPeaks[i] = 0.0f;
		}
		return outPeaks;
	}

	/**
	 * Constructs a signal analyzer object.
	 */
	public RhythmAnalyzer() {
		detector = new ArrhythmiaDetector();
		history = new float[ArrhythmiaDetector.ROW_COUNT];
		timeOffset = lastLevel = 0.0f;
		smoothingWindow = new float[12];
		windowIndex = filledCount = 0;
		pendingBeat = false;
	}

	/**
	 * Analyzes signal samples to locate R-waves and to identify arrhythmias.
	 * @param data Sampled ECG signal points.
	 * @return A list indicating the location of each identified arrhythmic beat (negative for
	 * one whose peak lay in the previous buffer), or an empty list if no arrhythmias were detected.
	 */
	public ArrayList<Integer> detectBeats(float [] data) {

		// where to store arrhythmia locations
		ArrayList<Integer> arrhythmias = new ArrayList<Integer>();

		// indexed in lock-step with data samples to indicate beat locations
		float[] formattedPeaks = new float[data.length];

		final float[] signal = new float[ArrhythmiaDetector.ROW_COUNT];

		// localize QRS-complexes to determine instantaneous BPM
		PeakDetector peakExtractor = new PeakDetector(data);

		float bpm = smoothValue(peakExtractor.getMeanInterval());
		float[] rtBPM = peakExtractor.getIntervals();

		// obtain the raw R-peak indices
		ArrayList<Integer> peakIndices = peakExtractor.getPeakIndices();

		int i;

		// fuse any R-peak that spans the buffer
		if(pendingBeat) {

			/**
			 * Given pendingOffset the previous buffer contributes: pendingOffset + PRE_R_SAMPLES
			 * and the current buffer: ROW_COUNT - (pendingOffset + PRE_R_SAMPLES)
			 */
			int offset = signal.length - (pendingOffset + ArrhythmiaDetector.PRE_R_SAMPLES);
			int index = 0;

			// load sample points from previous buffer
			for(i = offset; i < history.length; ++i )
				signal[index++] = history[i];

			// load in sample points from current buffer
			for(i = 0; i< offset; ++i)
				signal[index++] = data[i];

			// determine if QRS/T is arrhythmic
			if(detector.detectArrhythmia(normalizeSignal(signal), pendingLevel, lastLevel)) {
				// mark affected sample points
				for (i = 0; i < offset; ++i)
					formattedPeaks[i] = 4.0f;
				// the peak lay pendingOffset samples before this buffer's start
				arrhythmias.add(-pendingOffset);
			}
		}

		// This is cleared only after the pending beat has been consumed. The loop below may set it
		// again for the current buffer's tail.
		pendingBeat = false;    // clear


		// identify all arrhythmic cycles and mark for charting
		for (i = 0; i < peakIndices.size(); ++i) {
			int beatIndex = peakIndices.get(i);    //this is the index of the peak in signal samples

			// The window is 13 samples before the peak (PRE_R_SAMPLES) and 37 from it
			// (POST_R_SAMPLES), totalling 50, which equals ROW_COUNT and signal.length.
			if ((beatIndex >= ArrhythmiaDetector.PRE_R_SAMPLES)
					&& (beatIndex + ArrhythmiaDetector.POST_R_SAMPLES <= data.length)) {
				int start = beatIndex - ArrhythmiaDetector.PRE_R_SAMPLES;
				int limit = beatIndex + ArrhythmiaDetector.POST_R_SAMPLES;
				int index = 0;
				for (int j = start; j < limit; ++j)
					signal[index++] = data[j];

				// The first beat's interval also includes the time carried over since the previous
				// buffer's last R-wave.
				float sample = ((i==0)?(rtBPM[i] + timeOffset):rtBPM[i]);

				if (detector.detectArrhythmia(normalizeSignal(signal), sample, bpm)) {
					for (int j = start; j < limit; ++j)
						formattedPeaks[j] = 4.0f;
					arrhythmias.add(beatIndex);
				}
			} else if(beatIndex < ArrhythmiaDetector.PRE_R_SAMPLES) {
				/**
				 * The beat starts within the previous buffer; therefore we must fuse
				 * in those sample points and advance classification for this data buffer.
				 */

				int offset = beatIndex + ArrhythmiaDetector.POST_R_SAMPLES;
				int index = 0;

				// load sample points from previous buffer
				for(int j = offset; j < history.length; ++j )
					signal[index++] = history[j];

				// load in sample points from current buffer
				for(int j = 0; j< offset; ++j)
					signal[index++] = data[j];

				float sample = rtBPM[i] + timeOffset;

				// determine if QRS/T is arrhythmic
				if (detector.detectArrhythmia(normalizeSignal(signal), sample, lastLevel)) {
					// mark affected sample points
					for (int j = 0; j < offset; ++j)
						formattedPeaks[j] = 4.0f;
					arrhythmias.add(beatIndex);
				}
			} else if(beatIndex + ArrhythmiaDetector.POST_R_SAMPLES > data.length) {
				/**
				 * The beat spans two buffers, so we must defer classification until
				 * the next buffer is loaded.
				 */
				pendingBeat = true;
				pendingOffset = data.length - beatIndex;
				pendingLevel = rtBPM[i];
			}
		}

		// The history copy must run after all windows are built, because they read the previous
		// buffer's history. It requires data.length >= ROW_COUNT.
		for(i=0; i<history.length; ++i)
			history[i] = data[(data.length-history.length) + i];

		// fuse the time since the last R-wave
		timeOffset = peakExtractor.getTailInterval();
		lastLevel = bpm;

		for (i = 0; i < peakIndices.size(); ++i) {
			int beatIndex = peakIndices.get(i);    //this is the index of the peak in signal samples
			// Peak markers are written last, so they override the 4.0 arrhythmia marks at the peak
			// positions.
			formattedPeaks[beatIndex] = 2.0f;
		}

		return arrhythmias;
	}

}
