/*
 * Meter that reads each stored entry with two commands, 25 and 26, and parses the pair into a
 * blood glucose record; all other operations are inherited from AbstractMeter.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.MeterUsers;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.User;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

public class GeneralBgmMeter extends AbstractMeter {

	public GeneralBgmMeter(AbstractConnection conn, MeterUsers meterUserType) {
		super(conn, meterUserType);
	}

	public GeneralBgmMeter(AbstractConnection connection, MeterUsers iUsers,
			int txOneByteDelayInMillis, int txCommandDelayInMillis,
			int rxTimeoutInMillis, int retryTimes) {
		super(connection, iUsers, txOneByteDelayInMillis,
				txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
	}

	@Override
	public AbstractRecord getStorageDataRecord(int index, User user)
			throws MethodCanNotBeInvokedException {

		// Rejects a user that the meter's mode does not allow before sending anything; during
		// getAllStorageDataRecord this check runs again for each entry.
		super.checkUserType(user);

		int[] tx25Cmds = MeterCmdService.createTx25Cmd(index, user);
		int[] tx26Cmds = MeterCmdService.createTx26Cmd(index, user);

		// Command 25 is sent before 26 for the same index and user, and only then are both replies
		// given to the parser together.
		int[] rx25Cmd = mConnection.sendAndReceive(tx25Cmds);
		int[] rx26Cmd = mConnection.sendAndReceive(tx26Cmds);

		return MeterCmdService.parseRx25CmdAndRx26CmdToBloodGlucoseRec(user,
				rx25Cmd, rx26Cmd);
	}
}
