package com.alrira.ch.analysis;

import java.util.ArrayList;

/**
 * Turns 8-channel packets into samples, keeps a 13000-sample circular buffer and derives
 * heart-rate estimates from peak intervals and from the spectrum of a squared-peak envelope.
 */
public class HeartRateMonitor {

	/** Offset added to every decoded channel value. */
	private static final float SAMPLE_OFFSET = -1.6F;

	/** Calibration filter instance created once at construction time. */
	private BandPassFirFilter calibrator = null;

	/** Circular buffer of the most recent samples. */
	private float[] buffer = new float[13000];

	/** Write cursor into {@link #buffer}. */
	private int writeIndex = 0;

	/** True while the first peak segment of a window is being processed. */
	private boolean initialized = true;

	/** Set to true once the buffer has been filled at least once. */
	private boolean bufferWrapped = false;

	/** Set to true once the rolling average window is full. */
	private boolean windowFull = false;

	/** Scratch space for the cubic Bezier control points. */
	private float[] cubicCoefficients = new float[4];

	/** Resampled squared-amplitude envelope from the current window. */
	private ArrayList<Float> envelope = null;

	/** Rolling-average heart rate (bpm). */
	private int averageRate = 0;

	/** Most recent heart-rate estimate (bpm). */
	private int lastRate = 0;

	/** 1-bpm-step smoothed heart rate (bpm). */
	private int smoothedRate = 0;

	/** Current value; never updated, so it stays 0. */
	private float currentValue = 0.0F;

	/** Rolling 2-frame rate window. */
	private int[] rateHistory = new int[2];

	/** Write cursor into {@link #rateHistory}. */
	private int historyIndex = 0;

	// ------------------------------------------------------------------
	// Spectral result fields
	// ------------------------------------------------------------------

	/** Band result from the last analysis window. */
	private float variance = 0;
	/** Band result from the last analysis window. */
	private float mean = 0;
	/** Band result from the last analysis window. */
	private float peak = 0;
	/** Packets decoded since reset; calibration is skipped during warm-up. */
	private int warmupCount = 0;

	// ------------------------------------------------------------------
	// Construction / reset
	// ------------------------------------------------------------------

	public HeartRateMonitor() {
		// Built once so its state carries across packets; decodeChannels feeds it every calibrated
		// sample.
		calibrator = new BandPassFirFilter();
	}

	// ------------------------------------------------------------------
	// Averaging helpers
	// ------------------------------------------------------------------

	/**
	 * Computes the arithmetic mean of all elements except the first.
	 */
	private float averageSkipFirst(ArrayList<Float> samples) {
		// Index 0 is left out of the mean, so an empty or single-element list yields 0 rather than
		// dividing by zero.
		int length = samples.size();
		float sum = 0.0f;
		if (length > 1) {
			for (int i = 1; i < samples.size(); i++) {
				sum += samples.get(i).floatValue();
			}
			sum /= (samples.size() - 1);
		}
		return sum;
	}

	// ------------------------------------------------------------------
	// Utility
	// ------------------------------------------------------------------

