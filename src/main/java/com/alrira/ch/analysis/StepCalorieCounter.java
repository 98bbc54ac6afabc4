package com.alrira.ch.analysis;

/**
 * Counts steps from 3-axis acceleration turning points and estimates energy use from steps, speed
 * or heart inputs.
 */
public class StepCalorieCounter {

	// ------------------------------------------------------------------
	// Tuning constants
	// ------------------------------------------------------------------

	/** Segment-pair amplitude difference required to confirm a step event. */
	private static final float MIN_PEAK_DELTA = 1.5f;
	/** Threshold that selects between the two formulas of {@link #accumulateMetric(float, int)}. */
	public static final float SPEED_BREAKPOINT = 12.0f;

	// ------------------------------------------------------------------
	// Pedometer state
	// ------------------------------------------------------------------

	/** Sign (+1/-1) of the last non-zero first difference; 0 before the magnitude first changes. */
	private float previousSign = 0;

	/** Magnitude of the previous step-indicator value (hypotenuse of scaled xyz). */
	private float previousMagnitude = 0;

	/** Amplitude of the most recently evaluated peak segment. */
	private float lastPeakDelta = 0;

	/**
	 * Which segment type ({@code 0}=rise, {@code 1}=fall) was confirmed at the
	 * last detected peak, or {@code -1} if no peak is currently confirmed.
	 */
	private int lastAxis = -1;

	/** Segment maxima used to evaluate the three-rule peak detector. */
	private float[] peakValues = new float[2];

	/** Accumulated step count. */
	private int stepCount = 0;

	// ------------------------------------------------------------------
	// Calorie state
	// ------------------------------------------------------------------

	private float calories = 0f;
	private float previousAccel = 0f;
	private float totalEnergy = 0f;
	private int baseMetric = 0;
	private float halfRange;
	private float scale;

	// ------------------------------------------------------------------
	// Construction / reset
	// ------------------------------------------------------------------

	public StepCalorieCounter(boolean male, int weight) {

		float genderFactor = male ? 0.415f : 0.413f;
		// Weight times 0.415 for male or 0.413 otherwise, truncated; 70 gives 29.
		baseMetric = (int) (weight * genderFactor);

		halfRange = 500 * 0.5f;                    // offset added to each scaled axis
		// Scale is -(250 * 0.051020406), about -12.76, applied after the ×10 step in detectStep.
		scale = -(halfRange * 0.051020406f);        // axis scale factor
	}

	// ------------------------------------------------------------------
	// Pedometer: core detector (internal)
	// ------------------------------------------------------------------

	/**
	 * Applies the three-rule peak detector to one 3-axis sample and
	 * returns {@code Boolean.TRUE} when a step peak is confirmed.
	 *
	 * <p>At each turning point of the magnitude:
	 * <ol>
	 *   <li><em>Minimum delta:</em> the absolute difference between the two
	 *       latest turning-point values must exceed {@link #MIN_PEAK_DELTA}.</li>
	 *   <li><em>Similar size:</em> that difference must be more than two thirds
	 *       and less than three times the previous one.</li>
	 *   <li><em>Direction:</em> the last confirmed turning point must not be of
	 *       the opposite kind.</li>
	 * </ol>
	 *
	 * @param x12  x axis value
	 * @param y12  y axis value
	 * @param z12  z axis value
	 * @return {@code Boolean.TRUE} when a step peak is confirmed, else {@code Boolean.FALSE}
	 */
	private Boolean detectStep(float x12, float y12, float z12) {

		float nextSign = 0;
		float magnitude = 0;
		float peakDelta;
		boolean aboveTwoThirds;
		boolean belowThreeTimes;
		boolean directionMatches;
		boolean stepDetected = false;

		// Scale, shift to baseline, then compute Cartesian magnitude:
		// v = sqrt((x*scale+offset)² + (y*scale+offset)² + (z*scale+offset)²)
		x12 *= 10;
		y12 *= 10;
		z12 *= 10;
		magnitude = (float) Math.sqrt(
				(halfRange + x12 * scale) * (halfRange + x12 * scale)
						+ (halfRange + y12 * scale) * (halfRange + y12 * scale)
						+ (halfRange + z12 * scale) * (halfRange + z12 * scale));

		// First-difference sign
		nextSign  = magnitude > previousMagnitude ? 1 : (magnitude < previousMagnitude ? -1 : 0);

		// Detect sign change ⇒ candidate peak
		if (nextSign != 0 && nextSign == -previousSign) {

			int currentAxis = nextSign > 0 ? 0 : 1;          // 0 = rising segment, 1 = falling segment
			// Stores the previous magnitude, the actual turning value, under its segment type.
			peakValues[currentAxis] = previousMagnitude;
			peakDelta =  Math.abs(peakValues[currentAxis] - peakValues[1 - currentAxis]);

			if (peakDelta > MIN_PEAK_DELTA) {                 // ---- Rule 1 ----------------------------------------

				aboveTwoThirds = peakDelta > 2 * lastPeakDelta / 3;   // ---- Rule 2 ----------------------------------------
				// Together with the line above, the new delta must be between two thirds and three
				// times the last one.
				belowThreeTimes = lastPeakDelta > peakDelta / 3;
				directionMatches = lastAxis != 1 - currentAxis;

				if (aboveTwoThirds && belowThreeTimes && directionMatches) {            // ---- Rule 3 ----------------------------------------

					lastAxis = currentAxis;
					stepDetected = true;
				} else {
					lastAxis = -1;
				}
			}
			// Updated at every turning point, even one that fails rule 1, so small wiggles reset
			// the size comparison.
			lastPeakDelta = peakDelta;            // ---- Persist state for the next call ----------------
		}
		if (nextSign != 0) {
			previousSign = nextSign;
		}
		previousMagnitude = magnitude;
		return stepDetected;
	}

