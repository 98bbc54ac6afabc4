package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for the TD-3261 meter.
 * 
*/

public class TD3261 extends AbstractMeter {

	 /**
     * The usual constructor for subclasses.
     *  
     * @param con						the connection
     * @param user						the user setting of the meter
     * 
     */
	public TD3261(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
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
	public TD3261(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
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

		AbstractRecord ret = null;
		
		// The extra true flag chooses the parser variant used for the TD-3261.
		ret = MeterCmdService.parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(userType,
				mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, userType)),
				mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, userType)), true);
	
		return ret;
	}
	
	/**
     * This method is to get storage number and newest index from the meter
     * 
     * @param userType						the user
     * @return								StorageNumberAndNewestIndexRecord
     * @see com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord
     */
	 @Override
	 public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex(PCLinkLibraryEnum.User userType) {
			// The false flag is passed through to the Rx2B parser as it stands.
			return MeterCmdService.parseRx2BCmd(userType,
					mConnection.sendAndReceive(MeterCmdService.createTx2BCmd(userType)), false);
		}
	
		@Override
		public boolean setBPUnit(boolean kPa) {
			// Reads the current settings first, so that writing back only changes the unit bit and
			// keeps every other setting.
			int[] tx21 = mConnection
						.sendAndReceive(MeterCmdService.createTx21Cmds());
				
				if (MeterCmdService.parseRx21Cmds(tx21)) // parse Rx21Cmds success
				{					
					// bit 2 of the settings byte selects the unit
					if (kPa)
						tx21[2] = tx21[2] | 0x04;
					else
						tx21[2] = tx21[2] & 0xfb;
					
					// Writes back the whole settings array with only the unit bit changed.
					int[] rx31 = mConnection
							.sendAndReceive(MeterCmdService.createTx31Cmd(tx21));
					if (MeterCmdService.parseRx31Cmds(rx31))
						return true;
					else
						return false;
				}
				else
					return false;			
		}
}
