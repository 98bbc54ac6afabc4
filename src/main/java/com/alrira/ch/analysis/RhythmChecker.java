/*
 * Turns analyzer measures into rhythm flags. feed passes three series to the analyzer to
 * accumulate. evaluate takes an ellipse count, a deviation and a baseline deviation, then
 * overwrites all three flags; they read false before that.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class RhythmChecker {
	
	private boolean lowCountFlag = false;
	private boolean irregularFlag = false;
	private boolean ratioNormalFlag = false;
	
	private EcgAnalyzer analyzer = null;
	
	public RhythmChecker (){
		analyzer = new EcgAnalyzer();
	}
	
	public void feed(ArrayList<Double> de1, ArrayList<Double> de2, ArrayList<Double> de3) {
		if (analyzer != null) {
			this.analyzer.accumulateMeansList(de1, de2, de3);
		}
	}
	
	public boolean isLowCount() {
		return lowCountFlag;
	}

	public boolean isIrregular() {
		return irregularFlag;
	}

	/**
	 * Updates the rhythm flags from the given series.
	 * 
	 * @return false when no analyzer is available
	 */
	public boolean evaluate(ArrayList<Double> ellipsePeak,ArrayList<Double> ellipseHeight, ArrayList<Double> de1) {
		boolean result = false;
		
		if (analyzer != null) {
			int dotCount = analyzer.classifyEllipse(ellipsePeak, ellipseHeight);
			
			double sdr = analyzer.computeDeviation(ellipsePeak, ellipseHeight, de1);
			
			double bd = analyzer.baselineDeviation(de1);
			
			// Low count means 6 or fewer. The ratio is normal from 0.281 to 0.506 inclusive.
			// Irregular means a baseline deviation of 5 or less.
			lowCountFlag = dotCount <= 6;
			ratioNormalFlag = !(sdr < 0.281f) && !(sdr > 0.506f);
			irregularFlag = !(bd > 5);
			
			result = true;
		}
		
		return result;
	}

	public boolean isRatioNormal() {
		return ratioNormalFlag;
	}
	
}
