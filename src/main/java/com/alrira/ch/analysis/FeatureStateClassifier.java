package com.alrira.ch.analysis;

import java.util.ArrayList;

/**
 * Classifies a signal into one of five regions around fixed centroids and keeps the score, ratio
 * and rating of the last run in fields.
 */
public class FeatureStateClassifier {

	private final static int CENTER = 0;
	private final static int UPPER_LEFT = 1;
	private final static int LOWER_LEFT = 2;
	private final static int UPPER_RIGHT = 3;
	private final static int LOWER_RIGHT = 4;
	
	/**
	 * Row order must match the region constants, since each constant is used as the row index.
	 */
	private float[][] centroids = { {0,0}, {-1,1}, {-1,-1}, {1,1}, {1,-1} };
	private int quadrant = CENTER;
	private int score = 0;
	private int ratio = 0;									// low band share of the spectrum, in percent
	private int rating = 0; 								// derived from the RMSSD of the raw signal
	private int auxValue = 0;
	
	
	/**
	 * Scores the point by its projection onto the chosen centroid's direction; for (-2,2) in the
	 * upper left, |4|/1.414 = 2.83, minus 0.71, divided by 4.24 gives 49.
	 */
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
			// This case divides by 3 times the norm while the other regions divide by 2, so equal
			// projections score lower here.
			score = (int) (((vecDotProd/vectorL2norm - (vectorL2norm/2)) / (3*vectorL2norm))*100);
			// A score over 100 is set to 95, so values from 96 to 100 can pass through unchanged
			// and rank above a clamped one; negative scores are left as they are.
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
	 * @param ppgSignal
	 * @return low band, high band and their sum; all zero for 128 samples or fewer
	 */
	private float[] spectralBands(float[] ppgSignal) {
		// freqDomainOpts:
		// 0: Bandwidth 0.04-0.15Hz (LF)
		// 1: Bandwidth 0.15-0.40Hz (HF)
		// 2: Total spectrum density
		
		int windowlen = 64;
		float freqDomainOpts[] = new float[3];
		float vmean = mean(ppgSignal);
		float freqDomainbuff[];
		Complex[] plainpart;
		Complex[] fftResults;
		// Normalize signal
		for(int i=1;i<ppgSignal.length;i++)
			ppgSignal[i] -= vmean;					
		int maxwindow = 0;
		float delta = (float)1/(float)windowlen;		
		// With 128 samples or fewer the result stays all zero, and the callers'
		// freqBins[0]/freqBins[2] then gives NaN.
		if (ppgSignal.length > 128) {
			maxwindow = 128;
			plainpart = new Complex[128];
			for(int p=0; p<maxwindow; p++) {
				// Takes samples 1 to 128, so at least 129 samples are needed.
				int index = p+1;						
				plainpart[p] =  new Complex(ppgSignal[index], 0);				
			}								
			fftResults = FourierTransforms.fft(plainpart); // compute FFT of the signal			
			freqDomainbuff = new float[fftResults.length/2];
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
		// Divides by length-1 because only the samples after the first are summed; a single sample
		// gives a division by zero.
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
		// A one-element array divides by zero; float division gives NaN or infinity and no
		// exception.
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
		// Divides by length-2 because the n-1 samples after the first get the sample correction;
		// with two samples this is a division by zero.
		stddev /= (float)(abuffer.length-2);
		stddev = (float) Math.sqrt(stddev);			
		return stddev;
	}
	
	private void classify(float[] rawSignal) {
		int highCount=0;
		float coordinate[] = new float[2];
		float[] classifiers = new float[5];
		float mean = mean(rawSignal);
		float[] hrDataPreCleaned;
		
		for(int i=1;i<rawSignal.length;i++) {
			// Keeps samples within 80% to 120% of the mean; index 0 is not counted here because it
			// is copied unconditionally below.
			if(rawSignal[i] <= mean*1.2f && rawSignal[i] >= mean*0.8f) {
				highCount++;
			}
		}
		
		hrDataPreCleaned = new float[highCount+1];
		
		int l=1;
		// The first sample is always kept because mean() and the other statistics skip index 0.
		hrDataPreCleaned[0] = rawSignal[0];
		for(int i=1;i<rawSignal.length;i++) {
			if(rawSignal[i] <= mean*1.2f && rawSignal[i] >= mean*0.8f)
				hrDataPreCleaned[l++] = rawSignal[i]; 
		}
		
		float[] hrDataResampled = new UniformResampler().resampleFloats(hrDataPreCleaned);
		float[] hrDataSmoothed = new SignalResampler().smoothByWindow(hrDataPreCleaned);
		HrvStats stats = new HrvStats(hrDataPreCleaned);
		float sd1 = stats.getShortTermSd();
		float sd2 = stats.getLongTermSd();
		
		// Each moments result holds kurtosis, mu/sigma, sigma/mu and skewness at indices 0 to 3;
		// the projections below depend on this order.
		float[] hrCommon = moments(hrDataPreCleaned);
		float[] hrResampled = moments(hrDataResampled);
		float[] hrSmoothed = moments(hrDataSmoothed);
		
		// spectralBands subtracts the mean in place, so hrDataResampled is changed here after its
		// moments have already been taken.
		float[] freqBins = spectralBands(hrDataResampled);
		
		// Project the features onto a 2D point

		coordinate[0] = (float) ((float) 5.1133647 * hrCommon[0] -(float) 4.2610154 + 
	    (float) 33.14657 * hrCommon[3] - (float) 1.74212 * hrCommon[1] - (float) 4.8446 * (sd2/sd1) -
	    (float) 43.7679 * hrResampled[3] + (float) 1.559228 * hrResampled[1] +
	    (float) 2.149887 * hrSmoothed[0] - (float) 14.4872 * hrSmoothed[3]);
		
		coordinate[1] = (float) ((float)-5.06193 * hrCommon[0] - (float) 1.8135711 + 
        (float) 0.202605 * hrCommon[1] - (float) 145.46 * sd1 +
        (float) 117.2986 * sd2 + (float) 8.738803 * hrResampled[0] -
        (float) 3.62014 * hrSmoothed[0] - (float) 0.10632 * (freqBins[0] / freqBins[2]));
				
		classifiers[1] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[UPPER_LEFT][0], 2) + Math.pow(coordinate[1] - centroids[UPPER_LEFT][1], 2));						
		classifiers[2] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[LOWER_LEFT][0], 2) + Math.pow(coordinate[1] - centroids[LOWER_LEFT][1], 2));
		classifiers[3] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[UPPER_RIGHT][0], 2) + Math.pow(coordinate[1] - centroids[UPPER_RIGHT][1], 2));
		classifiers[4] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[LOWER_RIGHT][0], 2) + Math.pow(coordinate[1] - centroids[LOWER_RIGHT][1], 2));
		classifiers[0] = (float) Math.sqrt(Math.pow(coordinate[0] - centroids[CENTER][0], 2) + Math.pow(coordinate[1] - centroids[CENTER][1], 2));									
		int z = CENTER;				
		float minVal = classifiers[0];
		// Starts from the center distance, so a tie keeps the lower index and the center wins
		// equal distances.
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
		// Gives the LF share in percent; NaN when the bands are all zero, and the int cast turns
		// NaN into 0.
		ratio = (int) (( freqBins2[0] / freqBins2[2] )*100);			
		// Maps the RMSSD in milliseconds linearly and scales it by 10; at 23.6 ms the rating is
		// 59.
		rating = (int)(((float)-0.17*((successiveDiffRms(rawSignal)*1000)-(float)23.60)+(float)5.98) * 10);		
	}
	
	
	private float successiveDiffRms(float[] aData) {
		float rmssd=0;

		float dataMean=mean(aData);
		// The null check runs after mean(), so a null array throws before it is reached.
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
		// Starts at i=1, so the difference between the first two kept values is never used.
		for (int i=1;i<pureData.size()-1;i++){
			Float diff=Math.abs(pureData.get(i+1)-pureData.get(i));
			if (diff<0.12f){
				rmssd+=Math.pow(diff,2);
				count++;
			}
		}
		// When no difference is below 0.12, count is 0 and the result is NaN.
		rmssd/=count;
		rmssd = (float) Math.sqrt(rmssd);

		return rmssd;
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
		
			// A value of exactly 100 resets to 0 whatever the rate is.
			if(s==100)
				s=0f;
			else {
				if(3<=bpms) {
					// Below 50 the value is reduced in proportion, by 0.45% of itself; at 50 or
					// more it is reduced by a fixed 0.45.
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
					// Increases are damped above 70, so the value approaches 100 without reaching
					// it; at 80 the step is 0.2*0.3 = 0.06.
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
		// For rating 59, ratio 40 and 60 s this gives 59*40*60/6000 = 23.
		return (int) ((rating*ratio*secs)/6000f);
	}


	public boolean analyze(float[] rawSignal) {		
		classify(rawSignal);
		return true;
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
