/*
 * Holds the start, peak and end positions of one wave plus its polarity, which starts as POSITIVE
 * and changes only through setPolarity or copyFrom.
 */
package com.alrira.ch.analysis;

/**
 * 起始，峰值，結束
 */
public class WavePoint {

	/**
	 * A single shared instance, so its setters and copyFrom would change it for every holder.
	 */
	public static final WavePoint NONE = new WavePoint(-1, -1, -1);
	public enum Polarity {
		BIPHASIC, POSITIVE, NEGATIVE
	};
	private int start;
	private int peak;
	private int end;
	private Polarity polarity;

	public WavePoint(int start, int peak, int end) {
		this.start = start;
		this.peak = peak;
		this.end = end;
		this.polarity=Polarity.POSITIVE;
	}
	
	/**
	 * Compares only the three positions and ignores polarity, so NONE matches any point at -1, -1,
	 * -1.
	 */
	public static boolean sameSpan(WavePoint wp1, WavePoint wp2){
		if (wp1.start==wp2.start&&wp1.peak==wp2.peak&&wp1.end==wp2.end){
			return true;
		}else{
			return false;
		}
	}
	
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}
	public void setPolarity(Polarity polarity) {
		this.polarity = polarity;
	}
	public void copyFrom(WavePoint other){
		this.start = other.start;
		this.peak = other.peak;
		this.end = other.end;
		this.polarity = other.polarity;
	}

	public int getPeak() {
		return peak;
	}

	public void setPeak(int peak) {
		this.peak = peak;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public Polarity getPolarity() {
		return polarity;
	}
}
