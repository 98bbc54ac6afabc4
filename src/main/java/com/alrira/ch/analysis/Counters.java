/*
 * Holds four public int counts that reset() sets back to zero.
 */
package com.alrira.ch.analysis;

class Counters {		
	public int first;
	public int second;
	public int third;
	public int fourth;

	public void reset() {
		first = 0;
		second = 0;	
		third = 0;
		fourth = 0;
	}
}
