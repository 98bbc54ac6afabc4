package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for TD-1035 meter.
 * 
*/

public class TD1035 extends AbstractMeter {

	/**
     * The usual constructor for subclasses.
     *  
     * @param con						the connection
     * @param user						the user setting of the meter
     * 
     */
	public TD1035(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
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
	public TD1035(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
	}
	
	/**
     * This method is to set the measurement unit of the meter
     * 
     * @param index						the unit index
     * @return							<code>true</code> if successful, otherwise, <code>false</code>
     */
	public boolean setMeterUnit(int index) {
		// Sends Tx74 and returns whether the reply was accepted.
		return MeterCmdService.parseRx74Cmds(mConnection.sendAndReceive(MeterCmdService.createTx74Cmd(index)));
	}
	
	/**
     * This method is to start data burst mode
     * 
     */
	public void startBurstMode() {
		// Starts burst mode, always for the current user. It does not wait for a reply.
		mConnection.send(MeterCmdService.startBurstModeCmd(PCLinkLibraryEnum.User.CurrentUser));
	}
	
	/**
     * This method is to stop data burst mode
     * 
     */
	public void stopBurstMode() {
		// Stops burst mode, always for the current user. It does not wait for a reply.
		mConnection.send(MeterCmdService.stopBurstModeCmd(PCLinkLibraryEnum.User.CurrentUser));
	}
	
	/**
     * This method is to do convertion from cmds to TemperatureRecord 
     * 
     * @param rx25						the Rx25 response
     * @param rx26						the Rx26 response
     * @return							AbstractRecord
     * @throws MethodCanNotBeInvokedException
     */
	public AbstractRecord convertCmdsToRecord(int[] rx25, int[] rx26) throws MethodCanNotBeInvokedException {
		// Parses replies that were already received, for example during burst mode, and always for
		// the current user.
		return MeterCmdService.parseRx25CmdAndRx26CmdToTemperatureRecFor1035(PCLinkLibraryEnum.User.CurrentUser, rx25, rx26);
	}
	
	/**
     * This method is used to get measurement from the meter
     * 
     * @param index							assign the index
     * @param userType						the user to check
     * @return								TemperatureRecord
     * @see com.velveria.pclinklibrary.meter.record.TemperatureRecord
     */
	@Override
	public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User userType)
			throws MethodCanNotBeInvokedException {
		checkUserType(userType);
		
		// Tx25 is sent before Tx26. The two replies together make one TD-1035 temperature record.
		return MeterCmdService.parseRx25CmdAndRx26CmdToTemperatureRecFor1035(userType, 
				mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, userType)), 
				mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, userType)));
	}
}