	/** Reinterprets a signed {@code byte} as an unsigned int in [0, 255]. */
	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}

	// ------------------------------------------------------------------
	// Core analysis pipeline
	// ------------------------------------------------------------------

	/**
	 * Runs the spectral analysis on one window of samples ordered oldest first.
	 * Populates {@code lastRate}, {@code smoothedRate} and the band results.
	 *
	 * @param yVals          window of samples
	 * @return true if the resampled envelope held more than 128 values
	 */
	private boolean analyzeWindow(float[] yVals) {
		// With 64 frames the bin width is 1/64, so bin i maps to i * 60 / 64 per minute.
		int frames = 64; // frequency resolution is 1 / frames
		ArrayList<Float> averages = new ArrayList<>();
		PeakDetector detector = new PeakDetector(yVals);
		ArrayList<Float> tempBuffer = new ArrayList<>();
		ArrayList<Integer> peaks = detector.getPeakIndices();
		// Marks the first loop pass, which fills the envelope from index 0 up to the first peak
		// using only that peak's height.
		initialized = true;
		// -- Stage 1: cubic Bezier interpolation of the squared peaks, taken every 100 samples --
		envelope = new ArrayList<>();

		for (int i = 0; i < peaks.size(); i++) {
			if (initialized) {
				// Runs peaks.get(0) times; if the first peak sits at index 0 this loop is skipped
				// and the flag stays true, so the next pass repeats this branch.
				for (int j = 0; j < peaks.get(0).intValue(); j++) {
					if (j % 100 == 0) {
						envelope.add(Float.valueOf(
								(float) Math.pow(yVals[peaks.get(0).intValue()], 2)));
					}
					initialized = false;
				}
			} else {
				int currentIndex = peaks.get(i).intValue();
				int previousIndex = peaks.get(i - 1).intValue();
				int localLength = currentIndex - previousIndex;

				// Control points of a cubic Bezier between the squared heights of two neighbouring
				// peaks; the inner points move one step along the straight-line slope.
				cubicCoefficients[0] = (float) Math.pow(yVals[previousIndex], 2);
				cubicCoefficients[1] = (float) Math.pow(yVals[previousIndex], 2)
						+ ((float) Math.pow(yVals[currentIndex], 2) - (float) Math.pow(yVals[previousIndex], 2)) / localLength;
				cubicCoefficients[2] = (float) Math.pow(yVals[currentIndex], 2)
						- ((float) Math.pow(yVals[currentIndex], 2) - (float) Math.pow(yVals[previousIndex], 2)) / localLength;
				cubicCoefficients[3] = (float) Math.pow(yVals[currentIndex], 2);

				for (int j = 0; j < localLength; j++) {
					// Keeps only absolute indices that are multiples of 100, so the envelope is a
					// 1-in-100 resampling of the whole window.
					if ((j + previousIndex) % 100 == 0) {
						float resampledValue;
						// Bernstein form divided by localLength cubed; j runs 0 to localLength-1,
						// so the end value at the current peak is left out.
						resampledValue = (float) ((Math.pow((localLength - j), 3) * cubicCoefficients[0]
								+ j * 3 * Math.pow((localLength - j), 2) * cubicCoefficients[1]
								+ Math.pow(j, 2) * 3 * (localLength - j) * cubicCoefficients[2]
								+ Math.pow(j, 3) * cubicCoefficients[3]) / Math.pow(localLength, 3));
						envelope.add(Float.valueOf(resampledValue));
					}
				}
			}
		}

		// Subtracting the mean centres the envelope so the DC bin holds no baseline level.
		float baseline = averageSkipFirst(envelope);
		for (int i = 0; i < envelope.size(); i++) {
			envelope.set(i, envelope.get(i) - baseline);
		}
		int size = envelope.size();
		float[] envelopeValues = new float[size];

		for (int i = 0; i < envelope.size(); i++) {
			envelopeValues[i] = envelope.get(i).floatValue();
		}

		// Needs 129 values because the FFT input starts at index 1 and skips the first value.
		if (size > 128) {
			// -- Stage 2: FFT of the 128 values following the first one --
			Complex[] magVals = new Complex[128];
			for (int i = 0; i < 128; i++) {
				magVals[i] = new Complex(envelopeValues[i + 1], 0);
			}

			Complex[] transformValues = FourierTransforms.fft(magVals);

			for (int i = 0; i < transformValues.length / 2; i++) {
				// Magnitude of each bin; only the first 64 bins are kept, as the rest mirror them
				// for real input.
				averages.add((float) Math.sqrt(Math.pow(Math.abs(transformValues[i].getReal()), 2)
						+ Math.pow(Math.abs(transformValues[i].getImaginary()), 2)));
			}

			// -- Stage 3: pick the spectral peak between the band limits --
			float freqResolution = 1.0f / frames;
			// (int)(0.1 * 64) + 1 = 7 and (int)(0.5 * 64) + 1 = 33, so bins 7 to 32 are searched.
			int lowerFreqBandValue = (int) (0.1f / freqResolution) + 1;  // 0.1 lower limit
			int upperFreqBandValue = (int) (0.5f / freqResolution) + 1;  // 0.5 upper limit
			float maxVal = 0.0f;
			float peakFreq = 0.0f;

			if (averages.size() >= upperFreqBandValue) {
				for (int i = lowerFreqBandValue; i < upperFreqBandValue; i++) {
					if (averages.get(i).floatValue() > maxVal) {
						maxVal = averages.get(i).floatValue();
						// For example bin 16 gives 16 / 64 * 60 = 15 per minute.
						peakFreq = i * freqResolution * 60;
					}
				}
			}

			lastRate = (int) peakFreq;

			// The first nonzero estimate seeds the smoothed value, which then moves at most 1
			// toward each later estimate.
			if (smoothedRate == 0) {
				smoothedRate = lastRate;
			}
			if (lastRate != 0) {
				if (lastRate > smoothedRate) {
					smoothedRate++;
				} else if (lastRate < smoothedRate) {
					smoothedRate--;
				}
			}

			BandPowerCalculator bandPower = new BandPowerCalculator(averages);
			this.mean = bandPower.midBandPower();
			this.variance = bandPower.lowBandPower();
			this.peak = bandPower.totalPower();
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------
	// Public getters
	// ------------------------------------------------------------------

	/**
	 * Returns the rolling average heart rate (bpm).
	 */
	public int getAverageRate() {
		return averageRate;
	}

	/**
	 * Updates the rolling rate from the peak intervals of {@code ysVals} and
	 * appends the samples to the circular buffer.
	 *
	 * <p>Once the buffer has wrapped, every call runs
	 * {@link #analyzeWindow(float[])} on the buffer contents, oldest first.
	 *
	 * @param ysVals samples of one packet burst
	 * @return true if the call ran a spectral analysis that produced a result
	 */
	public boolean pushSamples(float[] ysVals) {
		// A nonpositive mean interval, from too few peaks, clears the history and all rates.
		PeakDetector temp = new PeakDetector(ysVals);
		float tempAverage = temp.getMeanInterval();

		if (tempAverage > 0) {
			// Mean interval in seconds turned into per-minute; for example 0.8 s gives 75.
			rateHistory[historyIndex] = (int) ((1 / tempAverage) * 60);
		} else {
			for (int i = 0; i < rateHistory.length; i++) {
				rateHistory[i] = 0;
			}
			historyIndex = -1;
			windowFull = false;

			averageRate = 0;
			smoothedRate = 0;
		}

		// The cursor still advances after a reset, so the first slot written next is index 0.
		historyIndex++;
		if (historyIndex >= rateHistory.length) {
			historyIndex = 0;
			windowFull = true;
		}

		// Both slots must be written once before an average is reported; the division truncates.
		if (windowFull) {
			averageRate = 0;
			for (int i = 0; i < rateHistory.length; i++) {
				averageRate += rateHistory[i];
			}
			averageRate /= rateHistory.length;
		}

		boolean returnValue = false;

		for (int i = 0; i < ysVals.length; i++) {
			// The wrap check runs before each write, so the buffer is marked wrapped only once a
			// sample follows the 13000th.
			if (writeIndex >= buffer.length) {
				writeIndex = 0;
				bufferWrapped = true;
			}
			buffer[writeIndex] = ysVals[i];
			writeIndex++;
		}

		if (bufferWrapped) {
			int length = buffer.length;
			float[] bufferCopy = new float[length];
			for (int i = 0; i < length; i++) {
				// writeIndex points at the oldest sample, so reading on from it and wrapping
				// orders the copy oldest first.
				int nextIndex = writeIndex + i;
				if (nextIndex < buffer.length) {
					bufferCopy[i] = buffer[nextIndex];
				} else {
					bufferCopy[i] = buffer[nextIndex - buffer.length];
				}
			}
			// Once wrapped, every call copies and analyses all 13000 samples.
			returnValue = analyzeWindow(bufferCopy);
		}

		return returnValue;
	}

	/**
	 * Decodes 8 channels from a packet of at least 17 bytes.
	 *
	 * <p>Each channel uses two bytes from index 1 on: a <em>coarse</em> byte
	 * multiplied by 100 and a <em>fine</em> byte. The sum is divided by 1000
	 * and shifted by {@link #SAMPLE_OFFSET}.
	 *
	 * <p>The first 53 packets after a {@link #reset()} are only scaled by
	 * 0.81; later packets go through the calibration filter when
	 * {@code calibrated} is true.
	 *
	 * @param encoded    the raw packet
	 * @param calibrated true to run the calibration filter after warm-up
	 * @return 8-element amplitude array
	 */
	public float[] decodeChannels(byte[] encoded, boolean calibrated) {

		float[] sampleVals = new float[8];

		int calibrationPacketCount = 52;
		float coefficient = 0.81f;

		// Packets 1 to 53 after a reset skip the filter even if the caller asks for it.
		if (warmupCount <= calibrationPacketCount) {
			calibrated = false;
			warmupCount++;
		}

		// Value is coarse * 100 + fine, over 1000, minus 1.6; for example 12 and 34 give 1.234 -
		// 1.6 = -0.366.
		sampleVals[0] = (toUnsigned(encoded[1]) * 100 + toUnsigned(encoded[2])) / 1000f + SAMPLE_OFFSET;
		sampleVals[1] = (toUnsigned(encoded[3]) * 100 + toUnsigned(encoded[4])) / 1000f + SAMPLE_OFFSET;
		sampleVals[2] = (toUnsigned(encoded[5]) * 100 + toUnsigned(encoded[6])) / 1000f + SAMPLE_OFFSET;
		sampleVals[3] = (toUnsigned(encoded[7]) * 100 + toUnsigned(encoded[8])) / 1000f + SAMPLE_OFFSET;
		sampleVals[4] = (toUnsigned(encoded[9]) * 100 + toUnsigned(encoded[10])) / 1000f + SAMPLE_OFFSET;
		sampleVals[5] = (toUnsigned(encoded[11]) * 100 + toUnsigned(encoded[12])) / 1000f + SAMPLE_OFFSET;
		sampleVals[6] = (toUnsigned(encoded[13]) * 100 + toUnsigned(encoded[14])) / 1000f + SAMPLE_OFFSET;
		sampleVals[7] = (toUnsigned(encoded[15]) * 100 + toUnsigned(encoded[16])) / 1000f + SAMPLE_OFFSET;

		// Filter and scaling are exclusive; calibrated output is not multiplied by 0.81.
		if (calibrated) {
			for (int i = 0; i < 8; i++) {
				sampleVals[i] = calibrator.filter(sampleVals[i]);
			}
		} else {
			for (int i = 0; i < 8; i++) {
				sampleVals[i] = coefficient * sampleVals[i];
			}
		}

		return sampleVals;
	}

	/**
	 * Returns the current 1-bpm-step smoothed heart rate (bpm).
	 */
	public int getSmoothedRate() {
		return smoothedRate;
	}

	/**
	 * Same spectral pick as analyzeWindow but with a 0.02 lower limit and no side effects; returns
	 * 0 for 128 values or fewer.
	 */
	public int estimateRate(float[] values) {

		if (values.length <= 128) {
			return 0;
		}

		ArrayList<Float> fceVals = new ArrayList<>();


		Complex[] magVals = new Complex[128];
		for (int i = 0; i < 128; i++) {
			magVals[i] = new Complex(values[i + 1], 0);
		}

		Complex[] leftVals = FourierTransforms.fft(magVals);

		for (int i = 0; i < leftVals.length / 2; i++) {
			fceVals.add((float) Math.sqrt(Math.pow(Math.abs(leftVals[i].getReal()), 2) + Math.pow(Math.abs(leftVals[i].getImaginary()), 2)));
		}


		// -- Pick the highest amplitude between the band limits --
		float freqResolution = 1.0f / 64;
		// (int)(0.02 * 64) + 1 = 2, so bins 2 to 32 are searched.
		int lowerFreqBandValue = (int) (0.02f / freqResolution) + 1;
		int upperFreqBandValue = (int) (0.5f / freqResolution) + 1;
		float maxVal = 0.0f;
		float peakFreq = 0.0f;

		if (fceVals.size() >= upperFreqBandValue) {
			for (int i = lowerFreqBandValue; i < upperFreqBandValue; i++) {
				if (fceVals.get(i).floatValue() > maxVal) {
					maxVal = fceVals.get(i).floatValue();
					peakFreq = i * freqResolution * 60;
				}
			}
		}

		// The cast binds before the multiply, so the per-minute value is truncated first and then
		// doubled.
		return (int) peakFreq * 2;
	}

	/** Returns the current value. */
	public float getCurrentValue() {
		return currentValue;
	}

	/** Returns a band result from the last analysis window. */
	public float getVariance() { return variance; }

	/** Returns a band result from the last analysis window. */
	public float getMean() {
		return mean;
	}

	/** Returns a band result from the last analysis window. */
	public float getPeak() {
		return peak;
	}

	public void reset() {
		// Restarts only the warm-up count; buffers and rates are kept.
		warmupCount = 0;
	}

}
