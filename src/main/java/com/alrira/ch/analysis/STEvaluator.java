/*
 * Derives per-beat ST measurements from a microvolt signal and flags sustained ST episodes.
 * evaluateAndExport stores a raw amplitude and slope in each beat's morphology, smooths them with
 * sliding 60-beat averages, marks episodes and writes one CSV row per beat; meanAbsStLevel reuses
 * the raw step over roughly the first five minutes.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.List;

/**
 * ST segment evaluation over a list of beats.
 */
public class STEvaluator {
	private static int windowSize=60;
	private static int stride=1;
	private static final String logTag="STEvaluator";

    public static void markSegments(List<Beat> beats, int sR) {
    	// Thirty seconds in samples, e.g. sR=250 gives 7500; R positions are compared in the same
    	// unit.
    	int ST30 = 30*sR;	//ticks
        boolean stSegmented = false;
        int stEndFirstTime = 0;
    	int stBegIdx = -1;
		for (int i=0; i<beats.size(); i++) {
			Beat bt = beats.get(i);
			if (Math.abs( bt.getMorphology().getValue() ) > 100.0f) {	//micro volt
				if (!stSegmented) {
					// A run above 100 starts at its first beat, and zero marks that no run is
					// open; that beat gets STON once the run has lasted 30 s.
					if (stEndFirstTime==0) {
						stEndFirstTime= bt.getSignal().getRPos();
						stBegIdx=i;
					}
					else {
						int tDelay = bt.getSignal().getRPos() - stEndFirstTime;
						if (tDelay >= ST30) {
							beats.get(stBegIdx).setRhythmFlag(Beat.RhythmFlag.STON); stSegmented = true;
						}
					}
				}
			}
			else {
				if (stSegmented) {
					bt.setRhythmFlag(Beat.RhythmFlag.STOFF); stSegmented = false;
				}
				// Any beat at or below the limit resets the run, so shorter excursions leave no
				// flags.
				stEndFirstTime=0; stBegIdx=-1;
			}
		}
		if (stSegmented)
			beats.get(beats.size()-1).setRhythmFlag(Beat.RhythmFlag.STOFF);
    }
    
    static void averageWindow(List<Beat> bms, int s, int n) {	//start
		float value = 0.0f;
		float time = 0.0f;
		for (int b=s; b<s+n; b++) {
			Measurement rt = bms.get(b).getMorphology();
			value += rt.getValue();
			time += rt.getTime();
		}
		float count = n;
		
		// Averaging works in place: the middle beat (s+30 for 60) gets the means, and later
		// overlapping windows read those already-averaged values.
		Beat bt = bms.get(s+n/2);bt.setMorphology(new Measurement(value/count, time/count, Measurement.Status.EVALUATED));	//均匀分布
    }
	
    // amplitude against the baseline points (x1000) and slope between the two measuring points
    static void computeRawValues(float[] uVsignal, Beat b, int sR){
    	int j= b.getSignal().getSPos();
    	int q= b.getTWave().getStartIndex();
    	float stJ = uVsignal[j];
    	float stQ = uVsignal[q];
    	
    	float m1 = (stJ+stQ-(uVsignal[b.getSignal().getQPos()]+uVsignal[b.getTWave().getReferenceIndex()]))/2.0f*1000.0f;
    	// Difference per second between the two points, e.g. 20 µV over 25 samples at sR=250 (0.1
    	// s) gives 200; equal indices give 0.
    	float m2 = q!=j ? (stJ-stQ) / ((float) (q-j) / sR) : 0.0f;
   	
		b.setMorphology(new Measurement(m1, m2, Measurement.Status.RAW));
    }
	
	public static void evaluateAndExport(float[] uVsignal, List<Beat> ibs, int sR) {
    	for (int i=0; i<ibs.size(); i++) {
    		computeRawValues(uVsignal, ibs.get(i), sR);
    	}
    	// With fewer than windowSize beats, last is negative and no window is averaged.
    	int last = ibs.size()-windowSize;
		for (int k=0; k<last; k+=stride) {	//window
			averageWindow(ibs, k, windowSize);
		}
		if (last >= 0)
			averageWindow(ibs, last, windowSize);	//last full window
		
		markSegments(ibs, sR);
		
		try (FileWriter win = new FileWriter("F:/Algorithm/EDB in MS5880 format/stsegment.csv");
       		BufferedWriter wr = new BufferedWriter(win)) {
       		for(int i = 0; i < ibs.size(); i++) {
       			Beat bi = ibs.get(i);
       			Measurement m = bi.getMorphology();
       			wr.write(String.format("%1$s,%2$s,%3$s\r\n", bi.getSignal().getRPos(), m.getValue(), m.getTime()));
       		}
		} catch(Exception ex) {
			Log.d(logTag, String.valueOf(ex));
		}
	}
	
	public static float meanAbsStLevel(float[] uVsignal, List<Beat> ibs, int sR) {
		float stAmpUV = 0.0f;
		int hrBeats = sR * 5 * 60;	//samples in 5 minutes
		int i = 0;
		while (i<ibs.size()) {
    		computeRawValues(uVsignal, ibs.get(i), sR);
    		stAmpUV += Math.abs(ibs.get(i).getMorphology().getValue());
    		i++;
    		// Beats are taken until the next R position passes the limit, so at least one beat
    		// counts; an empty list leaves i at 0 and gives 0/0, which is NaN.
    		if (i<ibs.size() && ibs.get(i).getSignal().getRPos() > hrBeats)
    			break;
    	}
		return stAmpUV/i;
	}
}
