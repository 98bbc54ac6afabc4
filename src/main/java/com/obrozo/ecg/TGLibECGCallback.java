package com.obrozo.ecg;

/**
 * CallBack from library to APP. APP will receive data from library via this callback.
 * 
 *
 */
public interface TGLibECGCallback {
	
	/**
	 * DataReceivedCallback CallBack
	 *
	 * message = 100, data = smoothedRaw (0 when the sample was not processed)
	 * message = 101, data = HeartRate
	 * message = 102, data = RR Interval (per value)
	 * message = 103, data = HrvValue (every hrvOutputPoint RR intervals, default is 30)
	 * message = 104, data = RPeakFlag
	 * message = 105, data = MoodValue (every moodPeriod RR intervals from moodOutputPoint on)
	 * message = 106, data = StressValue (every stressOutputPoint RR intervals, default is 30)
	 * message = 107, data = heartAge (when heartAgeOutputPoint is reached, default is 30)
	 * message = 108, data = HRRobust (every R peak)
	 * 
	 * For Error Code
	 * message = 99, data = Last Error Code
	 *
	 */

	public void dataReceived(int message, Object data);
}
