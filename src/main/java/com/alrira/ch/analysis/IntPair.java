/*
 * Holds two public int values set together by the constructor.
 */
package com.alrira.ch.analysis;

class IntPair {
	public int first;
	public int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
