package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for the TD-3258 meter.
 * 
*/

public class TD3258 extends AbstractMeter {

	 /**
     * The usual constructor for subclasses.
     *  
     * @param con						the connection
     * @param user						the user setting of the meter
     * 
     */
	public TD3258(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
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
	public TD3258(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
	}

	/**
     * This method is used to get device model record from the meter
     * 
     * @return							DeviceModelRecord, or null if the response is wrong
     * @see com.velveria.pclinklibrary.meter.record.DeviceModelRecord
     */
	@Override
	public DeviceModelRecord getDeviceModel() {
		DeviceModelRecord ret = null;

		try
		{
			// Asks for the project code form of the device model.
			ret = MeterCmdService.parseRx22Cmd(mConnection.sendAndReceive(MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.ProjectCode)));
		}
		catch (MeterCmdWrongException ex)
		{
			// a wrong response yields no model
		}
		
		return ret;
	}

	/**
     * This method is used to get Blood Glucose or Blood Pressure from the meter
     * 
     * @param index							assign the index
     * @param userType						the user to check
     * @return							    BloodGlucoseRecord or BloodPressureRecord
     * @see com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord
     * @see com.velveria.pclinklibrary.meter.record.BloodPressureRecord
     */
	@Override
	public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User userType)
			throws MethodCanNotBeInvokedException {
		checkUserType(userType);
		// Uses the common parser, which returns either a glucose record or a pressure record
		// depending on the reply.
		return MeterCmdService.parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(userType,
				mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, userType)),
				mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, userType)));
	}
}
