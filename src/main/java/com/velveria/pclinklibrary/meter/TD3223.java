package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for the TD-3223 meter.
 * 
*/

public class TD3223 extends AbstractMeter {
	
	 /**
      * The usual constructor for subclasses.
      *  
      * @param con						the connection
      * @param user						the user setting of the meter
      * 
      */
	public TD3223(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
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
	public TD3223(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
	}

	/**
     * This method is to get storage number and newest index from the meter
     * 
     * @param userType						the user
     * @return								StorageNumberAndNewestIndexRecord
     * @see com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord
     */
	@Override
	public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex(
			PCLinkLibraryEnum.User userType) {
		// The false flag is passed through to the Rx2B parser as it stands.
		return MeterCmdService.parseRx2BCmd(userType,
				mConnection.sendAndReceive(MeterCmdService.createTx2BCmd(userType)), false);
	}

	/**
     * This method is used to get Blood Glucose or Blood Pressure from the meter
     * 
     * @param index							assign the index
     * @param userType						the user
     * @return							    BloodGlucoseRecord or BloodPressureRecord
     * @see com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord
     * @see com.velveria.pclinklibrary.meter.record.BloodPressureRecord
     */
	@Override
	public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User userType)
			throws MethodCanNotBeInvokedException {
		checkUserType(userType);

		// Uses the TD-3223 variant of the parser, which can return either a glucose record or a
		// pressure record.
		return MeterCmdService.parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRecFor3223(userType,
				mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, userType)),
				mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, userType)));
	}
}
