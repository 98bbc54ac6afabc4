/*
 * Builds and checks the fixed-layout int frames exchanged with a meter. Each outgoing frame starts
 * with 0x51 and a type byte, carries its payload, ends with 0xA3 and a one-byte sum, and is
 * returned as an int array for the caller to send. Received frames reach verifyRxCmd, which checks
 * the trailing sum, optionally a two-byte sum in bytes 2 and 3, and the type at index 1, throwing
 * on any mismatch. Parsers then unpack bit-packed dates through convertRxCmdToDateObj and read
 * values at fixed offsets into record objects that also keep the frames. Every member is static,
 * so no state is shared between calls.
 */
package com.velveria.pclinklibrary.meter.service;

import android.util.Log;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.ABPMWriteType;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.BloodGlucoseType;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.CmdType;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.GenderType;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.IHB;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.MeasurementType;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.MeterUsers;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.ObjectType;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum.User;
import com.velveria.pclinklibrary.exceptions.CheckSumErrException;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.velveria.pclinklibrary.meter.record.BloodPressureRecord;
import com.velveria.pclinklibrary.meter.record.CHOLRecord;
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.record.HBRecord;
import com.velveria.pclinklibrary.meter.record.HCTRecord;
import com.velveria.pclinklibrary.meter.record.KTRecord;
import com.velveria.pclinklibrary.meter.record.LACRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SerialNumberRecord;
import com.velveria.pclinklibrary.meter.record.SpO2DeviceStatusRecord;
import com.velveria.pclinklibrary.meter.record.SpO2Record;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.record.SystemClockRecord;
import com.velveria.pclinklibrary.meter.record.TeleMedicalProfileRecord;
import com.velveria.pclinklibrary.meter.record.TemperatureRecord;
import com.velveria.pclinklibrary.meter.record.UARecord;
import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Class MeterCmdService.
 */
public class MeterCmdService {

	/** The Constant TAG. */
	private static final String TAG = "MeterCmdService";

	/**
	 * Append one byte check sum to cmd.
	 *
	 * @param cmd
	 *            the cmd
	 * @return the int[]
	 */
	public static int[] appendOneByteCheckSumToCmd(int[] cmd) {
		// Sums every element of cmd, so callers pass the frame through its 0xA3 footer. The input
		// is left as is, and a new array one element longer is returned with the sum in the last
		// slot. Example: the wake-up frame 0x51, 0x22, 0, 0, 0, 0, 0xA3 sums to 278, and 278 &
		// 0xFF is 22 (0x16), so the result ends in 0x16. An empty cmd sums to 0 and yields a
		// one-element array.
		int checkSum = calculateOneByteCheckSum(cmd, 0, cmd.length - 1);
		int[] newCmd = new int[cmd.length + 1];
		System.arraycopy(cmd, 0, newCmd, 0, cmd.length);
		newCmd[newCmd.length - 1] = checkSum;
		return newCmd;
	}

	/**
	 * Calculate one byte check sum.
	 *
	 * @param data
	 *            the data
	 * @param startIndex
	 *            the start index
	 * @param endIndex
	 *            the end index
	 * @return the int
	 */
	public static int calculateOneByteCheckSum(int[] data, int startIndex,
			int endIndex) {
		// Adds data[startIndex] through data[endIndex] inclusive and keeps only the low eight bits
		// of the total, so the result lies in 0..255. If startIndex exceeds endIndex the loop does
		// not run and the result is 0. startIndex is a local copy, so advancing it does not affect
		// the caller.
		int check = 0;
		while (startIndex <= endIndex)
			check += data[startIndex++];
		return check & 0xff;
	}

	/**
	 * Convert to dec string.
	 *
	 * @param cmd
	 *            the cmd
	 * @return the string
	 */
	public static String convertToDecString(int[] cmd) {
		// Arrays.toString gives decimal values, for example "[81, 34, 0, 0, 0, 0, 163, 22]" for
		// the checksummed wake-up frame, and "null" for a null array.
		String result = Arrays.toString(cmd);
		return result;
	}

	/**
	 * Convert to hex string.
	 *
	 * @param cmd
	 *            the cmd
	 * @return the string
	 */
	public static String convertToHexString(int[] cmd) {
		// Hex digits come from Integer.toHexString with no zero padding, so 0x05 prints as "5" and
		// 0xA3 as "a3", while a negative int prints as eight hex digits. Elements are separated by
		// ", " and wrapped in brackets, and an empty array gives "[]". verifyRxCmd puts this form
		// into its MeterCmdWrongException message.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("[");
		for (int i = 0; i < cmd.length; i++) {
			if (i != cmd.length - 1)
				sBuffer.append(Integer.toHexString(cmd[i]) + ", ");
			else
				sBuffer.append(Integer.toHexString(cmd[i]));
		}
		sBuffer.append("]");
		return sBuffer.toString();
	}

	/**
	 * Convert to hex string.
	 *
	 * @param cmd
	 *            the cmd
	 * @return the string
	 */
	public static String convertToHexString(byte[] cmd) {
		// Unlike the int[] form, "%02x" pads to two digits. A negative byte is formatted as its
		// unsigned value, so (byte) 0xA3 prints as "a3" and 5 prints as "05".
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("[");
		for (int i = 0; i < cmd.length; i++) {
			if (i != cmd.length - 1)
				sBuffer.append(String.format("%02x, ", cmd[i]));
			else
				sBuffer.append(String.format("%02x", cmd[i]));
		}
		sBuffer.append("]");
		return sBuffer.toString();
	}

	/**
	 * Int array to byte array.
	 *
	 * @param cmd
	 *            the cmd
	 * @return the byte[]
	 */
	public static byte[] intArrayToByteArray(int[] cmd) {
		// Each int is narrowed to a byte that keeps only its low eight bits, so 0xA3 becomes -93.
		// A value such as 0x1A3 would also become -93.
		int m = cmd.length;
		byte[] bytes = new byte[m];
		for (int i = 0; i < m; i++) {
			bytes[i] = (byte) cmd[i];
		}
		return bytes;
	}

