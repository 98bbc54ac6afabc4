package com.alrira.ch.analysis;

/**
 * Holder of three float values and three index fields; the index fields
 * start at {@link Integer#MAX_VALUE}.
 */
class PeakCandidate {

	public float amplitude;

	public float timestamp;

	public float energy;

	public int startIndex;

	public int endIndex;

	public int peakIndex;

	public PeakCandidate (float depth, float time, float stand) {
		amplitude = depth;
		timestamp = time;
		energy = stand;
		startIndex = Integer.MAX_VALUE;
		endIndex = Integer.MAX_VALUE;
		peakIndex = Integer.MAX_VALUE;
	}
}
