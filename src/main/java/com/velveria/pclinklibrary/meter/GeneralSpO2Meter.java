package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SpO2DeviceStatusRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * This class is for the general SpO2 meter.
 * 
*/

public class GeneralSpO2Meter extends AbstractMeter {

	/**
     * The usual constructor for subclasses.
     *  
     * @param con						the connection
     * @param user						the user setting of the meter
     * 
     */
	public GeneralSpO2Meter(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user) {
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
	public GeneralSpO2Meter(AbstractConnection con, PCLinkLibraryEnum.MeterUsers user,
			int designMinSystolic, int designMaxSystolic, int designMinDiastolic,
			int designMaxDiastolic) {
		super(con, user, designMinSystolic, designMaxSystolic, designMinDiastolic,
				designMaxDiastolic);
	}
	
	/**
     * This method is for SpO2 Meter to get the device status
     * 
     * @return							SpO2DeviceStatusRecord
     * @see com.velveria.pclinklibrary.meter.record.SpO2DeviceStatusRecord
     */
	public SpO2DeviceStatusRecord getSpO2DeviceStatusRecord() {
		// Sends Tx21 and blocks until the reply arrives, then parses the device status from it.
		return MeterCmdService.parseRx21Cmd(mConnection.sendAndReceive(MeterCmdService.createTx21Cmd()));
	}
	
	/**
     * This method is for SpO2 Meter to get measured result from the meter
     * 
     * @param index							assign the index
     * @param userType						the user
     * @return								SpO2Record
     * @see com.velveria.pclinklibrary.meter.record.SpO2Record
     */
	@Override
	public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User userType)
			throws MethodCanNotBeInvokedException {
		// Sends Tx25 and then Tx26 for the same index and user, in that order. Both replies are
		// combined into one SpO2 record.
		return MeterCmdService.parseRx25CmdAndRx26CmdToSpO2Rec(userType, mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, userType)), 
				mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, userType)));
	}

	/**
	 * This method will run FW command 0x50 to command meter auto power off
	 *  
	 * @param        bluetoothClose 
	 *         			not used by this meter
	 */
	@Override
	public void turnOffMeterOrBluetooth(int bluetoothClose) {
		// Sends the command without waiting for a reply, so it gives no sign of success.
		mConnection.send(MeterCmdService.createTx50Cmd());
	}


	/**
     * This method is for SpO2 meters to get FW/IR/Revision version
     * 
     * @return							MaskOrFirmwareVersionWithDateRecord
     * @see com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord
     */
	@Override
	public MaskOrFirmwareVersionWithDateRecord getMaskOrFirmwareVersion() {
		// Uses the SpO2-specific Tx29 command, not the generic one.
		return MeterCmdService.parseRx29Cmd(mConnection.sendAndReceive(MeterCmdService.createSpO2MeterTx29Cmd()));
	}
}
