/*
 * Base class for a meter reached over an AbstractConnection: most operations build a command array
 * with MeterCmdService, pass it to the connection, and turn the reply into a record or a boolean
 * with the matching MeterCmdService parser. Subclasses supply only getStorageDataRecord(index,
 * user), which getAllStorageDataRecord calls once per stored entry. The MeterUsers mode fixed at
 * construction decides, through checkUserType, which User values the record readers accept. Each
 * method runs its commands one after another on the shared connection, and exceptions from the
 * connection or parsers reach the caller, except in getDeviceModel.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.CmdType;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.MeterUsers;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.User;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SerialNumberRecord;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.record.SystemClockRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractMeter {

	/**
	 * Connection used for every exchange; subclasses send their record commands through it as
	 * well.
	 */
	protected final AbstractConnection mConnection;

	/**
	 * User mode read only by checkUserType; if it is null, the switch there throws
	 * NullPointerException.
	 */
	private MeterUsers mMeterUsers;

	public AbstractMeter(AbstractConnection conn, MeterUsers iUsers) {
		this.mConnection = conn;
		this.mMeterUsers = iUsers;
	}

	/**
	 * Writes the timing and retry settings onto the given connection object itself, so they stay
	 * in force for anything else that uses the same connection.
	 */
	public AbstractMeter(AbstractConnection connection, MeterUsers iUsers, int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
		this.mConnection = connection;
		this.mMeterUsers = iUsers;
		mConnection.setTxOneByteDelayInMillis(txOneByteDelayInMillis);
		mConnection.setTxCommandDelayInMillis(txCommandDelayInMillis);
		mConnection.setRxTimeoutInMillis(rxTimeoutInMillis);
		mConnection.setRetryTimes(retryTimes);
	}

	/**
	 * Sends command 52 for the user and returns whether its parser accepts the reply; unlike the
	 * record readers, it does not call checkUserType.
	 */
	public boolean clearMeasureRecords(User user) {
		int[] tx52Cmds = MeterCmdService.createTx52Cmd(user);

		int[] rx52Cmds = mConnection.sendAndReceive(tx52Cmds);

		if (MeterCmdService.parseRx52Cmd(rx52Cmds))
			return true;
		else
			return false;
	}

	/**
	 * Checks the user once, then asks the meter for its entry count and reads indexes 0 to count
	 * minus one in order: a count of 3 reads indexes 0, 1 and 2, and a count of 0 returns an empty
	 * list. An exception in any read ends the loop, and the entries read so far are not returned.
	 */
	public List<AbstractRecord> getAllStorageDataRecord(User user)
			throws MethodCanNotBeInvokedException {

		checkUserType(user);

		int storageNumber = this.getStorageNumberAndNewestIndex(user)
				.getStorageNumber();

		List<AbstractRecord> list = new ArrayList<AbstractRecord>();

		for (int i = 0; i < storageNumber; i++) {
			list.add(this.getStorageDataRecord(i, user));
		}

		return list;
	}

	/**
	 * Any exception while sending or parsing is caught and gives null, so callers must check the
	 * result for null.
	 */
	public DeviceModelRecord getDeviceModel() {
		DeviceModelRecord rec = null;
		try {
			int[] tx24Cmds = MeterCmdService.createTx24Cmd();

			int[] rx24Cmds = mConnection.sendAndReceive(tx24Cmds);

			rec = MeterCmdService.parseRx24Cmd(rx24Cmds);
		} catch (Exception e) {
			rec = null;
		}

		return rec;
	}

	public MaskOrFirmwareVersionWithDateRecord getMaskOrFirmwareVersion() {
		int[] tx29Cmds = MeterCmdService.createTx29Cmd();

		int[] rx29Cmds = mConnection.sendAndReceive(tx29Cmds);

		return MeterCmdService.parseRx29Cmd(rx29Cmds);
	}

	/**
	 * Both requests are sent, 27 and then 28, before either reply is parsed, and the record is
	 * built from the two replies together.
	 */
	public SerialNumberRecord getSerialNumberRecord() {
		int[] tx27Cmds = MeterCmdService.createTx27Cmd();
		int[] tx28Cmds = MeterCmdService.createTx28Cmd();

		int[] rx27Cmds = mConnection.sendAndReceive(tx27Cmds);
		int[] rx28Cmds = mConnection.sendAndReceive(tx28Cmds);

		return MeterCmdService.parseRx27CmdAndRx28Cmd(rx27Cmds, rx28Cmds);
	}

	/**
	 * Uses User.CurrentUser, which checkUserType accepts in every user mode.
	 */
	public AbstractRecord getStorageDataRecord(int index)
			throws MethodCanNotBeInvokedException {
		return this.getStorageDataRecord(index, User.CurrentUser);
	}

	public abstract AbstractRecord getStorageDataRecord(int index, User user)
			throws MethodCanNotBeInvokedException;

	/**
	 * The same user goes to the command builder and to the parser, so the reply is read for the
	 * user that was asked about.
	 */
	public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex(
			User user) {
		int[] tx2BCmds = MeterCmdService.createTx2BCmd(user);

		int[] rx2BCmds = mConnection.sendAndReceive(tx2BCmds);

		return MeterCmdService.parseRx2BCmd(user, rx2BCmds);
	}

	public SystemClockRecord getSystemClock() {
		int[] tx23Cmds = MeterCmdService.createTx23Cmd();

		int[] rx23Cmds = mConnection.sendAndReceive(tx23Cmds);

		return MeterCmdService.parseRx23Cmd(rx23Cmds);
	}
	
	/**
	 * Returns true only when parseRx33Cmd accepts the reply to the clock write.
	 */
	public boolean setSystemClock(Date date) {
		int[] tx33Cmd = MeterCmdService.createTx33Cmd(date);
			
		int[] rx33Cmd = mConnection.sendAndReceive(tx33Cmd);
		
		if (MeterCmdService.parseRx33Cmd(rx33Cmd))
			return true;
		else
			return false;
	}
	
	// reads the settings, sets or clears the unit bit (0x20) and writes them back
	public boolean setBPUnit(boolean bp_mmHg) {
		int[] tx21Cmds = MeterCmdService.createTx21Cmds();
		int[] rx21Cmds = mConnection.sendAndReceive(tx21Cmds);
		
		// If the read reply is rejected, nothing is written. Otherwise the received array is
		// changed in place and sent back as the payload of command 31; for example, 0x45 at index
		// 2 becomes 0x65 for mmHg, and 0x65 becomes 0x45 otherwise, with the other bits unchanged.
		if (MeterCmdService.parseRx21Cmds(rx21Cmds)) {
			if (bp_mmHg)
				rx21Cmds[2] |= 0x20;
			else
				rx21Cmds[2] &= 0xdf;
			
			int[] tx31Cmd = MeterCmdService.createTx31Cmd(rx21Cmds);
			int[] rx31Cmd = mConnection.sendAndReceive(tx31Cmd);
			
			if (MeterCmdService.parseRx31Cmds(rx31Cmd))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * The reply is checked with parseRx31Cmds, the same parser that setBPUnit uses for its
	 * settings write.
	 */
	public boolean disableBPAlwaysOn() {
		int[] txAlwaysOffCmd = MeterCmdService.createBPAlwaysOnCmd();
		
		int[] rxAlwaysOffCmd = mConnection.sendAndReceive(txAlwaysOffCmd);
		
		if (MeterCmdService.parseRx31Cmds(rxAlwaysOffCmd))
			return true;
		else
			return false;
	}
	
	/**
	 * Uses send rather than sendAndReceive, so no reply is awaited or checked.
	 */
	public void turnOffMeterOrBluetooth(int type) {
		int[] txCmd = MeterCmdService.createTx50Cmd(type);
		
		mConnection.send(txCmd);
	}
	
	/**
	 * Returns the value at index 2 of the reply when parseRx46Cmds accepts it, and 0 otherwise.
	 */
	public int getBatteryStatus() {
		int[] tx46Cmd = MeterCmdService.createTx46Cmd();
		
		int[] rx46Cmd = mConnection.sendAndReceive(tx46Cmd);
		
		if (MeterCmdService.parseRx46Cmds(rx46Cmd))
			return rx46Cmd[2];
		else
			return 0;
	}
	
	/**
	 * The reply is read and then discarded.
	 */
	public void wakeUpMeter() {
		mConnection.sendAndReceive(MeterCmdService.createTx22Cmd(CmdType.WakeUpMeter));
	}	
	
	/**
	 * Throws unless the user is allowed for this meter's mode: the single user modes allow
	 * CurrentUser and User1, TwoUsers adds User2, and FourUsers allows every user but AllUser.
	 * Any other mode always throws.
	 */
	protected void checkUserType(User user)
			throws MethodCanNotBeInvokedException {
		// yes means reject and only a matching case clears it: TwoUsers with AllUser leaves it
		// true and throws, while FourUsers with User2 clears it.
		boolean yes = true;
		switch (mMeterUsers) {
		case SingleUserTypeZero: {
			if (user.equals(User.CurrentUser) || user.equals(User.User1))
				yes = false;
		}
			break;
		case SingleUserTypeOne: {
			if (user.equals(User.CurrentUser) || user.equals(User.User1))
				yes = false;
		}
			break;
		case TwoUsers: {
			if (user.equals(User.CurrentUser) || user.equals(User.User1)
					|| user.equals(User.User2))
				yes = false;
		}
			break;
		case FourUsers: {
			if (!user.equals(User.AllUser))
				yes = false;
		}
			break;
		default:
			break;
		}
		if (yes) {
			throw new MethodCanNotBeInvokedException(
					"Meter is not support the function");
		}
	}
}
