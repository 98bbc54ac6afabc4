package com.velveria.pclinklibrary.meter;

import android.os.Looper;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.interfaces.getStorageDataRecordInterface;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class is for the general KNV weight scale meter.
*/

public class GeneralKNVWeightScaleMeter extends AbstractMeter {	
	
	/**
	 * What the handler receives on a KNV record import.
	 */
	public final static int MESSAGE_GET_KNV_RECORD = 1;
	
	/**
	 * What the handler receives when a KNV record import fails.
	 */
	public final static int MESSAGE_GET_KNV_RECORD_FAILED = 2;
	
	/**
     * The usual constructor for subclasses.
     *  
     * @param con						the connection
     * @param user						the user currently used (will not be used for the meter which does not have the user functionality)
     * 
     */
	public GeneralKNVWeightScaleMeter(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
		super(con, user);
	}
	
	/**
     * A constructor with design limits for subclasses.
     * It starts importing the KNV record right away.
     * 
     * @param con						the connection
     * @param user						the user currently used (will not be used for the meter which does not have the user functionality)
     * @param designMinSystolic   		the design minimum systolic blood pressure
     * @param designMaxSystolic   		the design maximum systolic blood pressure
     * @param designMinDiastolic  		the design minimum diastolic blood pressure
     * @param designMaxDiastolic  		the design maximum diastolic blood pressure
     * @param getStorageDataRecordListener		it is notified with the imported record
     * 
     */
	public GeneralKNVWeightScaleMeter(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic, getStorageDataRecordInterface getStorageDataRecordListener) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
		
		// The listener must be set before the import starts, so that the thread can report to it.
		mHandler = getStorageDataRecordListener;
		