	// ------------------------------------------------------------------
	// Pedometer: accessors
	// ------------------------------------------------------------------

	public float getCalories() {

		// The cast truncates to whole units; 29 * 100000 steps gives 29, and fewer steps give 0.
		calories = (int) (baseMetric * stepCount / 100000.0F);

		if (calories < 0.001) {
			calories = 0f;
		}

		return calories;
	}

	public float accumulateMetric(float speed, int accelMillisecond) {

		float previous = previousAccel, metValue;

		// Uses the previous acceleration, which nothing here updates from 0, so the second term is
		// always 0.
		metValue = speed <= SPEED_BREAKPOINT
				? (0.1f * speed + 3.5f + 1.8f * previous) / 3.5f - 1
				: (0.2f * speed + 3.5f + 0.9f * previous) / 3.5f - 1;

		// Adds per call; the caller supplies the duration in milliseconds, divided by 200.
		totalEnergy += metValue * 3.5f * accelMillisecond / 200;
		return totalEnergy;
	}

	public float calculateCalories(int stepCount) {

		// Unlike getCalories this keeps the fraction and uses the passed count, not the stored
		// one.
		calories = baseMetric * stepCount / 100000.0F;

		if (calories < 0.001) {
			calories = 0f;
		}

		return calories;
	}




	/**
	 * Computes a rate from three weighted inputs and a duration, using
	 * separate coefficients when {@code gender} is true or false.
	 */
	public float computeCalorieRate(Boolean gender, int history, int age, int timeMillisecond, int time) {
		float coefficientX = 0f;
		float coefficientY = 0f;
		float coefficientZ = 0f;
		float constant = 0f;


		if (gender) {
			coefficientX = 0.2017f;
			coefficientY = 0.1988f;
			coefficientZ = 0.6309f;
			constant = -55.0969f;
		}
		else {
			coefficientX = 0.074f;
			coefficientY = -0.1263f;
			coefficientZ = 0.4472f;
			constant = -20.4022f;
		}

		// Sum of weighted inputs plus constant, times the duration over 60, divided by 4.184; a
		// negative sum is not clamped.
		return ((coefficientX * history + coefficientY * age + coefficientZ * timeMillisecond) + constant) * time / 60.0f / 4.184f;

	}

	public int countStep(float[] accSensorMat){
		// Needs at least 3 values; only the first three are read.
		if(detectStep(accSensorMat[0], accSensorMat[1], accSensorMat[2])){
			stepCount++;
		}
		return stepCount;
	}

	public float setTotalEnergy(int ftotalEnergy) {
		// Sets the running total to input × 0.05 and returns it; 200 gives 10.
		return totalEnergy = ftotalEnergy * 0.05f;
	}
}
