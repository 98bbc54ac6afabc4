/*
 * Meter that reads each stored entry with two commands, 25 and 26, and parses the pair with the V3
 * blood pressure parser; all other operations are inherited from AbstractMeter.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.MeterUsers;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.User;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

public class GeneralBpmMeter_V3 extends AbstractMeter {

	public GeneralBpmMeter_V3(AbstractConnection conn, MeterUsers meterUserType) {
		super(conn, meterUserType);
	}

	public GeneralBpmMeter_V3(AbstractConnection connection, MeterUsers iUsers,
			int txOneByteDelayInMillis, int txCommandDelayInMillis,
			int rxTimeoutInMillis, int retryTimes) {
		super(connection, iUsers, txOneByteDelayInMillis,
				txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
	}

	@Override
	public AbstractRecord getStorageDataRecord(int index, User user)
			throws MethodCanNotBeInvokedException {

		// Rejects a user that the meter's mode does not allow before any command is sent;
		// getAllStorageDataRecord repeats this check for each entry.
		super.checkUserType(user);

		int[] tx25Cmds = MeterCmdService.createTx25Cmd(index, user);
		int[] tx26Cmds = MeterCmdService.createTx26Cmd(index, user);

		// Both commands target the same index and user; 25 goes first, and the two replies are
		// handed to the parser only as a pair.
		int[] rx25Cmd = mConnection.sendAndReceive(tx25Cmds);
		int[] rx26Cmd = mConnection.sendAndReceive(tx26Cmds);

		return MeterCmdService.parseRx25CmdAndRx26CmdToBloodPressureRec_V3(
				user, rx25Cmd, rx26Cmd);
	}
}
