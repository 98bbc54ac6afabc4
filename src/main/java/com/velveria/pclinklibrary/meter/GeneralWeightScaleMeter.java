package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for the general weight scale meter.
 * 
*/

public class GeneralWeightScaleMeter extends AbstractMeter {
	
	/**
     * The usual constructor for subclasses.
     *  
     * @param con						the connection
     * @param user						the user setting of the meter
     * 
     */
	public GeneralWeightScaleMeter(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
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
	public GeneralWeightScaleMeter(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
	}	

	/**
     * This method is for set weight scale user profile
     * 
     * @param bleCon						the connection
     * @param UserIndex						the user index
     * @param state							GenderType (Male or Female)
     * @param year							the age
     * @param height						the height
     * @param weight						the weight
     * @return								the Rx72 response, or null if it is not valid
     */
	public int[] SetWeightScaleUserProfile(AbstractConnection bleCon, int UserIndex, PCLinkLibraryEnum.GenderType state, int year, int height, int weight)
	{
		// Uses the given connection, not this meter's own. It expects a 12-value reply.
		int[] rx72 = bleCon.sendAndReceive(MeterCmdService.createTx72Cmd(UserIndex, state, year, height, weight), 12);
		// The raw reply is returned only if it parses as valid.
		if(MeterCmdService.parseRx72Cmd(rx72)) return rx72;
		return null;
	}
	
	/**
     * This method is used to get weight scale measurement from the meter.
     * 
     * @param index							assign the index
     * @param userType						the user to check
     * @return							    WeightScaleRecord
     * @see com.velveria.pclinklibrary.meter.record.WeightScaleRecord
     */
	@Override
	public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User userType)
			throws MethodCanNotBeInvokedException {
		checkUserType(userType);
		
		// Reads a single 34-value Tx71 reply. Unlike the Tx25/Tx26 meters, it does not make two
		// round trips.
		return MeterCmdService.parseRx71CmdToWeightScaleRec(mConnection.sendAndReceive(MeterCmdService.createTx71Cmd(index), 34));
	}

	/**
     * This method is used to clear all measurement from the meter    
     * @param  userType					     it is not used
     * @return <code>true</code> if the meter successfully clear all measurement, otherwise <code>false</code>
     */
	@Override
	public boolean clearMeasureRecords(PCLinkLibraryEnum.User userType) {
		// Clears all records no matter which user is passed in.
		return MeterCmdService.parseRx52Cmd(mConnection.sendAndReceive(MeterCmdService.createTx52Cmd()));
	}

}
