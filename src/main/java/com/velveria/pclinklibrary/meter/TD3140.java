package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.ABPMConfig;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for the TD-3140 meter.
 * 
*/

public class TD3140 extends AbstractMeter {

	 /**
     * The usual constructor for subclasses.
     *  
     * @param con						the connection
     * @param user						the user setting of the meter
     * 
     */
	public TD3140(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
		super(con, user);
	}

	/**
     * A constructor with design limits for subclasses.
     * 
     * @param con						the connection
     * @param user						the user setting of the meter
     * @param designMinSystolic   		the design minimum systolic blood pressure
     * @param designMaxSystolic   		the design maximum systolic blood pressure
     * @param designMinDiastolic  		the design minimum diastolic blood pressure
     * @param designMaxDiastolic  		the design maximum diastolic blood pressure
     * 
     */
	public TD3140(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
	}

	/**
     * This method is to write timer, duration and interval to the meter
     * 
     * @param timer						the timer
     * @param duration					the duration
     * @param interval					the interval
     * @param mABPMWriteType			the ABPM write type
     * @return							<code>true</code> if successful, otherwise, false.
     */
	public boolean writeABPMConfig(int timer, int duration, int interval, PCLinkLibraryEnum.ABPMWriteType mABPMWriteType)
	{
		// Sends the timer, duration and interval in one Tx3a command. It returns only whether the
		// reply was valid.
		return MeterCmdService.parseRx3aCmd(mConnection.sendAndReceive(MeterCmdService.createTx3aCmd(timer, duration, interval, mABPMWriteType)));
	}
	
	/**
     * This method is to read the ABPM configuration set previously from the meter
     * 
     * @param mABPMWriteType			the ABPM write type
     * @return							ABPMConfig, or null if the response is not valid
     * @see com.velveria.pclinklibrary.meter.record.ABPMConfig
     * @see com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.ABPMWriteType
     */
	public ABPMConfig readABPMConfig(PCLinkLibraryEnum.ABPMWriteType mABPMWriteType)
	{
		int[] rx2a = mConnection.sendAndReceive(MeterCmdService.createTx2aCmd(mABPMWriteType));
		ABPMConfig ret = null;
		
		// The config fields are read from reply positions 2 to 4, and only after the reply passes
		// validation.
		if (MeterCmdService.parseRx2aCmd(rx2a))
		{
			// The write type stored in the result is the one that was asked for, not a value read
			// back from the meter.
			ret = new ABPMConfig(rx2a[2], rx2a[3], rx2a[4], mABPMWriteType);
		}
		
		return ret;
	}
	
	/**
     * This method is used to get blood pressure from the meter
     * 
     * @param index							assign the index
     * @param userType						the user to check
     * @return							    BloodPressureRecord
     * @see com.velveria.pclinklibrary.meter.record.BloodPressureRecord
     */
	@Override
	public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User userType)
			throws MethodCanNotBeInvokedException {
		checkUserType(userType);
		
		// Uses the parser specific to the TD-3140. The Tx25 reply is requested before the Tx26
		// reply.
		return MeterCmdService.parseRx25CmdAndRx26CmdToBloodPressureRecFor3140(userType,
				mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, userType)),
				mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, userType)));
	}
}