		// Starts the import from the constructor. The index and user passed here are ignored apart
		// from the user check.
		getStorageDataRecord(0, PCLinkLibraryEnum.User.User1);
	}
	
	/**
     * This method starts the import thread once. The record is delivered to the listener
     * and can be read with getRecord().
     * 
     * @param index							not used
     * @param userType						the user to check
     * @return								always null
     */
	@Override
	public AbstractRecord getStorageDataRecord(int index,
			PCLinkLibraryEnum.User userType) {
		checkUserType(userType);

		// The thread is started at most once per instance. Later calls while it runs, or after it
		// ends, start nothing.
		if ((mImportThread == null) && (!sImportThreadStarted))
		{
			mImportThread = new ImportThread();
			mImportThread.start();
		}
		
		return null;
	}
	
	public WeightScaleRecord getRecord()
	{
		return mWSRecord;
	}
	
	private boolean processCmd33()
	{
		
		try
		{ 
			if ((mConnection != null) && (mConnection.mKNVData.size() >= 5))
			{
				mKNVData33 = new ArrayList<Integer>();
				
				// Skips the command byte and keeps the four payload bytes as unsigned values in
				// the range 0 to 255.
				for (byte bt : mConnection.mKNVData.subList(1, 5))
				{
					mKNVData33.add((int)bt & 0xff);
				}
				
				// Removes the whole five-byte frame so that the next frame starts at index 0 of
				// the buffer.
				mConnection.mKNVData.subList(0, 5).clear();
				
				return true;
			}
		}
		catch (Exception ex)
		{
			// report failure below
		}
		
		return false;
	}
	private boolean processCmd55()
	{
		// Waits until the full twelve-byte frame has arrived. Otherwise it returns false and
		// leaves the buffer unchanged, so the loop polls again.
		if (mConnection.mKNVData.size() >= 12)
		{
			if (mKNVData33 == null)
			{
				mConnection.mKNVData.subList(0, 12).clear();
				return false;
			}
			
			mKNVData55 = new ArrayList<Integer>();
		
			for (byte bt : mConnection.mKNVData.subList(1, 12))
			{
				mKNVData55.add((int)bt & 0xff);
			}
			
			List<List<Integer>> lists = new ArrayList<List<Integer>>();
			
			// Uses the values from an earlier 0x33 frame; a 0x55 frame that arrives first is
			// dropped above.
			lists.add(mKNVData33);
			lists.add(mKNVData55);
			
			List<int[]> arrayLists = new ArrayList<int[]>();
			
			for (List<Integer> list : lists)
			{
				int[] intArr = new int[list.size()];
			
				for (int i = 0; i < list.size(); i++)
				{
					intArr[i] = list.get(i);
				}
				
				arrayLists.add(intArr);
			}
			
			// The record is stamped with the phone's current time when it is parsed, not with a
			// time sent by the scale.
			Date date = Calendar.getInstance().getTime();
			PCLinkLibraryEnum.GenderType gender = (mKNVData33.get(1) == 0) ? PCLinkLibraryEnum.GenderType.Female : PCLinkLibraryEnum.GenderType.Male;
			int height = mKNVData33.get(3);
			// Weight is a big-endian 16-bit value in tenths. For example, bytes 0x02 and 0xBC give
			// 700, which is 70.0.
			double weight = ((mKNVData55.get(0) << 8) | (mKNVData55.get(1))) * 0.1f;
			int age = mKNVData33.get(2);
			double bmi = calculateBmi((float)weight, height);
			// 0xFFFF marks a value the scale did not measure
			int waterPercentage = (mKNVData55.get(4) == 255 && mKNVData55.get(5) == 255) ? 0 : ((mKNVData55.get(4) << 8) | (mKNVData55.get(5)));
			double fatPercentage = (mKNVData55.get(2) == 255 && mKNVData55.get(3) == 255) ? 0f : ((mKNVData55.get(2) << 8) | (mKNVData55.get(3))) * 0.1f;
			int bodyType = mKNVData33.get(0);
			double skeletalMuscleProportion = (mKNVData55.get(6) == 255 && mKNVData55.get(7) == 255) ? 0f : ((mKNVData55.get(6) << 8) | (mKNVData55.get(7))) * 0.1f;
			double visceralFatLevel = (mKNVData55.get(8) == 255 && mKNVData55.get(9) == 255) ? 0f : ((mKNVData55.get(8) << 8) | (mKNVData55.get(9))) * 0.1f; 
			// Bone weight is one byte in tenths, and 255 alone means it was not measured.
			float boneWeight = (mKNVData55.get(10) == 255) ? 0f : (mKNVData55.get(10) * 0.1f);
			
			// Once this field is non-null, the import loop ends and the record is delivered.
			mWSRecord = new WeightScaleRecord(arrayLists, date, 0, gender, height, weight, age, bmi, waterPercentage, fatPercentage, bodyType, skeletalMuscleProportion, visceralFatLevel, boneWeight);
		
			return true;
		}
		
		return false;
	}
	
	/**
	 * <p>Description: calculate the Bmi</p>
	 * 
	 * @param
	 *   weight: weight value
	 *      
	 *   height: height value
	 * 
	 * @return
	 *   <strong>double</strong> 
	 *   Bmi 	
	 */
	private double calculateBmi(float weight, int height) {
		// Height is in centimetres. For example, 70.0 at 175 gives 22.857, which is rounded to one
		// decimal as 22.9.
		if (height > 0)
			return Math.round((weight / Math.pow((double) height / 100.0, 2)) * 10) / 10.0;

		// A height of zero or less gives a BMI of 0 instead of dividing by zero.
		return 0;
	}

	/**
	 * Not supported by this meter; always returns false.
	 */
	@Override
	public boolean clearMeasureRecords(PCLinkLibraryEnum.User userType) {
		return false;
	}	
	
	private class ImportThread extends Thread {
		@Override
		public void run() {
			
			// Prepares a Looper so that the handler callbacks can create Android handlers on this
			// thread.
			Looper.prepare();
			
			// Polls for as long as a GATT connection exists or the connection is in V3 KNV mode.
			while ((AndroidBluetoothConnection.getBluetoothGatt() != null) || ((mConnection != null) && (mConnection.mV3KNV) ))
			{	
				if (mConnection.mKNVData.size() > 0)
				{
					// Dispatches on the first byte of the buffer. An unknown byte is removed.
					switch (mConnection.mKNVData.get(0))
					{
						case 0x00: 
						// These bytes call onFinish with null once and are removed from the buffer.
						case 0x56 : 
						{
							if (mHandler != null)
							{
								mHandler.onFinish(null);
							}
							mConnection.mKNVData.remove(0);
						}
						break;
						case 0x33 : processCmd33();	 break;
						case 0x55 : processCmd55(); break;
						default : mConnection.mKNVData.remove(0); break;
					}
						
					// Stops polling as soon as a record is built.
					if (mWSRecord != null) break;										
				}
				
				// Busy-waits, giving up the CPU between checks.
				Thread.yield();
			}
			
			if (mHandler != null)
			{
				// Also reached when the connection goes away. In that case the record may be null.
				mHandler.onFinish(mWSRecord);
			}
			
			// Blocks this thread in the message loop after delivery, so the thread does not end by
			// itself.
			Looper.loop();
		}
	}
	
	private getStorageDataRecordInterface mHandler;
	private WeightScaleRecord mWSRecord;

	private boolean sImportThreadStarted;
	private ImportThread mImportThread;
	private List<Integer> mKNVData33, mKNVData55;
}