	/**
	 * Uses the same 0x29 type as createTx29Cmd, but sets byte 5 to 0x03 instead of leaving it at
	 * 0. The frame holds eight ints once the sum is appended.
	 */
	public static int[] createSpO2MeterTx29Cmd() {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x29;
		cmd[5] = 0x03;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx16. CheckSum Method : one-byte 00 : Command Header (0x51) 01 :
	 * Command Type (0x16) 02 : User 132 : Command Footer (0xA3)
	 *
	 * @param user
	 *            the user
	 * @return the int[]
	 */
	public static int[] createTx16Cmd(int user) {
		// Builds a 134-int frame directly rather than calling appendOneByteCheckSumToCmd. The
		// footer sits at index 132, and the one-byte sum over indexes 0..132 goes into index 133.
		// Bytes 3 to 131 stay zero. user is written into byte 2 unchecked.
		int[] cmd = new int[134];
		cmd[0] = 0x51;
		cmd[1] = 0x16;
		cmd[2] = user;
		cmd[132] = 0xa3;
		cmd[133] = calculateOneByteCheckSum(cmd, 0, 132);
		return cmd;
	}

	/**
	 * Rx21.
	 *
	 * @return the int[]
	 */
	public static int[] createTx21Cmd() {
		// Differs from createTx21Cmds only in byte 4, which is 0x04 here and 0 there. Both frames
		// share type 0x21.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x21;
		cmd[4] = 0x04;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Rx21 Cmds.
	 *
	 * @return the int[]
	 */
	public static int[] createTx21Cmds() {
		// All four payload bytes stay zero.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x21;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Type 0xBD with the fixed payload 0x40, 0x31 in bytes 2 and 3 and zeros in bytes 4 and 5.
	 */
	public static int[] createTxBDCmds() {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0xBD;
		cmd[2] = 0x40;
		cmd[3] = 0x31;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	public static int[] createTx70Cmds() {
		// The payload values are fixed constants. The literal already holds seven ints, so the
		// appended sum makes eight.
		int[] cmd = new int[] { 0x51, 0x70, 0x34, 0x12, 0x78, 0x56, 0xa3 };
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx22. (0: Wake Up the meter, 2: Get Project code) CheckSum Method :
	 * one-byte 00 : Command Header (0x51) 01 : Command Type (0x22) 02 : Cmd
	 * 06 : Command Footer (0xA3)
	 *
	 * @param cmdType
	 *            the cmd type
	 * @return the int[]
	 */
	public static int[] createTx22Cmd(CmdType cmdType) {
		// Each branch builds a seven-int frame of type 0x22 that differs only in byte 2. Byte 2 is
		// 0 for WakeUpMeter and for any other type, 0x02 for both ProjectCode and
		// GetsSystemClockYear, 0x04 for month and day, and 0x06 for hour and minute. The enum is
		// compared with ==, so a null cmdType reaches the final else instead of throwing. The
		// three clock replies are decoded by the three-frame parseRx22Cmd.
		int[] cmd = null;
		if (cmdType == CmdType.WakeUpMeter) {
			cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x22;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		} else if (cmdType == CmdType.ProjectCode) {
			cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x22;
			cmd[2] = 0x02;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		} else if (cmdType == CmdType.GetsSystemClockYear) {
			cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x22;
			cmd[2] = 0x02;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		} else if (cmdType == CmdType.GetsSystemClockMonthAndDay) {
			cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x22;
			cmd[2] = 0x04;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		} else if (cmdType == CmdType.GetsSystemClockHourAndMinute) {
			cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x22;
			cmd[2] = 0x06;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		} else {
			cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x22;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		}
	}

	/**
	 * Rx23.
	 *
	 * @return the int[]
	 */
	public static int[] createTx23Cmd() {
		// Type 0x23 with an empty payload. parseRx23Cmd decodes the packed date in the 0x23 reply.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x23;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Rx24.
	 *
	 * @return the int[]
	 */
	public static int[] createTx24Cmd() {
		// Type 0x24 with an empty payload. parseRx24Cmd reads the matching reply.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x24;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx25. CheckSum Method : one-byte 00 : Command Header (0x51) 01 :
	 * Command Type (0x25) 02 : Record Numbers Low byte 03 : Record Numbers
	 * High byte 05 : User 06 : Command Footer (0xA3)
	 *
	 * @param recordNumber
	 *            the index
	 * @param user
	 *            the user
	 * @return the int[]
	 */
	public static int[] createTx25Cmd(int recordNumber, User user) {
		// Throws a RuntimeException before anything is built when recordNumber is outside
		// 0..65535, so the two index bytes can always hold it.
		isOutOfIndex(recordNumber);
		// The record number is split little-endian, with the low byte in byte 2 and the high byte
		// in byte 3. For 300, the low byte is 300 & 0xFF = 44 and the high byte is 300 >> 8 = 1.
		// Byte 4 stays zero and the user's value goes in byte 5.
		int dataIndexLow = convertDataLowIndex(recordNumber);
		int dataIndexHigh = convertDataHighIndex(recordNumber);
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x25;
		cmd[2] = dataIndexLow;
		cmd[3] = dataIndexHigh;
		// user must be non-null, because getValue is called on it.
		cmd[5] = user.getValue();
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Same layout as createTx25Cmd, but the index bytes are fixed at 0xFF, 0xFF instead of a
	 * record number. Only the user byte varies.
	 */
	public static int[] startBurstModeCmd(User user) {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x25;
		cmd[2] = 0xff;
		cmd[3] = 0xff;
		cmd[5] = user.getValue();
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Mirrors startBurstModeCmd, with 0xEE, 0xEE in the index bytes.
	 */
	public static int[] stopBurstModeCmd(User user) {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x25;
		cmd[2] = 0xee;
		cmd[3] = 0xee;
		cmd[5] = user.getValue();
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx26. CheckSum Method : one-byte 00 : Command Header (0x51) 01 :
	 * Command Type (0x26) 02 : Record Numbers Low byte 03 : Record Numbers
	 * High byte 05 : User 06 : Command Footer (0xA3)
	 *
	 * @param recordNumber
	 *            the index
	 * @param user
	 *            the user
	 * @return the int[]
	 */
	public static int[] createTx26Cmd(int recordNumber, User user) {
		// Uses the same range check, little-endian split and byte positions as createTx25Cmd, with
		// type 0x26. The pair parsers combine the date from a 0x25 reply with the values from a
		// 0x26 reply. Nothing checks that both replies refer to the same record number.
		isOutOfIndex(recordNumber);
		int dataIndexLow = convertDataLowIndex(recordNumber);
		int dataIndexHigh = convertDataHighIndex(recordNumber);
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x26;
		cmd[2] = dataIndexLow;
		cmd[3] = dataIndexHigh;
		cmd[5] = user.getValue();
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Rx27.
	 *
	 * @return the int[]
	 */
	public static int[] createTx27Cmd() {
		// Type 0x27 with an empty payload. In parseRx27CmdAndRx28Cmd the 0x27 reply supplies the
		// last eight hex digits of the serial number.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x27;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Rx28.
	 *
	 * @return the int[]
	 */
	public static int[] createTx28Cmd() {
		// Type 0x28 with an empty payload. Its reply supplies the first eight hex digits of the
		// serial number string built by parseRx27CmdAndRx28Cmd.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x28;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Rx29.
	 *
	 * @return the int[]
	 */
	public static int[] createTx29Cmd() {
		// A 0x29 frame with an empty payload. Compare createSpO2MeterTx29Cmd, which sets byte 5.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x29;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Rx2B.
	 *
	 * @param user
	 *            the user
	 * @return the int[]
	 */
	public static int[] createTx2BCmd(User user) {
		// The user value goes in byte 2 here, not in byte 5 as in the 0x25 and 0x26 requests.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x2B;
		cmd[2] = user.getValue();
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Rx2E.
	 *
	 * @return the int[]
	 */
	public static int[] createTx2ECmd() {
		// Type 0x2E with an empty payload.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x2E;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx31.
	 *
	 * @param settingData
	 *            the setting data
	 * @return the int[]
	 */
	public static int[] createTx31Cmd(int[] settingData) {
		// Copies settingData[2] through settingData[5] into bytes 2 to 5. The array needs at least
		// six entries, or an ArrayIndexOutOfBoundsException is thrown before anything is built.
		int[] cmd = new int[] { 0x51, 0x31, settingData[2], settingData[3],
				settingData[4], settingData[5], 0xa3 };
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * A 0x31 frame like the one from createTx31Cmd, with the fixed payload 0x98, 0x5F in bytes 2
	 * and 3 and zeros after them.
	 */
	public static int[] createBPAlwaysOnCmd() {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x31;
		cmd[2] = 0x98;
		cmd[3] = 0x5f;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx33.
	 *
	 * @param date
	 *            the date
	 * @return the int[]
	 */
	public static int[] createTx33Cmd(Date date) {
		// Fields are taken from a Calendar in the default time zone. The year is stored as an
		// offset from 2000, and the month is shifted from Calendar's zero-based index to 1..12.
		Log.d(TAG, "Date : " + date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR) - 2000;
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int[] cmd = new int[8];
		cmd[0] = 0x51;
		cmd[1] = 0x33;
		// Packs the date into the layout that convertRxCmdToDateObj unpacks for 0x23 and 0x25.
		// Byte 2 holds the low three bits of the month in bits 5 to 7 and the day in bits 0 to 4.
		// Byte 3 holds the year offset shifted left once, with the month's top bit in bit 0.
		// Example: month 12, day 5 and offset 24 give byte 2 = (4 << 5) + 5 = 133 and byte 3 = 48
		// + 1 = 49.
		cmd[2] = ((month & 7) << 5) + day;
		cmd[3] = (year << 1) + (month >> 3);
		// Minute and hour are sent unpacked in bytes 4 and 5, and seconds are not sent. The
		// decoder masks these bytes with 0x3F and 0x1F.
		cmd[4] = minute;
		cmd[5] = hour;
		cmd[6] = 0xa3;
		// The frame already has eight slots, so the sum over indexes 0..6 is written in place
		// instead of being appended.
		cmd[7] = calculateOneByteCheckSum(cmd, 0, 6);
		return cmd;
	}

	/**
	 * Tx37 and Tx38.
	 *
	 * @param serialNumStr
	 *            the serial num str
	 * @return the list
	 */
	public static List<int[]> createTx37CmdAndTx38Cmd(String serialNumStr) {
		// Accepts up to eight characters. A longer string throws before any frame is built, and a
		// null string throws a NullPointerException from length().
		if (serialNumStr.length() > 8)
			throw new RuntimeException(
					"Serial number length must be less the 8 chars.");
		// Reversing puts the last character first, and positions past the string's length stay 0.
		// Example: "AB12" becomes "21BA", so serialNum holds '2', '1', 'B', 'A' and then four
		// zeros, and Tx38 carries only zeros. Each char is stored as its UTF-16 code.
		serialNumStr = new StringBuilder(serialNumStr).reverse().toString();
		// Convert serial number to 8 bytes
		int[] serialNum = new int[8];
		for (int i = 0; i < serialNumStr.length(); i++)
			serialNum[i] = serialNumStr.charAt(i);

		// Create Tx37
		int[] tx37Cmd = new int[8];
		// Tx37 carries the first four reversed characters in bytes 2 to 5.
		tx37Cmd[0] = 0x51;
		tx37Cmd[1] = 0x37;
		tx37Cmd[2] = serialNum[0];
		tx37Cmd[3] = serialNum[1];
		tx37Cmd[4] = serialNum[2];
		tx37Cmd[5] = serialNum[3];
		tx37Cmd[6] = 0xa3;
		tx37Cmd[7] = calculateOneByteCheckSum(tx37Cmd, 0, 6);

		// Create Tx38
		int[] tx38Cmd = new int[8];
		// Tx38 carries reversed characters four to seven in bytes 2 to 5.
		tx38Cmd[0] = 0x51;
		tx38Cmd[1] = 0x38;
		tx38Cmd[2] = serialNum[4];
		tx38Cmd[3] = serialNum[5];
		tx38Cmd[4] = serialNum[6];
		tx38Cmd[5] = serialNum[7];
		tx38Cmd[6] = 0xa3;
		tx38Cmd[7] = calculateOneByteCheckSum(tx38Cmd, 0, 6);

		// The list holds Tx37 before Tx38. parseRx37CmdAndRx38Cmd checks the matching replies in
		// the same order.
		List<int[]> cmdList = new ArrayList<int[]>();
		cmdList.add(tx37Cmd);
		cmdList.add(tx38Cmd);

		return cmdList;
	}

	/**
	 * The ABPM write type's value goes in byte 2. Bytes 3 to 5 stay zero.
	 */
	public static int[] createTx2aCmd(ABPMWriteType writeType) {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x2a;
		cmd[2] = writeType.getValue();
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * The three counts and the write type go into bytes 2 to 5 in parameter order, without any
	 * range check.
	 */
	public static int[] createTx3aCmd(int dayCount, int elapsedDay, int timeCount, ABPMWriteType writeType) {
		return appendOneByteCheckSumToCmd(new int[] { 0x51, 0x3a, dayCount, elapsedDay, timeCount, writeType.getValue(), 0xa3 });
	}

	/**
	 * Tx41.
	 *
	 * @param timeElapsed
	 *            the time elapsed
	 * @return the int[]
	 */
	public static int[] createTx41Cmd(int timeElapsed, boolean older) {
		// Both branches put timeElapsed in byte 2. The only difference is that the older branch
		// also sets bytes 4 and 5 to 0xFF.
		if (!older) {
			int[] cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x41;
			cmd[2] = timeElapsed;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		} else {
			int[] cmd = new int[7];
			cmd[0] = 0x51;
			cmd[1] = 0x41;
			cmd[2] = timeElapsed;
			cmd[4] = 0xff;
			cmd[5] = 0xff;
			cmd[6] = 0xa3;
			return appendOneByteCheckSumToCmd(cmd);
		}
	}

	/**
	 * Tx74.
	 *
	 * @param timeElapsed
	 *            the time elapsed
	 * @return the int[]
	 */
	public static int[] createTx74Cmd(int timeElapsed) {
		// Values outside 0..2 are replaced by 0 instead of being rejected, so 5 becomes 0 and 2
		// stays 2. The result goes in byte 4, not byte 2.
		int timeValue = timeElapsed;
		if (timeElapsed < 0 || timeElapsed > 2) {
			timeValue = 0;
		}

		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x74;
		cmd[4] = timeValue;
		cmd[6] = 0xa3;

		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * dayCount goes in byte 2 and timeElapsed in byte 3, both unchecked.
	 */
	public static int[] createTx47Cmd(int dayCount, int timeElapsed) {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x47;
		cmd[2] = dayCount;
		cmd[3] = timeElapsed;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Writes the four values into bytes 2 to 5 in the order systolic, diastolic, pulse, map.
	 */
	public static int[] createTx43Cmd(int systolic, int diastolic, int pulse, int map) {
		return appendOneByteCheckSumToCmd(new int[] { 0x51, 0x43, systolic, diastolic, pulse, map, 0xa3 });
	}

	/**
	 * Type 0x49 with 0x04 in byte 4. parseRx49Cmd reads the 0x49 reply.
	 */
	public static int[] createTx49Cmd() {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x49;
		cmd[4] = 0x04;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Both overloads build type 0x50. This one sets byte 4 to 0x04, and the int overload writes
	 * its argument into byte 2 instead.
	 */
	public static int[] createTx50Cmd() {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x50;
		cmd[4] = 0x04;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	public static int[] createTx50Cmd(int data) {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x50;
		cmd[2] = data;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Type 0x46 with an empty payload. parseRx46Cmds only validates the reply.
	 */
	public static int[] createTx46Cmd() {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x46;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx52.
	 *
	 * @return the int[]
	 */
	public static int[] createTx52Cmd() {
		// In this variant with no user, byte 2 stays 0. The overload below writes the user value
		// there.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x52;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx52.
	 *
	 * @return the int[]
	 */
	public static int[] createTx52Cmd(User userCode) {
		// userCode must be non-null, because getValue is called on it.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x52;
		cmd[2] = userCode.getValue();
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Tx54.
	 *
	 * @return the int[]
	 */
	public static int[] createTx54Cmd() {
		// Type 0x54 with an empty payload.
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0x54;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	public static int[] createTx71Cmd(int recordIndex) {
		// Shorter layout than the other index requests. The literal holds six ints: 0x02 in byte
		// 2, the low index byte in byte 3, the high index byte in byte 4 and the footer at index
		// 5. The appended sum therefore lands at index 6. The same 0..65535 range check applies.
		isOutOfIndex(recordIndex);
		return appendOneByteCheckSumToCmd(new int[] { 0x51, 0x71, 0x02, convertDataLowIndex(recordIndex), convertDataHighIndex(recordIndex), 0xa3 });
	}

	/**
	 * Tx72.
	 *
	 * @param userNumber
	 *            the user number
	 * @param gender
	 *            the gender
	 * @param height
	 *            the height
	 * @param age
	 *            the age
	 * @param activity
	 *            the activity
	 * @return the int[]
	 */
	public static int[] createTx72Cmd(int userNumber, GenderType gender, int height, int age, int activity) {
		int heightInch = (int) Math.round(height * 0.39 * 10);
		// Eleven values precede the sum: 0x07 in byte 2, then the user number, the gender value,
		// the height as given, two zero bytes, the age and the activity.
		return appendOneByteCheckSumToCmd(new int[] { 0x51, 0x72, 0x07, userNumber, gender.getValue(), height, 0x00, 0x00, age, activity, 0xa3 });
	}

	public static int[] createTx84Cmd(int dataNumber, BloodGlucoseType bloodGlucoseType, User user) {
		// Applies the same range check and little-endian split as Tx25, writing the index into
		// bytes 2 and 3 of a 22-int frame. The glucose type goes in byte 6 and the user in byte 7.
		// Bytes 4, 5 and 8 to 19 stay zero. The sum covers indexes 0..20, footer included, and
		// lands in index 21.
		isOutOfIndex(dataNumber);
		int dataIndexLow = convertDataLowIndex(dataNumber);
		int dataIndexHigh = convertDataHighIndex(dataNumber);
		int[] cmd = new int[22];
		cmd[0] = 0x51;
		cmd[1] = 0x84;
		cmd[2] = dataIndexLow;
		cmd[3] = dataIndexHigh;
		cmd[6] = bloodGlucoseType.getValue();
		cmd[7] = user.getValue();
		cmd[20] = 0xa3;
		cmd[21] = calculateOneByteCheckSum(cmd, 0, 20);
		return cmd;
	}

	/**
	 * A 22-int frame with only the header, type and footer set. parseRx86Cmd decodes the reply.
	 */
	public static int[] createTx86Cmd() {
		int[] cmd = new int[22];
		cmd[0] = 0x51;
		cmd[1] = 0x86;
		cmd[20] = 0xa3;
		cmd[21] = calculateOneByteCheckSum(cmd, 0, 20);
		return cmd;
	}

	public static int[] createTx87Cmd(String serialNumStr) {
		// Accepts up to 16 characters, and a longer string throws. After reversal, character i
		// goes to byte 4 + i, so the payload spans bytes 4 to 19 and bytes 2 and 3 stay zero.
		if (serialNumStr.length() > 16)
			throw new RuntimeException("Serial number length must be less the 16 chars.");
		serialNumStr = new StringBuilder(serialNumStr).reverse().toString();
		// Convert serial number to 16 bytes
		int[] serialNum = new int[16];
		for (int i = 0; i < serialNumStr.length(); i++)
			serialNum[i] = serialNumStr.charAt(i);

		// Create Tx87
		int[] tx87Cmd = new int[22];
		tx87Cmd[0] = 0x51;
		tx87Cmd[1] = 0x87;
		for (int i = 0; i < 16; i++)
			tx87Cmd[4 + i] = serialNum[i];
		tx87Cmd[20] = 0xa3;
		tx87Cmd[21] = calculateOneByteCheckSum(tx87Cmd, 0, 20);
		return tx87Cmd;
	}

	/**
	 * Type 0xBA with an empty payload. parseRxBACmd validates the reply.
	 */
	public static int[] createTxBACmd() {
		int[] cmd = new int[7];
		cmd[0] = 0x51;
		cmd[1] = 0xba;
		cmd[6] = 0xa3;
		return appendOneByteCheckSumToCmd(cmd);
	}

	/**
	 * Is do last byte check sum success.
	 *
	 * @param rx
	 *            the rx
	 * @return true, if is do last byte check sum success
	 */
	public static boolean isDoLastByteCheckSumSuccess(int[] rx) {
		// Compares the last element with the one-byte sum of everything before it. A one-element
		// frame is compared against 0, and an empty array throws ArrayIndexOutOfBoundsException.
		return rx[rx.length - 1] == calculateOneByteCheckSum(rx, 0,
				rx.length - 2);
	}

	/**
	 * Is do two byte check sum success.
	 *
	 * @param rx
	 *            the rx
	 * @return true, if is do two byte check sum success
	 */
	public static boolean isDoTwoByteCheckSumSuccess(int[] rx) {
		// Expects a little-endian 16-bit sum in bytes 2 and 3. The elements from index 4 up to,
		// but not including, the last two are summed as 16-bit words: even indexes add as low
		// bytes and odd indexes are shifted left eight. The total is kept to 16 bits. Example:
		// 0x01 and 0x02 at indexes 4 and 5 sum to 0x0201, which matches byte 2 = 0x01 and byte 3 =
		// 0x02. For a 22-int frame this covers indexes 4 to 19.
		int checkSum = (rx[3] << 8) + rx[2];
		int actualCheckSum = 0;
		for (int i = 4; i < rx.length - 2; i++)
			actualCheckSum += (i % 2 == 0) ? rx[i] : rx[i] << 8;
		actualCheckSum &= 0xFFFF;
		return checkSum == actualCheckSum;
	}

	public static TeleMedicalProfileRecord parseRx16Cmd(int[] rxPrt0Cmd,
			int[] rxPrt1Cmd, int[] rxPrt2Cmd, int[] rxPrt3Cmd, int[] rxPrt4Cmd) {
		// All five parts must be type 0x16 and pass both the one-byte and the two-byte sum. A
		// failure in any part throws before any text is read. Only types are checked, so parts
		// passed out of order go undetected. The slices below assume part 0 holds the five short
		// fields.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxPrt0Cmd);
		rxCmds.add(rxPrt1Cmd);
		rxCmds.add(rxPrt2Cmd);
		rxCmds.add(rxPrt3Cmd);
		rxCmds.add(rxPrt4Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x16);
		rxTypes.add(0x16);
		rxTypes.add(0x16);
		rxTypes.add(0x16);
		rxTypes.add(0x16);
		verifyRxCmd(rxCmds, rxTypes, true);
		int[] cmd = rxPrt0Cmd;
		int[] cmd1 = rxPrt1Cmd;
		int[] cmd2 = rxPrt2Cmd;
		int[] cmd3 = rxPrt3Cmd;
		int[] cmd4 = rxPrt4Cmd;
		// Each field is a fixed slice of part 0: indexes 4..19 (16 chars), 20..51 (32), 52..67
		// (16), 68..99 (32) and 100..131 (32). Every int becomes one char with no trimming, so
		// zero padding stays inside the strings. Each part needs at least 132 elements.
		StringBuffer gatewayType = new StringBuffer();
		for (int i = 4; i < 20; i++) {
			gatewayType.append((char) cmd[i]);
		}
		StringBuffer gatewayId = new StringBuffer();
		for (int i = 20; i < 52; i++) {
			gatewayId.append((char) cmd[i]);
		}
		StringBuffer deviceType = new StringBuffer();
		for (int i = 52; i < 68; i++) {
			deviceType.append((char) cmd[i]);
		}
		StringBuffer deviceId = new StringBuffer();
		for (int i = 68; i < 100; i++) {
			deviceId.append((char) cmd[i]);
		}
		StringBuffer apn = new StringBuffer();
		for (int i = 100; i < 132; i++) {
			apn.append((char) cmd[i]);
		}
		// Parts 1 to 4 each supply indexes 4..131, 128 characters, to a single field.
		StringBuffer dataPostAddress = new StringBuffer();
		for (int i = 4; i < 132; i++) {
			dataPostAddress.append((char) cmd1[i]);
		}
		StringBuffer timePostAddress = new StringBuffer();
		for (int i = 4; i < 132; i++) {
			timePostAddress.append((char) cmd2[i]);
		}
		StringBuffer dataGetsAddress = new StringBuffer();
		for (int i = 4; i < 132; i++) {
			dataGetsAddress.append((char) cmd3[i]);
		}
		StringBuffer timeGetsAddress = new StringBuffer();
		for (int i = 4; i < 132; i++) {
			timeGetsAddress.append((char) cmd4[i]);
		}
		Log.d(TAG, "GatewayType[D00~D15] : " + gatewayType);
		Log.d(TAG, "GatewayId[D16~D47] : " + gatewayId);
		Log.d(TAG, "DeviceType[D18~D63] : " + deviceType);
		Log.d(TAG, "DeviceId[D64~D95] : " + deviceId);
		Log.d(TAG, "APN[D96~D127] : " + apn);
		Log.d(TAG, "DataPostAddress : " + dataPostAddress);
		Log.d(TAG, "TimePostAddress : " + timePostAddress);
		Log.d(TAG, "DataGetsAddress : " + dataGetsAddress);
		Log.d(TAG, "TimeGetsAddress : " + timeGetsAddress);
		// The record keeps the five verified frames alongside the decoded strings.
		return new TeleMedicalProfileRecord(rxCmds, gatewayType.toString(),
				gatewayId.toString(), deviceType.toString(),
				deviceId.toString(), apn.toString(),
				dataPostAddress.toString(), timePostAddress.toString(),
				dataGetsAddress.toString(), timeGetsAddress.toString());
	}

	public static SpO2DeviceStatusRecord parseRx21Cmd(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x21);
		verifyRxCmd(rxCmds, rxTypes, false);
		// Byte 4 is taken as the global flag and byte 5 as the status code, both unmasked.
		int globalFlag = rxCmd[4];
		int statusCode = rxCmd[5];
		Log.d(TAG, "Global Flag : " + globalFlag);
		Log.d(TAG, "Status Code : " + statusCode);
		return new SpO2DeviceStatusRecord(rxCmds, globalFlag, statusCode);
	}

	/**
	 * Parses the rx22 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the device model record
	 */
	public static DeviceModelRecord parseRx22Cmd(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x22);
		verifyRxCmd(rxCmds, rxTypes, false);
		// Bytes 5 and 4 are joined as unpadded lowercase hex, byte 5 first, so 0x32 and 0x05 give
		// "325". The revision stays empty, and the user type is fixed at SingleUserTypeOne.
		String projectCode = Integer.toHexString(rxCmd[5])
				+ Integer.toHexString(rxCmd[4]);
		String reversionNum = "";
		MeterUsers meterUser = MeterUsers.SingleUserTypeOne;

		Log.d(TAG, "Project Code : " + projectCode);
		Log.d(TAG, "Revision No. : " + reversionNum);
		Log.d(TAG, "User(0:SingeUser , 1:SingleUser , 2: 2 Users , 4:4 Users) : "
				+ meterUser.getValue());

		return new DeviceModelRecord(rxCmds, projectCode, reversionNum,
				meterUser);
	}

	/**
	 * Parses the rx22 cmd.
	 *
	 * @param rx22YearCmd
	 *            the rx22 year cmd
	 * @param rx22MonthAndDayCmd
	 *            the rx22 month and day cmd
	 * @param rx22HourAndMinuteCmd
	 *            the rx22 hour and minute cmd
	 * @return the system clock record
	 */
	public static SystemClockRecord parseRx22Cmd(int[] rx22YearCmd,
			int[] rx22MonthAndDayCmd, int[] rx22HourAndMinuteCmd) {
		// Only each frame's type is checked, not which selector produced it. The year,
		// month-and-day and hour-and-minute replies must therefore be passed in parameter order.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx22YearCmd);
		rxCmds.add(rx22MonthAndDayCmd);
		rxCmds.add(rx22HourAndMinuteCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x22);
		rxTypes.add(0x22);
		rxTypes.add(0x22);
		verifyRxCmd(rxCmds, rxTypes, false);
		// Bytes 0 and 1 are the header and the type; the values follow them.
		int year = rx22YearCmd[3] + 2000;
		int month = rx22MonthAndDayCmd[2];
		int day = rx22MonthAndDayCmd[3];
		int hour = rx22HourAndMinuteCmd[2];
		int minute = rx22HourAndMinuteCmd[3];
		// The Calendar starts from the current instant in the default time zone, and each field is
		// then overwritten. The month is shifted to Calendar's zero-based index. Seconds and
		// milliseconds are cleared, so the Date has minute precision.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date systemTime = cal.getTime();
		Log.d(TAG, "System Clock Time : " + systemTime);
		return new SystemClockRecord(rxCmds, systemTime);
	}

	/**
	 * Parses the rx22 cmds.
	 */
	public static boolean parseRx22Cmds(int[] rxCmd) {
		// Verify-only parsers like this one either return true or throw CheckSumErrException or
		// MeterCmdWrongException. They never return false, so callers detect a failure through the
		// exception.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x22);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRxBDCmds(int[] rxCmd) {
		// Validates a reply of type 0xBD, the type createTxBDCmds sends. It returns true or
		// throws.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0xbd);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx70Cmds(int[] rxCmd) {
		// Checks the 0x70 reply by sum and type only. The payload is not compared with the
		// constants that createTx70Cmds sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x70);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx21Cmds(int[] rxCmd) {
		// Verify-only counterpart of parseRx21Cmd, which also extracts the flag and status bytes.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x21);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx46Cmds(int[] rxCmd) {
		// Validates a 0x46 reply, the type createTx46Cmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x46);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx31Cmds(int[] rxCmd) {
		// Validates a 0x31 reply, the type sent by both createTx31Cmd and createBPAlwaysOnCmd.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x31);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	/**
	 * Parses the rx23 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the system clock record
	 */
	public static SystemClockRecord parseRx23Cmd(int[] rxCmd) {
		// The date is read through the 0x23 case of convertRxCmdToDateObj, which uses the same
		// packed layout that createTx33Cmd writes.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x23);
		verifyRxCmd(rxCmds, rxTypes, false);
		Date systemTime = convertRxCmdToDateObj(rxCmd);
		Log.d(TAG, "System Clock Time : " + systemTime);
		return new SystemClockRecord(rxCmds, systemTime);
	}

	/**
	 * Parses the rx24 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the device model record
	 */
	public static DeviceModelRecord parseRx24Cmd(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x24);
		verifyRxCmd(rxCmds, rxTypes, false);

		// Bytes 3 and 2 are printed as two uppercase hex digits each, byte 3 first, so 0x32 and
		// 0x05 give "3205". The revision adds 0x40 to byte 4, so 1 gives 'A' and 2 gives 'B'.
		String projectCode = String.format("%02X%02X", rxCmd[3], rxCmd[2]);
		String revisionNo = "" + (char) (0x40 + rxCmd[4]);
		MeterUsers meterUser = MeterUsers.SingleUserTypeOne;

		// Byte 5 gives the user count. Any value other than 0, 1, 2 or 4 keeps the
		// SingleUserTypeOne default.
		switch (rxCmd[5]) {
		case 0x00:
			meterUser = MeterUsers.SingleUserTypeZero;
			break;
		case 0x01:
			meterUser = MeterUsers.SingleUserTypeOne;
			break;
		case 0x02:
			meterUser = MeterUsers.TwoUsers;
			break;
		case 0x04:
			meterUser = MeterUsers.FourUsers;
			break;
		default:
			break;
		}

		Log.d(TAG, "Project Code : " + projectCode);
		Log.d(TAG, "Revision No. : " + revisionNo);
		Log.d(TAG, "User(0:SingeUser , 1:SingleUser , 2: 2 Users , 4:4 Users) : "
				+ meterUser.getValue());

		return new DeviceModelRecord(rxCmds, projectCode, revisionNo,
				meterUser);
	}

	public static AbstractRecord parseRx25CmdAndRx26CmdToBloodGlucoseRec(
			User user, int[] rx25Cmd, int[] rx26Cmd) {
		// Passes singleUser as false, so type2 is decoded and the record class can vary.
		return parseRx25CmdAndRx26CmdToBloodGlucoseRec(user, rx25Cmd, rx26Cmd,
				false);
	}

	/**
	 * Parses the rx25 cmd and rx26 cmd to blood glucose rec.
	 *
	 * @param user
	 *            the user
	 * @param rx25Cmd
	 *            the rx25 cmd
	 * @param rx26Cmd
	 *            the rx26 cmd
	 * @return blood glucose record
	 */
	public static AbstractRecord parseRx25CmdAndRx26CmdToBloodGlucoseRec(
			User user, int[] rx25Cmd, int[] rx26Cmd, boolean singleUser) {
		// Both frames are checked by position: rx25Cmd must be type 0x25 and rx26Cmd type 0x26, or
		// MeterCmdWrongException is thrown. The date comes from the 0x25 frame and the reading
		// from the 0x26 frame.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx26Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x26);
		verifyRxCmd(rxCmds, rxTypes, false);
		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		boolean isTransmitted = ((rx25Cmd[5] >> 6) & 0x01) == 1;
		// Glucose is little-endian, with the high byte in byte 3, so 0x78 and 0x00 give 120. Only
		// bit 6 of byte 5 of the 0x25 frame is read for the transmitted flag.
		int glucose = (rx26Cmd[3] << 8) + rx26Cmd[2];
		int ambient = rx26Cmd[4];
		// Byte 5 of the 0x26 frame is shared. Bits 0 to 5 give the code number, bits 6 and 7 the
		// type, and bits 2 to 5, a subset of the code bits, give type2. Example: 0x58 gives code
		// 24, type 1 (AC) and type2 6 (HEMATOCRIT).
		int codeNo = (rx26Cmd[5] & 0x3f);
		BloodGlucoseType type = BloodGlucoseType.General;
		switch ((rx26Cmd[5]) >> 6) {
		case 0x01:
			type = BloodGlucoseType.AC;
			break;
		case 0x02:
			type = BloodGlucoseType.PC;
			break;
		case 0x03:
			type = BloodGlucoseType.QC;
			break;
		default:
			type = BloodGlucoseType.General;
			break;
		}
		BloodGlucoseType type2 = BloodGlucoseType.General;
		// type2 stays General when singleUser is true.
		if (!singleUser) {
			switch (((rx26Cmd[5]) & 0x3c) >> 2) {
			case 0x06:
				type2 = BloodGlucoseType.HEMATOCRIT;
				break;
			case 0x07:
				type2 = BloodGlucoseType.KETONE;
				break;
			default:
				type2 = BloodGlucoseType.General;
				break;
			}
		}

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Glucose Value : " + glucose);
		Log.d(TAG, "Ambient Value : " + ambient);
		Log.d(TAG, "Code No : " + codeNo);
		Log.d(TAG, "Type (0:General , 1:AC , 2:PC , 3:QC) : " + type.getValue());
		Log.d(TAG, "Type2 (0:General , 6:HEMATOCRIT , 7:KETONE) : " + type2.getValue());

		// With singleUser the result is a BloodGlucoseRecord whatever type2 is. Otherwise KETONE
		// yields a KTRecord, HEMATOCRIT an HCTRecord, and General falls to the default
		// BloodGlucoseRecord, which carries both types.
		if (singleUser) {
			BloodGlucoseRecord bgRec = new BloodGlucoseRecord(rxCmds,
					measureTime, user, isTransmitted,
					glucose, codeNo, type, type2, ambient);
			return bgRec;
		} else {
			switch (type2) {
			case KETONE:
				return new KTRecord(rxCmds, measureTime, user, isTransmitted,
						glucose, codeNo, ambient);
			case HEMATOCRIT:
				return new HCTRecord(rxCmds, measureTime, user, isTransmitted,
						glucose, codeNo, ambient);
			case HB:
				return new HBRecord(rxCmds, measureTime, user, isTransmitted,
						glucose, codeNo, ambient);
			case UA:
				return new UARecord(rxCmds, measureTime, user, isTransmitted,
						glucose, codeNo, ambient);
			case CHOL:
				return new CHOLRecord(rxCmds, measureTime, user, isTransmitted,
						glucose, codeNo, ambient);
			case LACTATE:
				return new LACRecord(rxCmds, measureTime, user, isTransmitted,
						glucose, codeNo, ambient);
			default:
				return new BloodGlucoseRecord(rxCmds, measureTime, user,
						isTransmitted, glucose, codeNo, type, type2, ambient);
			}
		}
	}

	public static AbstractRecord parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(
			User user, int[] rx25Cmd, int[] rx26Cmd) {
		// Passes singleUser as false.
		return parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(user, rx25Cmd, rx26Cmd, false);
	}

	public static AbstractRecord parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(
			User user, int[] rx25Cmd, int[] rx26Cmd, boolean singleUser) {
		// Bit 7 of byte 4 of the 0x25 frame selects the kind, and a set bit means blood pressure.
		// For example, 0x9E >> 7 is 1, giving BP, while 0x1E gives 0, giving glucose. The BP
		// branch calls the three-argument pressure parser, which takes no singleUser flag.
		MeasurementType type = MeasurementType.BG;
		if ((rx25Cmd[4] >> 7) == 1) {
			type = MeasurementType.BP;
		} else {
			type = MeasurementType.BG;
		}
		if (type == MeasurementType.BP) {
			return parseRx25CmdAndRx26CmdToBloodPressureRec(user, rx25Cmd,
					rx26Cmd);
		} else {
			return parseRx25CmdAndRx26CmdToBloodGlucoseRec(user, rx25Cmd,
					rx26Cmd, singleUser);
		}
	}

	public static AbstractRecord parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRecFor3223(
			User user, int[] rx25Cmd, int[] rx26Cmd) {
		// Uses the same bit-7 test, but both branches pass true. Glucose records therefore skip
		// type2, and pressure records use the single-user IHB rule of the four-argument pressure
		// parser.
		MeasurementType type = MeasurementType.BG;
		if ((rx25Cmd[4] >> 7) == 1) {
			type = MeasurementType.BP;
		} else {
			type = MeasurementType.BG;
		}
		if (type == MeasurementType.BP) {
			return parseRx25CmdAndRx26CmdToBloodPressureRec(user, rx25Cmd,
					rx26Cmd, true);
		} else {
			return parseRx25CmdAndRx26CmdToBloodGlucoseRec(user, rx25Cmd,
					rx26Cmd, true);
		}
	}

	public static AbstractRecord parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(
			User user, int[] rx25Cmd, int[] rx26Cmd, DeviceModelRecord deviceModelRecord) {
		// Uses the same bit-7 test. Both branches call the three-argument parsers, so the glucose
		// path runs with singleUser false.
		MeasurementType type = MeasurementType.BG;
		if ((rx25Cmd[4] >> 7) == 1) {
			type = MeasurementType.BP;
		} else {
			type = MeasurementType.BG;
		}
		if (type == MeasurementType.BP) {
			return parseRx25CmdAndRx26CmdToBloodPressureRec(user, rx25Cmd, rx26Cmd);
		} else {
			return parseRx25CmdAndRx26CmdToBloodGlucoseRec(user, rx25Cmd, rx26Cmd);
		}
	}

	/**
	 * Parses the rx25 cmd and rx26 cmd to blood pressure rec.
	 *
	 * @param user
	 *            the user
	 * @param rx25Cmd
	 *            the rx25 cmd
	 * @param rx26Cmd
	 *            the rx26 cmd
	 * @return the blood pressure record
	 */
	public static BloodPressureRecord parseRx25CmdAndRx26CmdToBloodPressureRec(
			User user, int[] rx25Cmd, int[] rx26Cmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx26Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x26);
		verifyRxCmd(rxCmds, rxTypes, false);

		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		// Flags share bytes with the date. Byte 4 holds the minute in bits 0 to 5, arrhythmia in
		// bit 6 and the BP marker in bit 7. Byte 5 holds the hour in bits 0 to 4 and the evening,
		// transmitted and average flags in bits 5, 6 and 7. convertRxCmdToDateObj masks these flag
		// bits away.
		boolean isArrhythmia = ((rx25Cmd[4] >> 6) & 0x01) == 1;
		boolean isEveningMeasurement = ((rx25Cmd[5] >> 5) & 0x01) == 1;
		boolean isTransmitted = ((rx25Cmd[5] >> 6) & 0x01) == 1;
		boolean isAverageMeasurement = (rx25Cmd[5] >> 7) == 1;
		// The 0x26 frame carries one value per byte, in the order systolic, MAP, diastolic, pulse.
		int systolic = rx26Cmd[2];
		int map = rx26Cmd[3];
		int diastolic = rx26Cmd[4];
		int pulse = rx26Cmd[5];

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "Is Arrhythmia or not(true:Arrhythmia , false:Normal) : " + isArrhythmia);
		Log.d(TAG, "Is evening time measurement(true:Evening time measurement, false:Day time measurement) : " + isEveningMeasurement);
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Is average measurement reading(true:Average measurement reading, false:Single measurement reading) : " + isAverageMeasurement);
		Log.d(TAG, "Systolic Value : " + systolic);
		Log.d(TAG, "MAP Value : " + map);
		Log.d(TAG, "Diastolic Value : " + diastolic);
		Log.d(TAG, "Pulse Value : " + pulse);

		// The IHB index reuses bits 5 and 6 of byte 5, the evening and transmitted bits. With
		// arrhythmia set, 0 becomes 1 and any other value moves up by one, so the range is 0 to 4.
		// Example: byte 5 = 0x40 with arrhythmia gives 2 and then 3. IHB.values() is indexed by
		// position, so the index must stay below the number of IHB constants.
		int ihbValue = (rx25Cmd[5] & 0x60) >> 5;
		if (isArrhythmia) {
			ihbValue = ihbValue == 0 ? 1 : ihbValue + 1;
		}
		IHB ihb = IHB.values()[ihbValue];

		return new BloodPressureRecord(rxCmds, measureTime, user, systolic, diastolic,
				map, pulse, isArrhythmia, isTransmitted, isAverageMeasurement, isEveningMeasurement, ihb);
	}

	public static BloodPressureRecord parseRx25CmdAndRx26CmdToBloodPressureRecFor3128(
			User user, int[] rx25Cmd, int[] rx26Cmd) {
		// Passes singleUser as true, which turns on the bit-6 IHB rule.
		return parseRx25CmdAndRx26CmdToBloodPressureRec(user, rx25Cmd, rx26Cmd, true);
	}

	public static BloodPressureRecord parseRx25CmdAndRx26CmdToBloodPressureRec(User user, int[] rx25Cmd,int[] rx26Cmd, boolean singleUser) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx26Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x26);
		verifyRxCmd(rxCmds, rxTypes, false);

		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		int systolic = rx26Cmd[2];
		int map = rx26Cmd[3];
		int diastolic = rx26Cmd[4];
		int pulse = rx26Cmd[5];
		// The arrhythmia, transmitted, average and evening flags are all passed as false. IHB
		// stays 0 unless singleUser is set, in which case bit 6 of byte 4 alone decides: 0 stays 0
		// and 1 becomes index 3. Example: byte 4 = 0x5E gives 1, so the IHB index is 3.
		int ihbValue = 0;
		if (singleUser) {
			ihbValue = (rx25Cmd[4] & 0x40) >> 6;
			ihbValue = ihbValue == 1 ? 3 : ihbValue;
		}
		IHB ihb = IHB.values()[ihbValue];

		return new BloodPressureRecord(rxCmds, measureTime, user, systolic, diastolic, map, pulse, false, false, false, false, ihb);
	}

	public static BloodPressureRecord parseRx25CmdAndRx26CmdToBloodPressureRec_V3(User user, int[] rx25Cmd, int[] rx26Cmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx26Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x26);
		verifyRxCmd(rxCmds, rxTypes, false);

		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		// The top two bits of byte 4 give an IHB code from 0 to 3. Bits 5 and 6 of byte 5 give the
		// device user slot, and bit 7 is the average flag.
		int ihbValue = rx25Cmd[4] >> 6;
		int userValue = (rx25Cmd[5] >> 5) & 0x03;
		boolean isAverageMeasurement = (rx25Cmd[5] >> 7) == 1;
		int systolic = rx26Cmd[2];
		int map = rx26Cmd[3];
		int diastolic = rx26Cmd[4];
		int pulse = rx26Cmd[5];

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "IHB (0:Normal Heart Beats, 1:Tachycardia(>110) or Bradycardia(<50) , 2:Varied Heart Rate ( \u00b120%) , 3:Atrail Fibrillation (AF)) : " + ihbValue);
		Log.d(TAG, "User Number (0:User 1 , 1:User 2 , 2:User 3 , 3:User 4) : " + user);
		Log.d(TAG, "Is average measurement reading(true:Average measurement reading, false:Single measurement reading) : " + isAverageMeasurement);
		Log.d(TAG, "Systolic Value : " + systolic);
		Log.d(TAG, "MAP Value : " + map);
		Log.d(TAG, "Diastolic Value : " + diastolic);
		Log.d(TAG, "Pulse Value : " + pulse);

		// Codes above 0 shift up by one, so 1, 2 and 3 become 2, 3 and 4, and index 1 is never
		// produced. Example: byte 4 = 0x80 gives 2, which becomes index 3.
		if (ihbValue > 0){
			ihbValue = ihbValue + 1;
		}
		IHB ihb = IHB.values()[ihbValue];
		// Bits 5 and 6 of byte 5 count users from 0. Adding one skips index 0 of User.
		User devUser = User.values()[userValue + 1];

		// This constructor takes the average flag, IHB and device user instead of the four
		// booleans that the other pressure parsers pass.
		return new BloodPressureRecord(rxCmds, measureTime, user, systolic, diastolic, map, pulse, isAverageMeasurement, ihb, devUser);
	}

	public static BloodPressureRecord parseRx25CmdAndRx26CmdToBloodPressureRecFor3140(User user, int[] rx25Cmd, int[] rx26Cmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx26Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x26);
		verifyRxCmd(rxCmds, rxTypes, false);

		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		// Decodes IHB the same way as the V3 parser, without a user slot. Only the average flag is
		// kept, and the other booleans are false.
		int ihbValue = rx25Cmd[4] >> 6;
		boolean isAverageMeasurement = (rx25Cmd[5] >> 7) == 1;
		int systolic = rx26Cmd[2];
		int map = rx26Cmd[3];
		int diastolic = rx26Cmd[4];
		int pulse = rx26Cmd[5];

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "IHB : " + ihbValue);
		Log.d(TAG, "Is average measurement reading(true:Average measurement reading, false:Single measurement reading) : " + isAverageMeasurement);
		Log.d(TAG, "Systolic Value : " + systolic);
		Log.d(TAG, "MAP Value : " + map);
		Log.d(TAG, "Diastolic Value : " + diastolic);
		Log.d(TAG, "Pulse Value : " + pulse);

		if (ihbValue > 0) {
			ihbValue = ihbValue + 1;
		}
		IHB ihb = IHB.values()[ihbValue];

		return new BloodPressureRecord(rxCmds, measureTime, user, systolic, diastolic, map, pulse, false, false, isAverageMeasurement, false, ihb);
	}

	/**
	 * Parses the rx25 cmd and rx26 cmd to temperature rec.
	 *
	 * @param user
	 *            the user
	 * @param rx25Cmd
	 *            the rx25 cmd
	 * @param rx26Cmd
	 *            the rx26 cmd
	 * @return the temperature record
	 */
	public static TemperatureRecord parseRx25CmdAndRx26CmdToTemperatureRec(
			User user, int[] rx25Cmd, int[] rx26Cmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx26Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x26);
		verifyRxCmd(rxCmds, rxTypes, false);

		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		// The top two bits of byte 4 select the measurement site: 0 is Ear and 1 is ForeHead. Any
		// value without a matching case keeps the Ear default.
		ObjectType objectType = ObjectType.Ear;
		switch (rx25Cmd[4] >> 6) {
		case 0x00:
			objectType = ObjectType.Ear;
			break;
		case 0x01:
			objectType = ObjectType.ForeHead;
			break;

		case 0x04:
			objectType = ObjectType.Body;
			break;
		}

		boolean isTransmitted = ((rx25Cmd[5] >> 6) & 0x01) == 1;
		// Both temperatures are little-endian 16-bit counts of 0.1 degree. Bytes 0x6F, 0x01 give
		// 367, which becomes about 36.7 after the double multiply.
		double objectTemperature = (((rx26Cmd[3] << 8) + rx26Cmd[2]) * 0.1);
		double ambientTemperature = (((rx26Cmd[5] << 8) + rx26Cmd[4]) * 0.1);

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "ObjectType (0:Ear Temperature , 1:Forehead Ear Temperature , 4:Body) : " + objectType.getValue());
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Object Temperature Value : " + objectTemperature);
		Log.d(TAG, "Ambient Temperature Value : " + ambientTemperature);

		return new TemperatureRecord(rxCmds, measureTime, user, objectType,
				isTransmitted, objectTemperature, ambientTemperature);
	}

	public static TemperatureRecord parseRx25CmdAndRx26CmdToTemperatureRecFor1035(
			User user, int[] rx25Cmd, int[] rx26Cmd) {
		// Verification runs while the list holds only the 0x25 frame. The 0x26 frame is appended
		// afterwards, so its sum and type are not checked here.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		verifyRxCmd(rxCmds, rxTypes, false);
		rxCmds.add(rx26Cmd);
		rxTypes.add(0x26);

		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		ObjectType objectType = ObjectType.Ear;
		switch (rx25Cmd[4] >> 6) {
		case 0x00:
			objectType = ObjectType.Ear;
			break;
		case 0x01:
			objectType = ObjectType.ForeHead;
			break;

		case 0x04:
			objectType = ObjectType.Body;
			break;
		}

		boolean isTransmitted = ((rx25Cmd[5] >> 6) & 0x01) == 1;
		// Uses the same byte layout as the other 0x26 temperature parser but scales by 0.01, so a
		// count of 3670 gives about 36.70.
		double objectTemperature = (((rx26Cmd[3] << 8) + rx26Cmd[2]) * 0.01);
		double ambientTemperature = (((rx26Cmd[5] << 8) + rx26Cmd[4]) * 0.01);

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "ObjectType (0:Ear Temperature , 1:Forehead Ear Temperature , 4:Body) : " + objectType.getValue());
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Object Temperature Value : " + objectTemperature);
		Log.d(TAG, "Ambient Temperature Value : " + ambientTemperature);

		// The record keeps the measure timestamp bytes instead of the raw commands
		byte[] timestamp = ByteBuffer.allocate(8).putLong(measureTime.getTime()).array();
		// ByteBuffer is big-endian by default, so the eight bytes run from the most significant
		// down. The byte-to-int cast sign-extends, so bytes of 0x80 and above become negative
		// ints.
		int[] timestampRxCmd  = new int[timestamp.length];

		for (int i = 0; i < timestamp.length; i++) {
			timestampRxCmd[i] = (int) timestamp[i];
		}

		// Clearing drops both received frames, so the record holds only the timestamp array.
		rxCmds.clear();
		rxCmds.add(timestampRxCmd);

		return new TemperatureRecord(rxCmds, measureTime, user, objectType,
				isTransmitted, objectTemperature, ambientTemperature);
	}

	public static TemperatureRecord parseRx25CmdAndRx41CmdToTemperatureRec(
			User user, int[] rx25Cmd, int[] rx41Cmd) {
		// Pairs a 0x25 frame with a 0x41 frame. The 0x41 frame's bytes 2 to 5 are read with the
		// same little-endian layout and 0.1 scale as a 0x26 temperature frame.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx41Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x41);
		verifyRxCmd(rxCmds, rxTypes, false);

		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		ObjectType objectType = ObjectType.Ear;
		switch (rx25Cmd[4] >> 6) {
		case 0x00:
			objectType = ObjectType.Ear;
			break;
		case 0x01:
			objectType = ObjectType.ForeHead;
			break;

		case 0x04:
			objectType = ObjectType.Body;
			break;
		}

		boolean isTransmitted = ((rx25Cmd[5] >> 6) & 0x01) == 1;
		double objectTemperature = (((rx41Cmd[3] << 8) + rx41Cmd[2]) * 0.1);
		double ambientTemperature = (((rx41Cmd[5] << 8) + rx41Cmd[4]) * 0.1);

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "ObjectType (0:Ear Temperature , 1:Forehead Ear Temperature , 4:Body) : " + objectType.getValue());
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Object Temperature Value : " + objectTemperature);
		Log.d(TAG, "Ambient Temperature Value : " + ambientTemperature);
		return new TemperatureRecord(rxCmds, measureTime, user, objectType,
				isTransmitted, objectTemperature, ambientTemperature);
	}

	public static TemperatureRecord parseTMRxCmdToTemperatureRec(User user,
																 Date date, double objectTempreature, double ambientTemp, byte[] data) {
		// No verification runs, because the values arrive as arguments. data is copied with each
		// byte sign-extended, the site is fixed at Ear, and the transmitted flag is fixed at
		// false.
		List<int[]> rxCmds = new ArrayList<int[]>();
		int[] rxCmd = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			rxCmd[i] = (int) data[i];
		}
		rxCmds.add(rxCmd);
		ObjectType objectType = ObjectType.Ear;

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + date);
		Log.d(TAG, "ObjectType (0:Ear Temperature , 1:Forehead Ear Temperature , 4:Body) : " + objectType.getValue());
		Log.d(TAG, "The reading has been transmitted or not : " + false);
		Log.d(TAG, "Object Temperature Value : " + objectTempreature);
		Log.d(TAG, "Ambient Temperature Value : " + ambientTemp);
		return new TemperatureRecord(rxCmds, date, user, objectType, false,
				objectTempreature, ambientTemp);
	}

	/**
	 * Parses the rx25 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return true, if successful
	 */
	public static boolean parseRx25Cmd(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		// Accepts any 0x25 frame whose sum and type are valid, and reads nothing from it.
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx2aCmd(int[] rxCmd) {
		// Validates a 0x2A reply, the type createTx2aCmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x2a);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx3aCmd(int[] rxCmd) {
		// Validates a 0x3A reply, the type createTx3aCmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x3a);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx41Cmds(int[] rxCmd) {
		// Validates a 0x41 reply, the type createTx41Cmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x41);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx74Cmds(int[] rxCmd) {
		// Validates a 0x74 reply, the type createTx74Cmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x74);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	public static boolean parseRx47Cmds(int[] rxCmd) {
		// Validates a 0x47 reply, the type createTx47Cmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x47);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	/**
	 * Parses the rx25 cmd and rx26 cmd to sp O2 rec.
	 *
	 * @param user
	 *            the user
	 * @param rx25Cmd
	 *            the rx25 cmd
	 * @param rx26Cmd
	 *            the rx26 cmd
	 * @return the sp O2 record
	 */
	public static SpO2Record parseRx25CmdAndRx26CmdToSpO2Rec(User user,
			int[] rx25Cmd, int[] rx26Cmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx25Cmd);
		rxCmds.add(rx26Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x25);
		rxTypes.add(0x26);
		verifyRxCmd(rxCmds, rxTypes, false);

		// SpO2 is little-endian in bytes 2 and 3. Byte 4 is not read, and byte 5 is the pulse.
		Date measureTime = convertRxCmdToDateObj(rx25Cmd);
		int spo2 = (rx26Cmd[3] << 8) + rx26Cmd[2];
		int pulse = rx26Cmd[5];

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "spO2 Value : " + spo2);
		Log.d(TAG, "pulse Value : " + pulse);
		return new SpO2Record(rxCmds, measureTime, spo2, pulse);
	}

	/**
	 * Parses the rx27 cmd and rx28 cmd.
	 *
	 * @param rx27Cmd
	 *            the rx27 cmd
	 * @param rx28Cmd
	 *            the rx28 cmd
	 * @return the serial number record
	 */
	public static SerialNumberRecord parseRx27CmdAndRx28Cmd(int[] rx27Cmd,
			int[] rx28Cmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx27Cmd);
		rxCmds.add(rx28Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x27);
		rxTypes.add(0x28);
		verifyRxCmd(rxCmds, rxTypes, false);

		// Builds 16 hex digits, two per byte for values 0 to 255 thanks to the zero padding. Bytes
		// 5 down to 2 of the 0x28 frame come first, then bytes 5 down to 2 of the 0x27 frame.
		// Example: if the 0x28 frame's bytes 2 to 5 are 0x01, 0x02, 0x03, 0x04, the string starts
		// "04030201".
		StringBuilder serialNumberBuilder = new StringBuilder();
		int dataIndex = 5;
		while (dataIndex >= 2) {
			if (rx28Cmd[dataIndex] < 0x10)
				serialNumberBuilder.append("0");
			serialNumberBuilder.append(Integer.toHexString(rx28Cmd[dataIndex]));
			dataIndex--;
		}
		dataIndex = 5;
		while (dataIndex >= 2) {
			if (rx27Cmd[dataIndex] < 0x10)
				serialNumberBuilder.append("0");
			serialNumberBuilder.append(Integer.toHexString(rx27Cmd[dataIndex]));
			dataIndex--;
		}

		Log.d(TAG, "Serial Number : " + serialNumberBuilder);

		// The record keeps both verified frames with the serial string.
		return new SerialNumberRecord(rxCmds, serialNumberBuilder.toString());
	}

	/**
	 * Parses the rx29 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the mask or firmware version with date record
	 */
	public static MaskOrFirmwareVersionWithDateRecord parseRx29Cmd(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x29);
		verifyRxCmd(rxCmds, rxTypes, false);

		// The 0x29 case of convertRxCmdToDateObj reads only the packed day, month and year in
		// bytes 2 and 3, so the time is midnight. Bytes 4 and 5 hold the mask and firmware
		// versions.
		Date createDate = convertRxCmdToDateObj(rxCmd);
		int maskVersion = rxCmd[4];
		int firmwareVersion = rxCmd[5];

		Log.d(TAG, "Create Date : " + createDate);
		Log.d(TAG, "Mask Version : " + maskVersion);
		Log.d(TAG, "Firmware Version : " + firmwareVersion);

		return new MaskOrFirmwareVersionWithDateRecord(rxCmds, maskVersion,
				firmwareVersion, createDate);
	}

	/**
	 * Parses the rx2 B cmd.
	 *
	 * @param user
	 *            the user
	 * @param rxCmd
	 *            the rx cmd
	 * @return the storage number and newest index record
	 */
	public static StorageNumberAndNewestIndexRecord parseRx2BCmd(User user,
			int[] rxCmd) {
		// Passes isBG as false, which leaves both counts as received.
		return parseRx2BCmd(user, rxCmd, false);
	}

	/**
	 * Parses the rx2 B cmd.
	 *
	 * @param user
	 *            the user
	 * @param rxCmd
	 *            the rx cmd
	 * @return the storage number and newest index record
	 */
	public static StorageNumberAndNewestIndexRecord parseRx2BCmd(User user,
			int[] rxCmd, boolean isBG) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x2b);
		verifyRxCmd(rxCmds, rxTypes, false);

		// Both counts are little-endian. With isBG, a storage count of 0xFFFF sets both values to
		// 0, and any other value adds one to both. Example: raw 9 and 4 become 10 and 5.
		int storageNumber = (rxCmd[3] << 8) + rxCmd[2];
		int newestIndex = (rxCmd[5] << 8) + rxCmd[4];
		if (isBG) {
			if (storageNumber == 0xffff) {
				storageNumber = 0;
				newestIndex = 0;
			} else {
				storageNumber++;
				newestIndex++;
			}
		}

		Log.d(TAG, "User(0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Storage Number : " + storageNumber);
		Log.d(TAG, "Newest Index : " + newestIndex);

		return new StorageNumberAndNewestIndexRecord(rxCmds, user,
				storageNumber, newestIndex);
	}

	/**
	 * Parses the rx33 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return true, if successful
	 */
	public static boolean parseRx33Cmd(int[] rxCmd) {
		// Validates the 0x33 reply, the type createTx33Cmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x33);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	/**
	 * Parses the rx37 cmd and rx38 cmd.
	 *
	 * @param rx37Cmd
	 *            the rx37 cmd
	 * @param rx38Cmd
	 *            the rx38 cmd
	 * @return true, if successful
	 */
	public static boolean parseRx37CmdAndRx38Cmd(int[] rx37Cmd, int[] rx38Cmd) {
		// Replies are checked by position, 0x37 first and 0x38 second, matching the list order
		// from createTx37CmdAndTx38Cmd.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rx37Cmd);
		rxCmds.add(rx38Cmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x37);
		rxTypes.add(0x38);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	/**
	 * Parses the rx49 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the sp O2 record
	 */
	public static SpO2Record parseRx49Cmd(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x49);
		verifyRxCmd(rxCmds, rxTypes, false);

		// The time does not come from the frame. The current time in the default time zone is
		// used, with seconds and milliseconds cleared.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date systemTime = cal.getTime();
		// The SpO2 value is little-endian in bytes 2 and 3, and the pulse is in byte 5, as in the
		// 0x26 SpO2 frame.
		int spo2 = (rxCmd[3] << 8) + rxCmd[2];
		int pulse = rxCmd[5];

		Log.d(TAG, "SpO2 : " + spo2);
		Log.d(TAG, "Pulse : " + pulse);

		return new SpO2Record(rxCmds, systemTime, spo2, pulse);
	}

	/**
	 * Parses the rx52 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return true, if successful
	 */
	public static boolean parseRx52Cmd(int[] rxCmd) {
		// Validates a 0x52 reply, the type both createTx52Cmd overloads send.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x52);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	/**
	 * Parses the rx71 cmd to weight scale rec.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the weight scale record
	 */
	public static WeightScaleRecord parseRx71CmdToWeightScaleRec(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x71);
		verifyRxCmd(rxCmds, rxTypes, false);

		// For 0x71, the date parts are plain bytes 4 to 8 rather than packed fields. The frame
		// must hold at least 26 elements, because the last field read is index 25.
		Date measureTime = convertRxCmdToDateObj(rxCmd);
		int userNumber = rxCmd[3];
		int code = rxCmd[9];
		GenderType gender = GenderType.NotDefined;
		// Byte 10 gives the gender: 0 is Female, 1 is Male, and anything else is NotDefined.
		switch (rxCmd[10]) {
		case 0x00:
			gender = GenderType.Female;
			break;
		case 0x01:
			gender = GenderType.Male;
			break;
		default:
			gender = GenderType.NotDefined;
			break;
		}
		int height = rxCmd[11];
		// Unlike most frames here, these 16-bit fields are big-endian, high byte first. Bytes 16
		// and 17 of 0x02, 0xD5 give 725, about 72.5 after scaling by 0.1. Body fat and BMI use the
		// same 0.1 scale, and the metabolism value is an unscaled 16-bit integer.
		double weight = ((rxCmd[16] << 8) + rxCmd[17]) * 0.1;
		int age = rxCmd[14];
		double bodyFats = ((rxCmd[20] << 8) + rxCmd[21]) * 0.1;
		int restingMetabolism = (rxCmd[22] << 8) + rxCmd[23];
		double BMI = (((rxCmd[24] << 8) + rxCmd[25])) * 0.1;

		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "Code : " + code);
		Log.d(TAG, "Gender : " + gender.toString());
		Log.d(TAG, "Height : " + height);
		Log.d(TAG, "Weight : " + weight);
		Log.d(TAG, "Age : " + age);
		Log.d(TAG, "BMI : " + BMI);
		Log.d(TAG, "BMR : " + restingMetabolism);
		Log.d(TAG, "BF : " + bodyFats);

		return new WeightScaleRecord(rxCmds, userNumber, measureTime, code,
				gender, height, weight, age, BMI, restingMetabolism, bodyFats);
	}

	/**
	 * Parses the rx72 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return true, if successful
	 */
	public static boolean parseRx72Cmd(int[] rxCmd) {

		// Validates the 0x72 reply, the type createTx72Cmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x72);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	/**
	 * Parses the rx84 cmd to blood glucose rec.
	 *
	 * @param user
	 *            the user
	 * @param rxCmd
	 *            the rx cmd
	 * @return the blood glucose record
	 */
	public static AbstractRecord parseRx84CmdToBloodGlucoseRec(User user,
			int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x84);
		// 0x84 frames are also checked with the two-byte sum. Their fields sit six bytes later
		// than in the 0x26 frame: the transmitted flag in byte 7, glucose in bytes 8 and 9,
		// ambient in byte 10 and the shared code and type byte in byte 11.
		verifyRxCmd(rxCmds, rxTypes, true);

		Date measureTime = convertRxCmdToDateObj(rxCmd);
		boolean isTransmitted = ((rxCmd[7] >> 6) & 0x01) == 1;
		int glucose = (rxCmd[9] << 8) + rxCmd[8];
		int ambient = rxCmd[10];
		int codeNo = (rxCmd[11] & 0x3f);
		BloodGlucoseType type = BloodGlucoseType.General;
		switch ((rxCmd[11]) >> 6) {
		case 0x01:
			type = BloodGlucoseType.AC;
			break;
		case 0x02:
			type = BloodGlucoseType.PC;
			break;
		case 0x03:
			type = BloodGlucoseType.QC;
			break;
		default:
			type = BloodGlucoseType.General;
			break;
		}
		BloodGlucoseType type2 = BloodGlucoseType.General;
		// Unlike the 0x25 and 0x26 parser, this one always decodes type2, from bits 2 to 5 of the
		// code byte.
		switch (((rxCmd[11]) & 0x3c) >> 2) {
		case 0x06:
			type2 = BloodGlucoseType.HEMATOCRIT;
			break;
		case 0x07:
			type2 = BloodGlucoseType.KETONE;
			break;
		default:
			type2 = BloodGlucoseType.General;
			break;
		}

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Glucose Value : " + glucose);
		Log.d(TAG, "Ambient Value : " + ambient);
		Log.d(TAG, "Code No : " + codeNo);
		Log.d(TAG, "Type (0:Normal , 1:AC , 2:PC , 3:QC) : " + type.getValue());

		// KETONE yields a KTRecord and HEMATOCRIT an HCTRecord. General falls to the default
		// BloodGlucoseRecord.
		switch (type2) {
		case KETONE:
			return new KTRecord(rxCmds, measureTime, user, isTransmitted,
					glucose, codeNo, ambient);
		case HEMATOCRIT:
			return new HCTRecord(rxCmds, measureTime, user, isTransmitted,
					glucose, codeNo, ambient);
		case HB:
			return new HBRecord(rxCmds, measureTime, user, isTransmitted,
					glucose, codeNo, ambient);
		case UA:
			return new UARecord(rxCmds, measureTime, user, isTransmitted,
					glucose, codeNo, ambient);
		case CHOL:
			return new CHOLRecord(rxCmds, measureTime, user, isTransmitted,
					glucose, codeNo, ambient);
		case LACTATE:
			return new LACRecord(rxCmds, measureTime, user, isTransmitted,
					glucose, codeNo, ambient);
		default:
			return new BloodGlucoseRecord(rxCmds, measureTime, user,
					isTransmitted, glucose, codeNo, type, type2, ambient);
		}
	}

	/**
	 * Parses the rx84 cmd to blood pressure rec.
	 *
	 * @param user
	 *            the user
	 * @param rxCmd
	 *            the rx cmd
	 * @return the blood pressure record
	 */
	public static BloodPressureRecord parseRx84CmdToBloodPressureRec(User user,
			int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x84);
		verifyRxCmd(rxCmds, rxTypes, true);

		Date measureTime = convertRxCmdToDateObj(rxCmd);
		// The flags follow the 0x84 date layout. Arrhythmia is bit 6 of byte 6, which holds the
		// minute. Evening, transmitted and average are bits 5, 6 and 7 of byte 7, which holds the
		// hour. The four values sit one per byte at indexes 8 to 11.
		boolean isArrhythmia = ((rxCmd[6] >> 6) & 0x01) == 1;
		boolean isEveningMeasurement = ((rxCmd[7] >> 5) & 0x01) == 1;
		boolean isTransmitted = ((rxCmd[7] >> 6) & 0x01) == 1;
		boolean isAverageMeasurement = (rxCmd[7] >> 7) == 1;
		int systolic = rxCmd[8];
		int map = rxCmd[9];
		int diastolic = rxCmd[10];
		int pulse = rxCmd[11];

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "Is Arrhythmia or not(true:Arrhythmia , false:Normal) : " + isArrhythmia);
		Log.d(TAG, "Is evening time measurement(true:Evening time measurement, false:Day time measurement) : " + isEveningMeasurement);
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Is average measurement reading(true:Average measurement reading, false:Single measurement reading) : " + isAverageMeasurement);
		Log.d(TAG, "Systolic Value : " + systolic);
		Log.d(TAG, "MAP Value : " + map);
		Log.d(TAG, "Diastolic Value : " + diastolic);
		Log.d(TAG, "Pulse Value : " + pulse);

		// The IHB bits come from bits 5 and 6 of byte 5. The arrhythmia adjustment matches the
		// 0x25 parser: 0 becomes 1 and any other value moves up by one.
		int ihbValue = (rxCmd[5] & 0x60) >> 5;
		if (isArrhythmia) {
			ihbValue = ihbValue == 0 ? 1 : ihbValue + 1;
		}
		IHB ihb = IHB.values()[ihbValue];

		return new BloodPressureRecord(rxCmds, measureTime, user, systolic,
				diastolic, map, pulse, isArrhythmia, isTransmitted,
				isAverageMeasurement, isEveningMeasurement, ihb);
	}

	/**
	 * Parses the rx84 cmd to temperature rec.
	 *
	 * @param user
	 *            the user
	 * @param rxCmd
	 *            the rx cmd
	 * @return the temperature record
	 */
	public static TemperatureRecord parseRx84CmdToTemperatureRec(User user,
			int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x84);
		verifyRxCmd(rxCmds, rxTypes, true);

		Date measureTime = convertRxCmdToDateObj(rxCmd);
		ObjectType objectType = ObjectType.Ear;
		// The site bits are the top two bits of byte 6. The temperatures are little-endian
		// 0.1-degree counts in bytes 8 and 9 and bytes 10 and 11.
		switch (rxCmd[6] >> 6) {
		case 0x00:
			objectType = ObjectType.Ear;
			break;
		case 0x01:
			objectType = ObjectType.ForeHead;
			break;

		case 0x04:
			objectType = ObjectType.Body;
			break;
		}

		boolean isTransmitted = ((rxCmd[7] >> 6) & 0x01) == 1;
		double objectTemperature = (((rxCmd[9] << 8) + rxCmd[8]) * 0.1);
		double ambientTemperature = (((rxCmd[11] << 8) + rxCmd[10]) * 0.1);

		Log.d(TAG, "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user);
		Log.d(TAG, "Measure Time : " + measureTime);
		Log.d(TAG, "ObjectType (0:Ear Temperature , 1:Forehead Ear Temperature , 4:Body) : " + objectType.getValue());
		Log.d(TAG, "The reading has been transmitted or not : " + isTransmitted);
		Log.d(TAG, "Object Temperature Value : " + objectTemperature);
		Log.d(TAG, "Ambient Temperature Value : " + ambientTemperature);

		return new TemperatureRecord(rxCmds, measureTime, user, objectType,
				isTransmitted, objectTemperature, ambientTemperature);
	}

	/**
	 * Parses the rx86 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the serial number record
	 */
	public static SerialNumberRecord parseRx86Cmd(int[] rxCmd) {
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x86);
		verifyRxCmd(rxCmds, rxTypes, true);

		// Reads bytes 19 down to 4 and drops any byte equal to 0x20. Each kept byte becomes
		// unpadded hex, so 0x05 adds "5" and 0x41 adds "41", and the string length therefore
		// varies.
		StringBuilder serialNumberBuilder = new StringBuilder();
		int dataIndex = 19;
		while (dataIndex >= 4) {
			if (rxCmd[dataIndex] != 0x20)
				serialNumberBuilder.append(Integer.toHexString(rxCmd[dataIndex]));
			dataIndex--;
		}
		Log.d(TAG, "Serial Number : " + serialNumberBuilder);
		return new SerialNumberRecord(rxCmds, serialNumberBuilder.toString());
	}

	/**
	 * Parses the rx87 cmd.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return true, if successful
	 */
	public static boolean parseRx87Cmd(int[] rxCmd) {
		// Validates the 0x87 reply, the type createTx87Cmd sends, including the two-byte sum.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0x87);
		verifyRxCmd(rxCmds, rxTypes, true);
		return true;
	}

	public static boolean parseRxBACmd(int[] rxCmd) {
		// Validates a 0xBA reply, the type createTxBACmd sends.
		List<int[]> rxCmds = new ArrayList<int[]>();
		rxCmds.add(rxCmd);
		List<Integer> rxTypes = new ArrayList<Integer>();
		rxTypes.add(0xba);
		verifyRxCmd(rxCmds, rxTypes, false);
		return true;
	}

	/**
	 * Convert rx cmd to date obj.
	 *
	 * @param rxCmd
	 *            the rx cmd
	 * @return the date
	 */
	private static Date convertRxCmdToDateObj(int[] rxCmd) {
		// Every field starts at 0. A frame type without a case therefore produces year 0 and month
		// index -1, which the lenient default Calendar normalizes instead of rejecting.
		int measureTimeYear = 0;
		int measureTimeMonth = 0;
		int measureTimeDay = 0;
		int measureTimeHour = 0;
		int measureTimeMinute = 0;
		switch (rxCmd[1]) {
		case 0x23:
		case 0x25:
			// For 0x23 and 0x25, the day is bits 0 to 4 of byte 2, and the month is bits 5 to 7 of
			// byte 2 plus bit 0 of byte 3 as its fourth bit. The year offset is bits 1 to 7 of
			// byte 3. The hour and minute are masked out of bytes 5 and 4, which also carry flags.
			// Example: bytes 2 to 5 of 133, 49, 30, 14 decode to day 5, month 12, year offset 24
			// and 14:30.
			measureTimeDay = rxCmd[2] & 0x1f;
			measureTimeMonth = (rxCmd[2] >> 5) + ((rxCmd[3] & 0x01) << 3);
			measureTimeYear = 2000 + (rxCmd[3] >> 1);
			measureTimeHour = rxCmd[5] & 0x1f;
			measureTimeMinute = rxCmd[4] & 0x3f;
			break;
		// 0x29 carries only a date, so the hour and minute stay 0.
		case 0x29:
			measureTimeDay = rxCmd[2] & 0x1f;
			measureTimeMonth = (rxCmd[2] >> 5) + ((rxCmd[3] & 0x01) << 3);
			measureTimeYear = 2000 + (rxCmd[3] >> 1);
			break;
		case 0x71:
			// 0x71 stores each part in its own byte, with the year as an offset from 2000.
			measureTimeYear = 2000 + rxCmd[4];
			measureTimeMonth = rxCmd[5];
			measureTimeDay = rxCmd[6];
			measureTimeHour = rxCmd[7];
			measureTimeMinute = rxCmd[8];
			break;
		case 0x84:
			// 0x84 packs the date into bytes 4 and 5 the way 0x25 does in bytes 2 and 3. Its year
			// offset is only bits 1 to 4 of byte 5, so it ranges from 0 to 15.
			measureTimeDay = rxCmd[4] & 0x1f;
			measureTimeMonth = ((rxCmd[4]) >> 5) + ((rxCmd[5] & 0x01) << 3);
			measureTimeYear = 2000 + ((rxCmd[5] & 0x1e) >> 1);
			measureTimeHour = rxCmd[7] & 0x1f;
			measureTimeMinute = rxCmd[6] & 0x3f;
			break;
		}
		// The Calendar starts from the current instant in the default time zone, and only the
		// fields set below change. Seconds and milliseconds are zeroed, so equal frames give equal
		// Dates.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, measureTimeYear);
		cal.set(Calendar.MONTH, measureTimeMonth - 1);
		cal.set(Calendar.DATE, measureTimeDay);
		cal.set(Calendar.HOUR_OF_DAY, measureTimeHour);
		cal.set(Calendar.MINUTE, measureTimeMinute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Checks if is out of index.
	 *
	 * @param recordNumber
	 *            the index
	 */
	private static void isOutOfIndex(int recordNumber) {
		// Returns normally only for 0 to 65535 inclusive, the range that two index bytes can hold.
		// Any other value throws a plain RuntimeException.
		if (recordNumber > 65535 || recordNumber < 0)
			throw new RuntimeException(
					"Data index must between 0 and "
							+ 65535 + ".");
	}

	/**
	 * Verify rx cmd.
	 *
	 * @param rxCmds
	 *            the rx cmds
	 * @param rxTypes
	 *            the rx types
	 * @param checkTwoByteCheckSum
	 *            the check two byte check sum
	 */
	private static void verifyRxCmd(List<int[]> rxCmds, List<Integer> rxTypes,
			boolean checkTwoByteCheckSum) {
		// rxTypes is read at the same index as rxCmds, so it needs at least as many entries. For
		// each frame, the one-byte sum is checked first, then the two-byte sum when requested,
		// then the type at index 1. The first failure ends the loop with CheckSumErrException or
		// MeterCmdWrongException, and an empty list passes.
		for (int index = 0; index < rxCmds.size(); index++) {
			if (!isDoLastByteCheckSumSuccess(rxCmds.get(index))) {
				throw new CheckSumErrException();
			} else if (checkTwoByteCheckSum
					&& !isDoTwoByteCheckSumSuccess(rxCmds.get(index))) {
				throw new CheckSumErrException();
			} else if (rxCmds.get(index)[1] != rxTypes.get(index)) {
				throw new MeterCmdWrongException(String.format(
						"%s content incorrect.",
						convertToHexString(rxCmds.get(index))));
			}
		}
	}

	/**
	 * Convert data high index.
	 *
	 * @param recordNumber
	 *            the index
	 * @return the int
	 */
	private static int convertDataHighIndex(int recordNumber) {
		// For 0 to 65535 this equals recordNumber >> 8: values up to 0xFF give 0, and 300 gives 1.
		return recordNumber > 0xFF ? recordNumber >> 8 : 0x00;
	}

	/**
	 * Convert data low index.
	 *
	 * @param recordNumber
	 *            the index
	 * @return the int
	 */
	private static int convertDataLowIndex(int recordNumber) {
		// For 0 to 65535 this equals recordNumber & 0xFF: 200 stays 200, and 300 gives 44.
		return recordNumber > 0xFF ? recordNumber & 0xff : recordNumber;
	}
}
