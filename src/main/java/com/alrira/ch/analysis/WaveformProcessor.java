/*
 * Estimates a low-to-mid band power ratio of beat-interval variability over sliding windows of
 * incoming samples and classifies the ratios. addSamples buffers chunks and, whenever a full
 * window is held, runs processSegment on the oldest 60000 samples, then drops the first 6000, so
 * windows overlap by 54000. processSegment turns peak intervals into a cleaned, resampled series,
 * takes a 128-point FFT and appends the band-power ratio to ratioHistory. The classification
 * methods rank every stored ratio against the history's extremes.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;
import java.util.Arrays;

public class WaveformProcessor {
    private float[] intervals;
    /**
     * meanInterval, intervals and both band powers are overwritten by each processSegment call and
     * describe the latest window only.
     */
    private float meanInterval = 0;
    private float peakPower = 0;
    private float basePower = 0;
    private ArrayList<Float> sampleBuffer = new ArrayList<Float>();
    private ArrayList<Float> ratioHistory = new ArrayList<Float>();
    private int chunkSize = 6000;
    private int windowLength = 60000;
    private int bufferCapacity = 3*60000*10/100 ;
    private float[] outputBuffer = new float[bufferCapacity];
    /*
     * Global use threshold to tune classification
     */
    private float upperFactor = (float) 1.5;
    private float lowerFactor = (float) 0.5;
    private float lowFactor = (float) 0.03;
    private float midLowFactor = (float) 0.3;
    private float midHighFactor = (float) 0.4;
    private float highFactor = (float) 0.5;
    
    Boolean ready = false;
    
 	/***
     * Find high & low extremes
     */
    private float[] findExtremes(ArrayList<Float> out){
		// Callers must pass a non-empty list; sorting a copy leaves ratioHistory in its original
		// order.
		float[] extre = new float[2];
    	float[] arr = new float[out.size()];
    	for (int i=0; i<out.size(); i++) {
    		arr[i] = out.get(i);
    	}
    	Arrays.sort(arr);
    	extre[0] = arr[out.size()-1];
    	extre[1] = arr[0];;
    	return extre;
    }
    
	private boolean processSegment(float[] uV) {
		ArrayList<Float> spectrum = new ArrayList<Float>();
		
		PeakDetector pd = new PeakDetector(uV);
 		meanInterval = pd.getMeanInterval();
 		intervals = pd.getIntervals();
 		float[] smoothed = new float[intervals.length];
 		//过滤基线突变
 		smoothed[0] = intervals[0];
 		for (int i=1; i<intervals.length; i++) {
 			// Intervals within 0.5 to 1.5 times the mean are kept; e.g. with mean 800, an interval
 			// of 1300 exceeds 1200 and is replaced by the average of the five preceding raw
 			// intervals, or by the mean for the first five.
 			if ( intervals[i]<=upperFactor*meanInterval && intervals[i]>=lowerFactor*meanInterval ) {
 				smoothed[i] = intervals[i];
 			}
 			else if (i>5) {
 				smoothed[i] = (intervals[i-1]+intervals[i-2]+intervals[i-3]+intervals[i-4]+intervals[i-5])/5;
 			}
 			else {
 				smoothed[i] = meanInterval;
 			}
 		}
       	final UniformResampler resampler=new UniformResampler();
	    resampler.setInterval((float) 0.25);
	    smoothed = resampler.resampleFloats(smoothed);
	    //DC Offset
	    float mean = averageExcludingFirst(smoothed);
	    for (int i=1; i<smoothed.length; i++) {
	    	smoothed[i] = smoothed[i]-mean;
	    }
	    //FFT
	    if (smoothed.length > 128) {
	    	final int fftSize = 128;
	    	final Complex[] xp = new Complex[fftSize];
	    	for(int i=0; i < fftSize; i++)
	             xp[i] = new Complex(smoothed[i+1], 0.0f);
	        Complex[] fs = FourierTransforms.fft(xp);
	        // Magnitudes of the first half of the bins form the spectrum for the band-power step.
	        for (int i=0; i<fs.length/2; i++) {
	        	spectrum.add( (float) Math.sqrt(Math.pow(Math.abs(fs[i].getReal()),2) + Math.pow(Math.abs(fs[i].getImaginary()),2)) ); 
	        }
	        //power within selected frequency bands
	        BandPowerCalculator bpc = new BandPowerCalculator(spectrum);

	        basePower = bpc.midBandPower();
	        peakPower = bpc.lowBandPower();
	         
	        // A zero power in either band adds no ratio, so ratioHistory can grow by less than one
	        // entry per window.
	        if ( peakPower!=0 && basePower!=0 ) {
	        	ratioHistory.add( peakPower/basePower );
	        }
	        
	        return true;
	    }
	    else {
		    return false;
	    }
    }

   	private float averageExcludingFirst(float[] array){
		float mean = 0;
		if (array.length>1) {
	    	for (int i=1; i<array.length; i++) {
	    		mean = mean + array[i];
	    	}
	    	mean = mean / (array.length-1);
	    }
    	return mean;
    }
    
    private void discardOldest() {
    	// Removing from the front keeps sampleBuffer oldest-first, which the window copy in
    	// addSamples relies on.
    	for (int i=0;i<chunkSize;i++) {
    		sampleBuffer.remove(0);
    	}
    }
    
    private int[] classifyRatios() {
    	int[] classification = new int[ratioHistory.size()];
    	if (ratioHistory.isEmpty())
    		return classification;
    	
        float[] bounds = findExtremes(ratioHistory);
        // bounds[0] is the largest ratio and bounds[1] the smallest.
        float baseBound = (bounds[0]-bounds[1])*lowFactor;	//0.03
        float lowerBound = bounds[0]*midLowFactor;	//0.3
        float upperBound = bounds[0]*midHighFactor;	//0.4
        float peakBound = bounds[0]*highFactor;	//0.5
        
        // With largest 10 and smallest 2, the bounds are 0.24, 3, 4 and 5: 0.2 gives 0, 3.5 gives
        // 2, 6 gives 3, and 4.5 or 2 give 1.
        for (int i=0; i<ratioHistory.size(); i++) {
        	float value = ratioHistory.get(i);
        	if (value < baseBound) { classification[i]= 0; }
        	else if (value > lowerBound &&	value < upperBound) { classification[i]= 2; }
        	else if (value > peakBound) { classification[i]= 3; }
        	else { classification[i]= 1; }
        }
        return classification;
    }
    
    public boolean addSamples(float[] samples) {
    	// Chunks shorter than 6000 samples are refused and not stored.
    	if (samples.length>=chunkSize) {
    		for (int i=0;i<samples.length;i++) {
    			sampleBuffer.add(samples[i]);
    		}
    	} else {
    		return false;
    	}
    	
    	// Ten 6000-sample chunks fill the first window; after that, each further 6000-sample chunk
    	// gives one more window, since each pass drops 6000.
    	while (sampleBuffer.size()>=windowLength) {
    		float[] window = new float[windowLength+1];
    		for (int i=0;i<windowLength;i++) {
    			window[i] = sampleBuffer.get(i);
    		}
    		processSegment(window);
    		discardOldest();
    	}
    	return true;
    }
    public int[] getClassifications() {
    	return classifyRatios();
    }
    
    public boolean isReady() {
    	return ready;
    }
    public float[] getOutputBuffer() { return outputBuffer; }
    public int getLastClass() {
    	// -99 means no ratio has been stored yet.
    	if (ratioHistory.isEmpty())
    		return -99;
    	int[] classification = new int[ratioHistory.size()];
    	
        float[] bounds = findExtremes(ratioHistory);
        float baseBound = (bounds[1]-(bounds[0]))*lowFactor;	//0.03
        float lowerBound = bounds[0]*midLowFactor;	//0.3
        float upperBound = bounds[0]*midHighFactor;	//0.4
        float peakBound = bounds[0]*highFactor;	//0.5
        
        for (int i=0; i<ratioHistory.size(); i++) {
        	float value = ratioHistory.get(i);
        	if (value < baseBound) { classification[i]= 0; }
        	else if (value > lowerBound &&	value < upperBound) { classification[i]= 2; }
        	else if (value > peakBound) { classification[i]= 3; }
        	else { classification[i]= 1; }
        }
        		
        // The class of the newest ratio, the last one added, is returned.
        if (classification.length==0) 
        	return -99;
        else 
        	return classification[classification.length-1];
    }
}
