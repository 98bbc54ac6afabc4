/*
 * Holds one detected beat: its QRS signal, T-wave delays, P wave, RR interval and amplitude, plus
 * a beat type and two int bit sets for pattern and rhythm. The static helpers work on a list of
 * beats in stages. classifyByGroups gives each beat exactly one of SHORT, LONG or MEAN.
 * classifyRhythm switches on those exact values and ORs in PREMATURE or NORMAL, so it must run
 * after classifyByGroups. isPremature reads that bit, and dominantPattern and classifyForBeat both
 * depend on it. markPac sets types from the PR interval instead.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Beat {
	/**
	 * These equal the SHORT, LONG and MEAN codes of RhythmFlag, so classifyRhythm can switch on
	 * the raw int; a beat matches a case only when no other rhythm bit is set.
	 */
	static final int SHORT_FLAG     = 0x0001;// bit 0 for short rhythm
	static final int LONG_FLAG      = 0x0002;// bit 1 for long rhythm
	static final int MEAN_FLAG      = 0x0004;// bit 2 for mean rhythm (normal)
	protected Delays tWave;
	protected  WavePoint pWave;
	protected Measurement morphology;
	protected float amplitude;
	private BeatType beatType;
	protected int rrInterval;
	/**
	 * Bit set of QrsFlag values ORed in by flagMorphology and flagTall, so it stays within 0 to 3
	 * unless setPatternFlags stores something else.
	 */
	private int patternFlags;
	/**
	 * setRhythmFlag replaces this whole set, while markRhythmFlag and addRhythmFlag OR into it.
	 */
	private int rhythmFlags; 
	/**
	 * Label compared with aInfer in classifyForBeat; starts at PatternType.UNCLASSIFIED, which is
	 * 0.
	 */
	private int classFlag;
	/**
	 * Stays null until setFeatures is called; distance and toString2 read it.
	 */
	private double[] features;
	
	protected QrsBeat signal = null;
	private static final String TAG = "Beat";

	
	public static enum BeatType {
		PVC(1),
		PAC(2),
		NORMAL(3),
		OTHERS(4),
		UNCLASSIFIED(0),
		VFOn(5),
		VFOff(6),
		BLOCK1D(7),
		BLOCK2D(8),
		LBBB(9),
		RBBB(10),
		PVCnormal(11),
		PVCnopt(12),
		PAChighpm(13),
		PACpt(14),
		RHYTHM(15);
		private int code;
		BeatType(int code) {this.code = code;}

		public int value() {
			return this.code;
		}
	}
	
	public static enum PatternType {
		UNCLASSIFIED(0),
		NOISE(-1);			
		private int code;
		PatternType(int code) {this.code = code;}
		
		public int value() {
			return this.code;
		}
	}	

	/**
	 * Every code except NONE is a distinct power of two, so several flags can be ORed into one
	 * int.
	 */
	public static enum RhythmFlag {
		NONE(0),
		SHORT(1),
		LONG(2),
		MEAN(4),
		PREMATURE(8),
		NORMAL(16),
		SVT(32),
		NODAL(64),
		IDIOV(128),
		AF(256),
		VF(512),
		STON(1024),
		STPEAK(2048),
		STOFF(4096),
		BRADY(8192),
		TACHY(16384);

		private int code;

		RhythmFlag(int code) {
			this.code = code;
		}

		/**
		 * Finds only a single exact code; a combined value such as 9 (SHORT | PREMATURE) has no
		 * match and gives null.
		 */
		public static RhythmFlag fromValue(int value) {
			for(RhythmFlag each : values()) {
				if ( each.value() == value) return each;
			}
			return null;
		}

        public int value() {
			return this.code;
		}
	}

	/**
	 * GT17 and WIDE_QS are separate bits, so a beat with both has pattern value 3.
	 */
	public static enum QrsFlag { 
		STANDARD(0),
		GT17(1),
		WIDE_QS(2);

		private int code;
		
		QrsFlag(int code) {this.code = code;}

		public int value() {
			return this.code;
		}
	}
	
	public static enum MergeMode {
		INTERSECTION(),
		UNION();
	}

	public Beat(){
	}

	/**
	 * The rhythm starts as NORMAL (16), which classifyRhythm reports as unexpected until
	 * classifyByGroups replaces it.
	 */
	public Beat(QrsBeat aSignal, Delays aTWave, WavePoint aPWave, int aRrInterval){
		this.signal = aSignal;
		this.tWave = aTWave;
		this.pWave = aPWave;
		this.rrInterval = aRrInterval;
		classFlag = PatternType.UNCLASSIFIED.value();
		beatType = BeatType.UNCLASSIFIED;
		rhythmFlags = RhythmFlag.NORMAL.value();
	}

	public Beat(QrsBeat aSignal, Delays aTWave, WavePoint aPWave, int aRrInterval, float a_amplitude){
		this.signal = aSignal;
		this.tWave = aTWave;
		this.pWave = aPWave;
		this.rrInterval = aRrInterval;
		classFlag = PatternType.UNCLASSIFIED.value();
		beatType = BeatType.UNCLASSIFIED;
		rhythmFlags = RhythmFlag.NORMAL.value();
		this.amplitude = a_amplitude;
	}

	public Beat(QrsBeat aSignal, Delays aTWave, WavePoint aPWave, int aRrInterval, float a_amplitude, int a_rhythmFlag){
		this.signal = aSignal;
		this.tWave = aTWave;
		this.pWave = aPWave;
		this.rrInterval = aRrInterval;
		classFlag = PatternType.UNCLASSIFIED.value();
		beatType = BeatType.UNCLASSIFIED;
		this.rhythmFlags = a_rhythmFlag;
		this.amplitude = a_amplitude;
	}

	/**
	 * Walks the list once. Each run of SHORT beats is checked against the beat that ends it. For
	 * example, flags S, S, L, M make beats 0 and 1 PREMATURE, beat 2 NORMAL and beat 3 NORMAL. A
	 * run followed by MEAN is all marked NORMAL.
	 */
	public static void classifyRhythm(List<Beat> aBeats){
		int i = 0;
		int j=0;

		while(i<aBeats.size()){
			switch(aBeats.get(i).getRhythmFlags()){
				case SHORT_FLAG:
					j = i;

					while(j < aBeats.size()){
						j++;

						if((j < aBeats.size()) && (aBeats.get(j).getRhythmFlags() !=  SHORT_FLAG)){
							break;
						}
					}

					// When the short run reaches the list end, j equals the size, so step back to
					// the last beat; that beat is SHORT, and the whole run is marked NORMAL.
					if(j >= aBeats.size()){ j--;}

					if(aBeats.get(j).getRhythmFlags() == LONG_FLAG){
						// markRhythmFlag ORs, so these beats keep their SHORT bit: 1 | 8 gives 9.
						while (i < j) { aBeats.get(i++).markRhythmFlag(RhythmFlag.PREMATURE); }
						aBeats.get(j).markRhythmFlag(RhythmFlag.NORMAL);			
					}
					else {
						while (i <= j) { aBeats.get(i++).markRhythmFlag(RhythmFlag.NORMAL);}
					}

					i = j + 1;

					break;
				case LONG_FLAG:
				case MEAN_FLAG:
					aBeats.get(i).markRhythmFlag(RhythmFlag.NORMAL);					
					i++;
					break;
				default:
					System.out.println("WARNING: unexpected rhythmFlag:beat["+i+"] ="+aBeats.get(i).getRhythmFlags());
					i++;
			}
		}
	}
	
	/**
	 * Compares each beat's RR interval with the mean RR interval of its group, using a tolerance of
	 * ±8%; a list shorter than one group is left unchanged.
	 */
	public static void classifyByGroups(List<Beat> aBeats,int aGroupSize){		
		if (aGroupSize <= aBeats.size()) {
			float[] rIndices = new float[aGroupSize];
			int i  = 0;
			int start = 0;
			float average = 0f;

			// The group count is the integer quotient; for example, 10 beats in groups of 4 give
			// groups 0–3 and 4–7, and beats 8–9 form the remainder handled below.
			for (i = 0; i < Math.floor(aBeats.size() / aGroupSize); i++) {
				start = i * aGroupSize;
				List<Beat> subBeats = aBeats.subList(start, start + aGroupSize);

				for (int j = 0; j < aGroupSize; j++) { rIndices[j] = subBeats.get(j).getRrInterval();}

				average = SignalMath.mean(rIndices);

				for (Beat each : subBeats) {
					// setRhythmFlag replaces the whole set, dropping the constructor's NORMAL bit
					// and any earlier result.
					double miu = each.getRrInterval() / average - 1;

					// For example, with an average of 100, an RR interval of 91 gives -0.09, which
					// is SHORT.
					each.setRhythmFlag(miu < -0.08f ? RhythmFlag.SHORT : miu > 0.08f ? RhythmFlag.LONG : RhythmFlag.MEAN);
				}
			}

			// remaining beats after the last full group
			List<Beat> subBeats = aBeats.subList(start + aGroupSize, aBeats.size());

			// The remainder is judged against its own mean, not against the last full group.
			rIndices = new float[subBeats.size()];

			for (int j = 0; j < subBeats.size(); j++) { rIndices[j] = subBeats.get(j).getRrInterval();}

			average = SignalMath.mean(rIndices);

			for (Beat each : subBeats) {
				double miu = each.getRrInterval() / average - 1;

				each.setRhythmFlag(miu < -0.08f ? RhythmFlag.SHORT : miu > 0.08f ? RhythmFlag.LONG : RhythmFlag.MEAN);
			}
		}
	}

	/**
	 * Counts pattern values 0–3 over the non-premature beats and returns whichever of 0–3
	 * SignalMath.reorderByKey places last.
	 */
	public static int dominantPattern(List<Beat> beats){
		int[] counters = new int[4];
		int[] values = new int[]{0, 1, 2, 3};
		int result = 0;

		for(Beat each : beats){
			if(each.isPremature()){ continue; }//continue next index beat, not next class flag

			switch (each.getPatternFlags()) {
				case 0:// 0x0000: 
					counters[0]++;
					break;
				case 1:// 0x0001: 
					counters[1]++;
					break;
				case 2:// 0x0002: 
					counters[2]++;
					break;
				case 3:// 0x0003: 
					counters[3]++;
					break;
				// Values above 3 are printed and left out of every counter.
				default:
					System.out.println("WARNING: unexpected pattern." + String.valueOf(each.getPatternFlags()));
			}
		}

		int[] sortedValues = SignalMath.reorderByKey(counters, values);

		result = sortedValues[sortedValues.length - 1];

		return result;
	}

	/**
	 * Marks a beat PAC when its P-wave start lies less than 0.12 s before the R peak.
	 */
	public static void markPac(List<Beat> aBeats, int aSamplingRate){
		for (Beat each : aBeats) {

			// A start of -1 means no P wave start was found, so the PR test is skipped.
			if (each.pWave.getStart() != -1) {
				// For example, at 250 samples per second, R at 1000 and P start at 980 give 20 /
				// 250 = 0.08 s, which is a PAC.
				if ((float)(each.signal.getRPos() - each.pWave.getStart()) / aSamplingRate < 0.12f) {// interval under 0.12 sec
					each.setType(BeatType.PAC);
					Log.d(TAG,"find a PAC by PR interval at:" + each.signal.getRPos());
				}
			}

			// Only beats still UNCLASSIFIED become NORMAL, so a PAC set just above, or a type set
			// earlier, is kept.
			if (each.getType() == BeatType.UNCLASSIFIED)
				each.setType(BeatType.NORMAL);
		}
	}
	
	/**
	 * Euclidean distance over this beat's features; the argument must have at least as many
	 * features, and both arrays must be non-null.
	 */
	public double distance(Beat aBeat){
		double dist = 0.0d;
		
		for(int i = 0; i<this.features.length;i++){			
			dist += Math.pow(this.features[i]-aBeat.features[i], 2.0);			
		}
		
		return Math.pow(dist, 0.5);
	}
	

	/**
	 * Formats the features as "( a , b , c )"; an empty array gives only "( ".
	 */
	public String toString2() {
		StringBuilder sb = new StringBuilder();
		sb.append("( ");
		for(int i =0;i<features.length;i++) {
			if(i != features.length -1) {
				sb.append(features[i]+" , ");
			} else {
				sb.append(features[i]+ " )");
			}
		}
		return sb.toString();
	}
	
	public void setAmplitude(float a_amplitude){
		amplitude = a_amplitude;
	}
	
	public void setClassFlag(int a_class){
		classFlag = a_class;
	}

	/**
	 * Copies one lead column out of the sample block, then ORs GT17 and WIDE_QS into patternFlags;
	 * flags are only added, never cleared here.
	 */
	public void flagMorphology(DataFileParser.SampleBlock data, short lead) {
		List<QrsFlag> flags;
		float[] samps ;

		samps = new float[data.length];

		for(int i=0;i<data.length;i++) {
			samps[i] = data.values[i][lead];
		}

		// Ratio of the QRS amplitude to the rise from the Q sample to the R sample; above 1.7 the
		// beat is flagged GT17.
		float QRSrate = signal.getAmplitude()/ (samps[signal.getRPos()]-samps[signal.getQPos()]);
		int width = signal.getSPos() - signal.getQPos();
		flags = new ArrayList<QrsFlag>();

		if(QRSrate > 1.7f){
			flags.add(QrsFlag.GT17);
		}

		// The width limit is a tenth of data.channel, truncated; for example, 250 gives 25, so a
		// Q-to-S span of 26 samples is WIDE_QS.
		if(width > (int)(data.channel*0.1))
			flags.add(QrsFlag.WIDE_QS);

		for(QrsFlag flag: flags){
			this.patternFlags |= flag.value();
		}
	}

	
	public void setPWave(WavePoint a_pWave){
		pWave = a_pWave;
	}
	
	public void setMorphology(Measurement aMorphology){
		morphology = aMorphology;
	}
	
	public void setType(BeatType aType){
		beatType = aType;
	}

	public void setRhythmFlag(RhythmFlag aFlag){rhythmFlags = aFlag.value();}
	public void setFeatures(double[] aFeatures) { features = aFeatures;}

	/**
	 * Applies only the GT17 ratio test of flagMorphology, reading the given waveform array instead
	 * of a sample block.
	 */
	public void flagTall(float[] aBeatWaveform, int aPointer){
		List<QrsFlag> flags;
		float ratio = signal.getAmplitude() / (aBeatWaveform[signal.getRPos()] - aBeatWaveform[signal.getQPos()]);

		flags = new ArrayList<QrsFlag>();

		if (ratio > 1.7f){
			flags.add(QrsFlag.GT17);
		}

		for (QrsFlag each : flags) {
			this.patternFlags |= each.value();
		}
	}

	public int getClassFlag(){
		return classFlag;
	}
	
	/**
	 * Same OR as markRhythmFlag.
	 */
	public void addRhythmFlag(RhythmFlag aFlag){
		rhythmFlags |= aFlag.value();
	}
	
	public void setPatternFlags(int aPatternFlags){
		patternFlags = aPatternFlags;
	}

	public double[] getFeatures() {
		return this.features;
	}
	
	public void markRhythmFlag(RhythmFlag aFlag){
		rhythmFlags |= aFlag.value();
	}
	
	/**
	 * A beat whose class flag differs from aInfer becomes PVC whether or not it is premature; a
	 * matching flag gives PAC when premature and NORMAL otherwise.
	 */
	public void classifyForBeat(int aInfer){
		
		BeatType type;
		if(isPremature()){
			if(getClassFlag()== aInfer){
				type = BeatType.PAC;
				
			}else{
				type = BeatType.PVC;
			}
		}else{

			if(getClassFlag()== aInfer){
				type = BeatType.NORMAL;
				
			}else{
				type = BeatType.PVC;				
			}
		}		
		setType(type);
	}
	
	public QrsBeat getSignal() {
		return signal;
	}

	public Delays getTWave() {
		return tWave;
	}

	public WavePoint getPWave() {
		return pWave;
	}

	public int getRrInterval() {
		return rrInterval;
	}

	public BeatType getType(){
		return beatType;
	}

	public int getPatternFlags(){
		return patternFlags;
	}
	
	public int getRhythmFlags(){
		return rhythmFlags;
	}
	
	public Measurement getMorphology() {
		return morphology;
	}
	
	public float getAmplitude(){
		return amplitude;
	}
	
	/**
	 * Tests only the PREMATURE bit (8), so other rhythm bits don't affect the result.
	 */
	public boolean isPremature(){
		return ((rhythmFlags & RhythmFlag.PREMATURE.value()) != 0) ;
	}	

}
