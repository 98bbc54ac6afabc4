/*
 * Static bindings to the native TGECG library, loaded once when the class initializes; a load
 * failure is recorded in a flag instead of thrown, so TGLibECG's constructor can report it.
 */
package com.obrozo.ecg;

import android.app.Activity;

public class NativeECG extends Activity
{
	
	/**
	 * Stays 0 on a successful load and is set to 1 only when loading fails, after which calling
	 * any native method here throws UnsatisfiedLinkError.
	 */
	public static int libraryMissing;

	static
	{
		try
		{
			System.loadLibrary("TGECG");
		}
		catch (UnsatisfiedLinkError ule)
		{
			libraryMissing = 1;
		}
	}

	/*********************************
	*	Native Methods
	*********************************/
	
	public static native void tgECGInit();
	
	public static native void tgECGAddSample(int rawEEG);
	
	public static native int tgECGGetSmoothedRaw();
	
	public static native int tgECGGetHeartRate();

	public static native int tgECGGetRRint();
	
	public static native int tgECGComputeHRVNow();
	
	public static native int tgECGIsRPeak();

	public static native int tgECGComputeStressNow();

	public static native int tgECGComputeMoodNow();
	public static native double[] tgECGStressExportData();
	public static native void tgECGSetSignalQualityThreshold(int threshold);
	public static native int tgECGGetHRRobust();
	/**
	 * TGLibECG passes two arrays whose length equals the second argument.
	 */
	public static native int tgECGComputeHeartAge(int age, int actual_hrv_output_pt, int[] rri, int[] rrit);
	public static native int tgECGGetSignalQuality();
	public static native int tgECGGetTotalRriCount();

}
