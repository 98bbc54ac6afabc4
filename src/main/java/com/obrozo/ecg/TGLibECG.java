package com.obrozo.ecg;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TGLibECG
{
	// Constants

	public enum ECGException
	{
		ECG_NO_SUCH_FILE(0),
		ECG_NOT_ENOUGH_DATA(1),
		ECG_VALID_HEART_AGE(2),
		ECG_DUPLICATE_DELEGATE(3),
		ECG_HAERT_AGE_HAS_INITIALIZED(4),
		ECG_STRESS_HAS_INITIALIZED(5),
		ECG_INVALID_INPUT_AGE(6),
		ECG_INVALID_INPUT_NAME(7),
		ECG_INVALID_INPUT_HEIGHT(8),
		ECG_INVALID_INPUT_WEIGHT(9),
		ECG_INVALID_INPUT_HEARTAGE_OUTPUTPOINT(10),
		ECG_INVALID_INPUT_HEARTAGE_RECORDNUMBER(11),
		ECG_INVALID_INPUT_STRESS_OUTPUTPOINT(12), 
		ECG_INVALID_INPUT_HRV_OUTPUTPOINT(13),
		ECG_INVALID_INPUT_MOOD_OUTPUTPOINT(14),
		ECG_INVALID_INPUT_SIGNAL_QUALITY_THRESHOLD(15),
		ECG_MISS_SHARED_LIBRARY(16),
		ECG_SDK_NOT_INITIALIZED(17);

		ECGException(int code) {}
	};
	public TGLibECGCallback callback;
	private ECGException lastError;
	
	/*********************************
	*	Session Information
	*********************************/
	private boolean verbose = false;
	private boolean stressEnabled = true;
	private boolean heartAgeEnabled = true;
	private int lastRrInterval = 250;
	private boolean sdkInitialized = false;
	// some data to user
	private int smoothedRaw = 0;
	private int rrInterval = 0;
	private int heartRate = 0;
	private int hrvValue = 0;
	private int rPeakFlag = 0;
	private int moodValue = 0;
	private int moodMinCount = 14;
	private int moodPeriod = 4;
	private int moodOutputPoint = 30;
	private int sampleCount = 0;   
	private int signalQuality = 0;
	private int signalQualityThreshold = 3;
	private int hrRobust = 0;
	private int heartAge = 0;
	
	// heart age calculation
	private int age;   // age for heart caculation
	private File heartAgeFile = null;
	private FileReader fileReader = null;
	private FileWriter fileWriter = null;
	private BufferedWriter bufferedWriter = null;
	private BufferedReader bufferedReader = null;
	private PrintWriter printWriter = null;
	private String fileName = "";
	private String fileDir = "";
	private ArrayList recordFirstValues = new ArrayList();
	private ArrayList recordSecondValues = new ArrayList();
	private int heartAgeOutputPoint = 30;
	private int heartAgeSampleCount = 0;
	private boolean heartAgeInitialized = false; 
	private int heartAgeRecordNumber = 15;
	
	// stress index calculation
	
	private int hrvOutputPoint = 30;
	private File stressFile = null;
	private FileWriter stressFileWriter = null;
	private BufferedWriter stressBufferedWriter = null;
	private PrintWriter stressPrintWriter = null;
	private int stressOutputPoint = 30;
	private boolean stressPending = false;
	private int stressValue = 0;
	
	/**
	 * TGLibECG constructor, 
	 * 
	 * 
	 * @param  callback  this is an object which implements the TGLibECGCallback interface, all data will be sent on the dataReceived(int message, Object data) function.
	 * @see TGLibECGCallback
	 */
	public TGLibECG(TGLibECGCallback callback)
	{
		// The SDK counts as initialized only when the library loaded and a callback was given;
		// otherwise every public method reports ECG_SDK_NOT_INITIALIZED through callback, which
		// throws if callback is null.
		int libraryMissing;
		libraryMissing = NativeECG.libraryMissing;
		if(libraryMissing == 0){
			if(callback != null){
				this.callback = callback;
				sdkInitialized = true;
			}
			// reset() returns early with an error when callback was null, since sdkInitialized is
			// still false here.
			reset();
			
		} else
		{
			if(callback != null){
				this.callback = callback;
				lastError = ECGException.ECG_MISS_SHARED_LIBRARY;
				callback.dataReceived(99, lastError);
			}
		}
			
	}
	
	
	/***********************************
	*	Outer functions
	***********************************/
	
	/*
	*     Get heart age after operation of Heart Age
	*     Returns: void
	*/
	private void computeHeartAgeFromFile(){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		if(heartAgeInitialized == true){
			try{
				fileReader = new FileReader(heartAgeFile);
				bufferedReader = new BufferedReader(fileReader); 
				String temp;
				while ((temp = bufferedReader.readLine())!= null){ 
				    // Lines are expected as "<stamp>-<hrv>,<count>"; the stamp format used in
				    // addSample puts a '-' inside the zone offset, so indexOf finds the first
				    // dash, before that offset.
				    int dashNumber = temp.indexOf("-");
				    int commaNumber = temp.indexOf(",");
				    String hrv = temp.substring(dashNumber+1, commaNumber); //hrv
				    String RRint = temp.substring(commaNumber+1);
				    recordFirstValues.add(hrv);
				    recordSecondValues.add(RRint);
				}
				
			} catch (FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			if(verbose)
			{
				int size = recordFirstValues.size();
			}
			
			//close file 
			if(bufferedReader != null){
				try {
					bufferedReader.close();
					fileReader.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
			
			// Keeps at most heartAgeRecordNumber records; exactly that many still counts as not
			// enough data, though it is passed to the native call.
			if(recordFirstValues.size() > heartAgeRecordNumber){
				heartAgeSampleCount = heartAgeRecordNumber;
				if(sdkInitialized == true) {
					lastError = ECGException.ECG_VALID_HEART_AGE;
					callback.dataReceived(99, lastError);
				}
			}else{
				heartAgeSampleCount = recordFirstValues.size();
				if(sdkInitialized == true) {
					lastError = ECGException.ECG_NOT_ENOUGH_DATA;
					callback.dataReceived(99, lastError);
				}
			}
			
			int[] HRVTest = new int[heartAgeSampleCount];
			int[] RRintTest = new int[heartAgeSampleCount];
			
			//get the latest the same number record as heartAgeSampleCount of HRV and RRint, e.g., if heartAgeSampleCount =15, get the latest 15 HRV, RRint
			for(int i = recordFirstValues.size()-heartAgeSampleCount; i < recordFirstValues.size() ; i++){
				HRVTest[i - recordFirstValues.size()+ heartAgeSampleCount]= Integer.parseInt((String)recordFirstValues.get(i));
				RRintTest[i - recordFirstValues.size()+ heartAgeSampleCount]= Integer.parseInt((String)recordSecondValues.get(i));
			}
			
			// e.g. 15 pairs record
			heartAge = NativeECG.tgECGComputeHeartAge(age,heartAgeSampleCount,HRVTest,RRintTest);
			if(sdkInitialized == true) {
				callback.dataReceived(107, heartAge);
			}
			// Lists are cleared so the next call rereads the whole file instead of appending
			// duplicates.
			recordFirstValues.clear();
			recordSecondValues.clear();
			
			
		}
		
	}
	
	
	/**
	 * Export stress index data
	 * 
	 * Returns: void
	 */
	private void exportStressData(double[] data)
	{

		try
		{
			// Overwrites the stress file each time; stressFile is never assigned in this class, so
			// it stays null.
			stressFileWriter = new FileWriter(stressFile, false);
			stressBufferedWriter = new BufferedWriter(stressFileWriter);
			stressPrintWriter = new PrintWriter(stressBufferedWriter);
			for (int i = 0; i < data.length; i++)
			{

				if (verbose)
				{
					double printData = data[i];
				}
				stressPrintWriter.println(data[i]);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		if (stressPrintWriter != null)
		{
			stressPrintWriter.flush();
			stressPrintWriter.close();
			try
			{
				stressBufferedWriter.close();
				stressFileWriter.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * append format: HRV - RRint
	 * 
	 */
	private boolean appendToFile(String append){
		
		if(heartAgeFile != null){
			try {
				// Opened in append mode so each session adds one record line to the user's history
				// file.
				fileWriter = new FileWriter(heartAgeFile, true);
				bufferedWriter = new BufferedWriter(fileWriter);
				printWriter = new PrintWriter(bufferedWriter);
				printWriter.println(append);
			} catch (IOException e){
				e.printStackTrace();}
		}
		if(printWriter != null){
			printWriter.flush();
			printWriter.close();
			try {
				bufferedWriter.close();
				fileWriter.close();
			} catch (IOException e){
				e.printStackTrace();}
		}	
		return true;
		
	}
	
	
	/**
	 * determine if the signal is a R peak
	 * Returns: boolean, 
	 * 					true if it is a R peak
	 * 					false otherwise
	 */
	private static boolean isRPeak(){
		
		// Queries the native flag a second time on the false branch; callers in addSample call
		// this repeatedly per sample and rely on each call returning the same state.
		if(NativeECG.tgECGIsRPeak() == 1){
			return true;
			
		}else{
			NativeECG.tgECGIsRPeak();
			return false;
		}
	}

	// user configuration functions
	
	public void setHrvOutputPoint(int hrvOutputPoint){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
 
		// Out-of-range values fall back to 30 and report an error rather than being clamped to the
		// nearest bound.
		if(hrvOutputPoint < 30 || hrvOutputPoint > 512){
			this.hrvOutputPoint = 30;  
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_INVALID_INPUT_HRV_OUTPUTPOINT;
				callback.dataReceived(99, lastError);
			}
		}else{
			this.hrvOutputPoint = hrvOutputPoint;
		}  
	}
	
	/**
	 * Insert a sample data into the library, automatically recalculate HRV, HeartRate and other data in a period set by setHrvOutputPoint() 
	 * Returns: void
	 * @param  rawEEG raw sample value. 
	 * @param poorSignal signal status; the sample is processed only when it is 200, any other value resets the library. 
	 */
	
	
	public void addSample(int rawEEG, int poorSignal) {

		if (sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99, lastError);
			return;
		}
		
		// Any status other than 200 sends smoothedRaw 0 and restarts the native state, so counts
		// and configured output points return to defaults.
		if ((poorSignal != 200)) {
			if(sdkInitialized == true) {
				callback.dataReceived(100, 0);
			}
			this.reset();
			return;
		}

		NativeECG.tgECGAddSample(rawEEG);
		
		this.smoothedRaw = NativeECG.tgECGGetSmoothedRaw();
		if(sdkInitialized == true) {
			callback.dataReceived(100, this.smoothedRaw);
		}

		if (isRPeak() == true) { // if input sample is a r peak, return 1
			rPeakFlag = 1;
		} else if (isRPeak() == false) { // if input sample is not a r peak,
											// return 0
			rPeakFlag = 0;
		}
		if(sdkInitialized == true) {
			callback.dataReceived(104, rPeakFlag); 
		}

		rrInterval = NativeECG.tgECGGetRRint();
		// Intervals under 250 are replaced with the previous accepted value; lastRrInterval starts
		// at 250 after reset.
		if (rrInterval >= 0) { // negative when there is no new RR interval
			if (rrInterval < 250) {
				rrInterval = lastRrInterval;
			}
			lastRrInterval = rrInterval;

			if (verbose) {
			}
			if(sdkInitialized == true) {
				callback.dataReceived(102, rrInterval);
			}

		}

		heartRate = NativeECG.tgECGGetHeartRate();
		if (heartRate >= 0) { // negative when there is no new HeartRate
			if (verbose) {
			}
			if(sdkInitialized == true) {
				callback.dataReceived(101, heartRate);
			}

		}
		
		// special value

		if (isRPeak() && (getRriCount() > 0) && ((getRriCount() % hrvOutputPoint) == 0)) { 
			this.hrvValue = NativeECG.tgECGComputeHRVNow();
			if (verbose) {
			}
			if(sdkInitialized == true) {
				callback.dataReceived(103, hrvValue);
			}
		}

		if (isRPeak() && (getRriCount() >= moodMinCount)) { 
			moodValue = NativeECG.tgECGComputeMoodNow();
			// With output point 30 and period 4, mood is delivered at counts 30, 34, 38; it is
			// still computed from count moodMinCount.
			if ((getRriCount() - moodOutputPoint) >= 0
					&& (getRriCount() - moodOutputPoint) % moodPeriod == 0) { // deliver every moodPeriod RR intervals from moodOutputPoint on
				if (verbose) {
				}
				if(sdkInitialized == true) {
					callback.dataReceived(105, moodValue);
				}

			}
		}
		
		// stressPending is only ever set false in this class, so this block runs only if something
		// else sets it.
		if(isRPeak() && (getRriCount() > 0) 
				&& ((getRriCount() % stressOutputPoint) == 0) && stressEnabled && stressPending){ // when a particular RRintPeriod is got
		   this.stressValue = NativeECG.tgECGComputeStressNow();
		   if(verbose) {
		   }
		   
			if(sdkInitialized == true) {
				callback.dataReceived(106, stressValue);
			}
		   this.exportStressData(NativeECG.tgECGStressExportData());
		   stressPending = false;
		}
		
		// Fires once, when the RR count equals heartAgeOutputPoint exactly; the flag is cleared so
		// a restart needs startHeartAge again.
		if((isRPeak() && (heartAgeEnabled == true) && (getRriCount() > 0) && (getRriCount() == heartAgeOutputPoint)&&(heartAgeInitialized == true))){
			int hrv = NativeECG.tgECGComputeHRVNow(); 
			if(verbose) {
			}
			// Timestamp is formatted in GMT so records from different devices sort consistently.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ssZZZZZ");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String append = String.format("%s-%d,%d", sdf.format(new Date()), hrv, heartAgeOutputPoint);   // add it into file
			boolean result_file = appendToFile(append);
			if(verbose){							
			}
			this.computeHeartAgeFromFile();   // calculate the heart age

			heartAgeInitialized = false;
		}

		if ((isRPeak())) {
			this.hrRobust = NativeECG.tgECGGetHRRobust();
			if(sdkInitialized == true) {
				callback.dataReceived(108, hrRobust);
			}

		}
		sampleCount++;
	}
	
	/**
	 * Initialization User Information For Heart Age
	 * Returns: void
	 * @param userName each user has a unique userName 
	 * @param userAge User age, between 16 and 90
	 * @param filePath must be empty to keep the record File in the external storage 
	 */
	
	
	public void startHeartAge(String userName, int userAge, String filePath){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		if(heartAgeInitialized == true){
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_HAERT_AGE_HAS_INITIALIZED;
				callback.dataReceived(99,lastError);
			}
			return;
		}
		// Rejected age leaves earlier values unchanged and heart age stays uninitialized.
		if( userAge < 16 || userAge > 90 ){
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_INVALID_INPUT_AGE;
				callback.dataReceived(99,lastError);
			}
			return;
		}else{
			this.age = userAge;
		}
		if("".equals(userName)) {
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_INVALID_INPUT_NAME;
				callback.dataReceived(99,lastError);
			}
			return;
		}else{fileName = userName+".txt";}
		// A non-empty filePath, or unmounted storage, reports ECG_NO_SUCH_FILE and leaves heart
		// age uninitialized.
		if("".equals(filePath) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){   // file in the external storage
			fileDir = Environment.getExternalStorageDirectory() + "/Android/data/com.obrozo.thinkgear/files/HeartAge"; 
			File dir = new File(fileDir);  
			if(!dir.exists()){  
				dir.mkdirs();
			}
			heartAgeFile = new File(dir, fileName);			
			if(!heartAgeFile.exists()){
				if(verbose){
				}
				try{
					heartAgeFile.createNewFile();
					if(verbose){
					}
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}else{
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_NO_SUCH_FILE;
				callback.dataReceived(99,lastError);
			}
			return;
		}
		heartAgeInitialized = true;
	}
	
	
	/**
	 * Set verbose mode, in case you need more data
	 *
	 * Returns: void
	 *  
	 * @param enable  true/false
	 * 
	 */
	
	public void setVerbose(boolean enable)
	{
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		verbose = enable;
	}
	
	/**
	 * choose a point to trigger heartAge calculating
	 * Returns: void
	 *  
	 * @param heartAgeOutputPoint
	 *            default value is 30
	 */
	public void setHeartAgeOutputPoint(int heartAgeOutputPoint){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		if(heartAgeOutputPoint < 30 || heartAgeOutputPoint > 512){
			this.heartAgeOutputPoint = 30;    // default값!!!!********
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_INVALID_INPUT_HEARTAGE_OUTPUTPOINT;
				callback.dataReceived(99, lastError);
			}
		}else{
			this.heartAgeOutputPoint = heartAgeOutputPoint;
		}
	}
	
	/**
	 * Get the signal quality of the current raw signal inputted into Add sample
	 *  function. (value between 1 and 5, 1 the lowest quality, 5 the highest
	 *  quality)
	 * 
	 * Returns: int  quality value
	 *   
	 */
	public int getSignalQuality(){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			//-1 means there are errors
			return -1;
		}
		this.signalQuality = NativeECG.tgECGGetSignalQuality();
		return this.signalQuality;
	}

	/**
	 * choose the number of HRV, RRint records used for the heart age 
	 * Returns: void
	 *  
	 * @param heartAgeRecordNumber
	 *            default value is 15
	 */
	public void setHeartAgeRecordNumber(int heartAgeRecordNumber){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		// Any positive count is accepted; there is no upper bound.
		if(heartAgeRecordNumber > 0){
			this.heartAgeRecordNumber = heartAgeRecordNumber;
		}else{
			this.heartAgeRecordNumber = 15;
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_INVALID_INPUT_HEARTAGE_RECORDNUMBER;
				callback.dataReceived(99, lastError);
			}
		}
	}
	
	/**
	 * Get number of total RR intervals recorded
	 * 
	 * Returns: int total number of RR intervals
	 */
	public int getRriCount(){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			//-1 means there are errors
			return -1;
		}
		return NativeECG.tgECGGetTotalRriCount();
	}
	
	/**
	 * set the RR interval count from which moods are delivered
	 *  
	 * Returns: void
	 *  
	 * @param moodOutputPoint
	 *            default value is 30
	 */
	public void setMoodOutputPoint(int moodOutputPoint){
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		if(moodOutputPoint < 30 || moodOutputPoint >512){
			this.moodOutputPoint = 30;		// default!!!!******
			if(sdkInitialized == true) {
				lastError = ECGException.ECG_INVALID_INPUT_MOOD_OUTPUTPOINT;
				callback.dataReceived(99, lastError);
			}
			
		}else{
			this.moodOutputPoint = moodOutputPoint;
		}
		
	}
	
	
	/**
	 * Reset all internal states
	 * 
	 * Returns: void
	 */
	public void reset(){
		// Restores lastRrInterval and output points to defaults and drops any started heart-age
		// session; verbose and the signal-quality threshold are kept.
		if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		this.lastRrInterval = 250;
		NativeECG.tgECGInit();
		this.sampleCount = 0;
	    this.hrvOutputPoint = 30;
	    this.moodOutputPoint = 30;
	    this.stressPending = false;
	    this.stressOutputPoint = 30;
	    this.heartAgeInitialized = false;
	    this.heartAgeRecordNumber = 15;
	    this.heartAgeOutputPoint = 30;

	}
	
	
	/**
	 * Set the threshold of signal quality, any quality value below the threshold will be
	 *  considered as bad quality and vice versa.
	 *  
	 * Returns: void
	 *  
	 * @param threshold
	 *           default value is 3
	 */
	 
	 public void setSignalQualityThreshold(int threshold){
		 if(sdkInitialized == false) {
			lastError = ECGException.ECG_SDK_NOT_INITIALIZED;
			callback.dataReceived(99,lastError);
			return;
		}
		 
		 // Accepts 1..5 matching the quality scale; anything else resets to 3, which is still
		 // pushed to the native side.
		 if( threshold > 0 && threshold <= 5){
			 this.signalQualityThreshold = threshold;
		 }else {
			 this.signalQualityThreshold = 3;
			 if(sdkInitialized == true) {
				lastError = ECGException.ECG_INVALID_INPUT_SIGNAL_QUALITY_THRESHOLD;
				callback.dataReceived(99, lastError);
			}
		 }
		 NativeECG.tgECGSetSignalQualityThreshold(this.signalQualityThreshold);
	 }
	
	
	
}
