package com.alrira.ch.analysis;

import java.util.ArrayList;

/**
 * Collects pulse intervals from segments and classifies each segment's intervals, carrying a
 * partial interval over into the next segment.
 */
public class BufferedStateClassifier {

	private final static int CENTER = 0;
	private final static int UPPER_LEFT = 1;
	private final static int LOWER_LEFT = 2;
	private final static int UPPER_RIGHT = 3;
	private final static int LOWER_RIGHT = 4;
	
	private float[][] centroids = { {0,0}, {-1,1}, {-1,-1}, {1,1}, {1,-1} };
	private float extra = 0f;
	private ArrayList<Float> pulses = new ArrayList<Float>();
	private int quadrant = CENTER;
	private int score = 0;
	private int ratio = 0;									// low band share of the spectrum, in percent
	/**
	 * Gets its value from pls, the buffered pulse intervals, in classifyBuffered.
	 */
	private int rating = 0; 								// derived from the RMSSD of the pulse intervals
	private int auxValue = 0;
	
	
	private void scoreQuadrant(int quacode, float[] point2D) {
		float vecDotProd = 0;
		float vectorL2norm = 0;
		
		switch(quacode) {
		case CENTER:
			score = 0;
			break;
		case UPPER_LEFT:
			vecDotProd = Math.abs(point2D[0]*centroids[UPPER_LEFT][0] + point2D[1]*centroids[UPPER_LEFT][1]);			
			vectorL2norm = (float) Math.sqrt(Math.pow(centroids[UPPER_LEFT][0], 2)+Math.pow(centroids[UPPER_LEFT][1],2));
			// The upper left case divides by 3 times the norm, the others by 2.
			score = (int) (((vecDotProd/vectorL2norm - (vectorL2norm/2)) / (3*vectorL2norm))*100);
			// Only scores above 100 become 95; negative scores are kept.
			if(score>100) 
				score=95;
			break;
		case LOWER_LEFT:
			vecDotProd = Math.abs(point2D[0]*centroids[LOWER_LEFT][0] + point2D[1]*centroids[LOWER_LEFT][1]);
			vectorL2norm = (float) Math.sqrt(Math.pow(centroids[LOWER_LEFT][0], 2)+Math.pow(centroids[LOWER_LEFT][1],2));
			score = (int) (((vecDotProd/vectorL2norm - (vectorL2norm/2)) / (2*vectorL2norm))*100);
			if(score>100) 
				score=95;
			break;
		case UPPER_RIGHT:
			vecDotProd = Math.abs(point2D[0]*centroids[UPPER_RIGHT][0] + point2D[1]*centroids[UPPER_RIGHT][1]);
			vectorL2norm = (float) Math.sqrt(Math.pow(centroids[UPPER_RIGHT][0], 2)+Math.pow(centroids[UPPER_RIGHT][1],2));
			score = (int) (((vecDotProd/vectorL2norm - (vectorL2norm/2)) / (2*vectorL2norm))*100);
			if(score>100) 
				score=95;
			break;
		case LOWER_RIGHT:
			vecDotProd = Math.abs(point2D[0]*centroids[LOWER_RIGHT][0] + point2D[1]*centroids[LOWER_RIGHT][1]);
			vectorL2norm = (float) Math.sqrt(Math.pow(centroids[LOWER_RIGHT][0], 2)+Math.pow(centroids[LOWER_RIGHT][1],2));
			score = (int) (((vecDotProd/vectorL2norm - (vectorL2norm/2)) / (2*vectorL2norm))*100);
			if(score>100) 
				score=95;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Extract frequency-domain features from the FFT magnitudes of the mean-removed signal.
	 * The signal is modified in place.
	 * @param wsData
	 * @return low band, high band and their sum; all zero for 64 samples or fewer
	 */
	private float[] spectralBands(float[] wsData) {
		// freqDomainOpts:
		// 0: Bandwidth 0.04-0.15Hz (LF)
		// 1: Bandwidth 0.15-0.40Hz (HF)
		// 2: Total spectrum density
		
		int windowlen = 32;
		float freqDomainOpts[] = new float[3];
		float vmean = mean(wsData);
		Complex[] plainpart;
		Complex[] fftResults;
		// Normalize signal
		for(int i=1;i<wsData.length;i++)
			wsData[i] -= vmean;					
		int maxwindow = 0;
		float delta = (float)1/(float)windowlen;		
		// Needs 65 samples because index 0 is skipped; otherwise all three bands are zero.
		if (wsData.length > 64) {
			maxwindow = 64;
			plainpart = new Complex[64];
			for(int p=0; p<maxwindow; p++) {
				int index = p+1;						
				plainpart[p] =  new Complex(wsData[index], 0);				
			}								
			fftResults = FourierTransforms.fft(plainpart); // compute FFT of the signal			
			float freqDomainbuff[] = new float[fftResults.length/2];
			for(int i=0;i<fftResults.length/2;i++) { 
				freqDomainbuff[i] = (float) Math.sqrt(Math.pow(Math.abs(fftResults[i].getReal()), 2) + Math.pow(Math.abs(fftResults[i].getImaginary()),2));
					}
					
					// 0.04-0.15Hz (LF and HF bands of Spectrum)
			int awindowLf = (int)((float)0.15/delta) + 1;
			int awindowHf = (int)((float)0.4/delta) + 1;
					
			float LowBound = (float)0.04;
			for(int val=(int)(LowBound/delta)+1; val<awindowLf; val++) 
				freqDomainOpts[0] += freqDomainbuff[val];
			for(int val=awindowLf; val<awindowHf; val++) 
				freqDomainOpts[1] += freqDomainbuff[val]; 	
			freqDomainOpts[2] = freqDomainOpts[0] + freqDomainOpts[1];  // Feature 2: total spectrum density											
		}	
		return freqDomainOpts;
	}
	
	
	
	/**
	 * Returns the kurtosis and skewness of the signal and other generalized moments
	 * @param ppgSignal
	 * @return float[] with kurtosis, mu/sigma, sigma/mu and skewness
	 */
	private float[] moments(float[] ppgSignal) {
		float[] ensembleStatistics = new float[4];
		float sigma;
		float mu = mean(ppgSignal); // E[X], first moment of x
		sigma = stdDev(ppgSignal);
		for(int i=1;i<ppgSignal.length;i++){
			ensembleStatistics[0] += Math.pow((ppgSignal[i]-mu),4);
			ensembleStatistics[3] += Math.pow((ppgSignal[i]-mu),3);
		}
		ensembleStatistics[0] /= (float)(ppgSignal.length-1);
		ensembleStatistics[0] /= Math.pow(sigma, 4);		// standardize by sigma^4
		ensembleStatistics[3] /= (float)(ppgSignal.length-1);
		ensembleStatistics[3] /= Math.pow(sigma, 3);		// standardize by sigma^3
		// SNR is = mu/sigma
		ensembleStatistics[1] = mu/sigma;
		// CV = sigma/mu
		ensembleStatistics[2] = sigma/mu;
		return ensembleStatistics;		// element[0] is kurtosis, element[3] is skewness
	}
	
	/**
	 * Computes the arithmetic mean of the samples after the first one
	 * @param abuffer
	 * @return the arithmetic mean
	 */
	private float mean(float[] abuffer) {
		float vmean = 0;
		for(int i=1;i<abuffer.length;i++) {
			vmean += abuffer[i];
		}
		vmean /= (abuffer.length-1);
		return vmean;
	}
	
	/**
	 * Computes the standard deviation of the samples after the first one
	 * @param abuffer
	 * @return the standard deviation
	 * @see mean
	 */
	private float stdDev(float[] abuffer) {
		float vmean = mean(abuffer);
		float stddev = 0;
		for(int i=1;i<abuffer.length;i++) {
			stddev += Math.pow((abuffer[i]-vmean),2);
		}
		// With two samples this divides by zero.
		stddev /= (float)(abuffer.length-2);
		stddev = (float) Math.sqrt(stddev);			
		return stddev;
	}
	
	
	private void classifyBuffered() {
		int highCount=0;
		float coordinate[] = new float[2];
		float[] classifiers = new float[5];
		int sz = pulses.size();
		float pls[] = new float[sz];
		// Copies the buffered values into an array, since the statistics work on float[].
		for(int rch=0;rch<pulses.size();rch++) 
			pls[rch] = pulses.get(rch);
		float mean = mean(pls);
		float[] hrDataPreCleaned;		
		for(int i=1;i<sz;i++) {
			// Index 0 is not counted here because it is always copied below into its own slot.
			if(pls[i] <= mean*1.2f && pls[i] >= mean*0.8f) {
				highCount++;
			}
		}	
		hrDataPreCleaned = new float[highCount+1];	
		int l=1;
		// When pls is empty this throws, so callers must make sure pulses is not empty.
		hrDataPreCleaned[0] = pls[0];
		for(int i=1;i<sz;i++) {
			if(pls[i] <= mean*1.2f && pls[i] >= mean*0.8f)
				hrDataPreCleaned[l++] = pls[i]; 
		}
		
		float[] hrDataResampled = new UniformResampler().resampleFloats(hrDataPreCleaned);
		float[] hrDataSmoothed = new SignalResampler().smoothByWindow(hrDataPreCleaned);
		HrvStats stats = new HrvStats(hrDataPreCleaned);
		float sd1 = stats.getShortTermSd();
		float sd2 = stats.getLongTermSd();
		
		float[] hrCommon = moments(hrDataPreCleaned);
		float[] hrResampled = moments(hrDataResampled);
		float[] hrSmoothed = moments(hrDataSmoothed);
		
		// Modifies hrDataResampled in place after its moments were taken.
		float[] freqBins = spectralBands(hrDataResampled);
		
		// Project the features onto a 2D point

		coordinate[0] = (float) ((float) 1.8525351 * hrCommon[0] +(float) 3.174585 + 
	    (float) -12.878421 * hrCommon[3] + (float) 0.27075586 * hrCommon[1] + (float) -0.39055073 * (sd2/sd1) +
	    (float) 11.575064 * hrResampled[3] + (float) -0.35503832 * hrResampled[1] +
	    (float) -1.4180475 * hrSmoothed[0] + (float) 0.327023 * hrSmoothed[3]);
		
		coordinate[1] = (float) ((float)-2.0899155 * hrCommon[0] + (float) 0.37110716 + 
        (float) 0.13588113 * hrCommon[1] + (float) 8.042026 * sd1 +
        (float) -1.0278466 * sd2 + (float) 1.966162 * hrResampled[0] +
        (float) 1.5296823 * hrSmoothed[0] + (float) -0.035545126 * (freqBins[0] / freqBins[2]));
				
		classifiers[1] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[UPPER_LEFT][0], 2) + Math.pow(coordinate[1] - centroids[UPPER_LEFT][1], 2));						
		classifiers[2] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[LOWER_LEFT][0], 2) + Math.pow(coordinate[1] - centroids[LOWER_LEFT][1], 2));
		classifiers[3] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[UPPER_RIGHT][0], 2) + Math.pow(coordinate[1] - centroids[UPPER_RIGHT][1], 2));
		classifiers[4] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[LOWER_RIGHT][0], 2) + Math.pow(coordinate[1] - centroids[LOWER_RIGHT][1], 2));
		classifiers[0] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[CENTER][0], 2) + Math.pow(coordinate[1] - centroids[CENTER][1], 2));									
		int z = CENTER;				
		float minVal = classifiers[0];
		for(int p=0; p<5; p++) {	// find the nearest centroid 
			if(classifiers[p] < minVal) {
				minVal = classifiers[p];
				z = p;
			}
		}
		quadrant = z; // Get label of the predicted class.
		scoreQuadrant(quadrant, coordinate); // Use this info to score the point in the selected quadrant's unitary disc
		// Set auxiliary params
		float[] freqBins2 = spectralBands(hrDataSmoothed);
		ratio = (int) (( freqBins2[0] / freqBins2[2] )*100);			
		// The rating uses the raw intervals rather than the cleaned ones.
		rating = (int)(((float)-0.17*((successiveDiffRms(pls)*1000)-(float)23.60)+(float)5.98) * 10);		
	}
	
	
	private float successiveDiffRms(float[] aData) {
		float rmssd=0;

		float dataMean=mean(aData);
		// Reached only after mean() has already run on aData.
		if (aData == null || aData.length<=1){
			return 0;
		}
		ArrayList <Float> pureData= new ArrayList<Float>();

		//Preprocess data
		for (int i=0;i<aData.length;i++)
			if (aData[i]<1.1f*dataMean && aData[i]>0.9f*dataMean){
				pureData.add(aData[i]);
			}

		if (pureData.size()<=2){
			return 0;
		}
		
		int count =0;
		for (int i=1;i<pureData.size()-1;i++){
			Float diff=Math.abs(pureData.get(i+1)-pureData.get(i));
			if (diff<0.12f){
				rmssd+=Math.pow(diff,2);
				count++;
			}
		}
		// When no difference is below 0.12, the result is NaN.
		rmssd/=count;
		rmssd = (float) Math.sqrt(rmssd);

		return rmssd;
	}

	
	private void clearSamples() {
		pulses.clear();
		extra = 0;
	}
	
	// Control Rate Functions	
	public float complementHalf(float s) {			
		return 100-(s/(float)2);						
	}
	
	/**
	 * Adjusts an intensity value according to the given rate.
	 * @param s
	 * @param bpms
	 * @return the rate adjusted intensity value
	 */
	public float adjustForRate(float s, float bpms) {			
		
			// Exactly 100 maps to 0.
			if(s==100)
				s=0f;
			else {
				if(3<=bpms) {
					if(s<50f)
						s-= (s/100f)*0.45f;
					else 
						s-= 0.45f;
				} else if(2<=bpms&&bpms<3) {
					if(s<50f)
						s-= (s/100f)*0.30f;
					else
						s-= 0.3f;
				} else if(1.6f<=bpms&&bpms<2) {
					if(s<50f)
						s-= (s/100f)*0.15f;
					else
						s -= 0.15f;
				} else if(1.1f<=bpms&&bpms<1.6f) {
					// unchanged
				} else if(0.9f<=bpms&&bpms<1.1f) {
					if(s<=70f)
						s += 0.3f;
					else
						s += ((100f-s)/100f)*0.3f;
				} else if(bpms<0.9f) {
					if(s<=70f)
						s += 0.6f;
					else
						s += ((100f-s)/100f)*0.6f;
					}	
				}
	
		return s;
	}
	
	
	public int getQuadrant() {
		return quadrant;
	}

	public int estimateForDuration(int secs) {
		return (int) ((rating*ratio*secs)/6000f);
	}


	public boolean ingestSegment(float[] segment) {		
		// Segments shorter than 13000 samples are rejected without touching the buffer or the
		// carried interval.
		if(segment.length < 13000) 
			return false;		
		PeakDetector pndtor = new PeakDetector(segment);
		float[] values = pndtor.getIntervals();
		for(int x=0;x<values.length;x++) {
			// Adds the leftover from the previous segment to the first interval, so a pulse that
			// spans two segments counts as one interval.
			pulses.add((x==0)?values[x]+extra:values[x]);
		}
		// Kept in tail and restored after clearSamples, which resets extra to 0.
		float tail = pndtor.getTailInterval();
		extra = tail;		
		// When no intervals are found, the carried tail from this segment is kept and nothing is
		// classified.
		if(pulses.size()>0) {
			classifyBuffered();		
			// Clears the buffer so that every classification uses a single segment.
			clearSamples();
			extra = tail;
			return true;
		}
		return false;
	}


	public int getScore() {
		return score;
	}


	public int getRating() {
		return rating;
	}


	public int getAuxValue() {
		return auxValue;
	}


	public int getRatio() {		
		return ratio;
	}	
}
