package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for the TD-3128 meter.
 * 
*/

public class TD3128 extends AbstractMeter {

	 /**
      * The usual constructor for subclasses.
      *  
      * @param con						the connection
      * @param user						the user setting of the meter
      * 
      */
	public TD3128(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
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
	public TD3128(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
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
		
		// Uses the parser specific to the TD-3128. The Tx25 reply is requested before the Tx26
		// reply.
		return MeterCmdService.parseRx25CmdAndRx26CmdToBloodPressureRecFor3128(userType,
				mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, userType)),
				mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, userType)));
	}
}
