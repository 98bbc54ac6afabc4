/*
 * Builds the fixed 7-byte request frames for the ECG device. Each frame is the header 0x55 0xAA,
 * an opcode byte, three payload bytes, and a checksum byte. The checksum is the low eight bits of
 * the opcode plus the three payload bytes; the header is not summed. Builders without parameters
 * send a zero payload, so their checksum equals the opcode. Builders with parameters read int
 * values from the map the caller passed to CommandFactory.getCommand.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

public class ECGCommand {

    /**
     * In each prefix, the first two bytes are the shared header and the third is the opcode. The
     * builders read the opcode from here both for byte 2 and for the checksum, so changing an
     * opcode updates both.
     */
    public static final byte[] GET_RECORD_NUMBER_PREFIX = {(byte)0x55, (byte)0xAA, (byte)0x60};
    public static final byte[] GET_RECORD_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x61};//read history data
    public static final byte[] DELETE_RECORD_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x63};
    public static final byte[] GET_DEVICE_INFO_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x64};
    public static final byte[] START_REAL_TIME_MODE_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x65};
    public static final byte[] STOP_REAL_TIME_MODE_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x66};
    public static final byte[] GET_RECORD_WAVE_DATA_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x69};
    public static final byte[] EMPTY_OPERATION_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x70};
    public static final byte[] SET_DATE_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x7A};
    public static final byte[] SET_TIME_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x7B};

    public static byte[] getRecordNumberCommand() {
        byte[] command = new byte[7];
        command[0] = GET_RECORD_NUMBER_PREFIX[0];
        command[1] = GET_RECORD_NUMBER_PREFIX[1];
        command[2] = GET_RECORD_NUMBER_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        // The payload is all zero, so the checksum is the opcode alone, 0x60.
        command[6] = (byte) (GET_RECORD_NUMBER_PREFIX[2]);

        return command;
    }

    public static byte[] getRecordCommandWithParameter(HashMap<String, Object> parameters) {
        // Casting the Object to int unboxes an Integer. A missing key throws NullPointerException,
        // and a Long or other boxed type throws ClassCastException.
        int unit = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);

        byte[] command = new byte[7];
        command[0] = GET_RECORD_PREFIX[0];
        command[1] = GET_RECORD_PREFIX[1];
        command[2] = GET_RECORD_PREFIX[2];
        // Only the low 8 bits of unit are sent; for example, 300 (0x12C) goes out as 0x2C. The
        // checksum masks the full int sum with 0xFF, so it still matches the byte sent: 0x61 + 300
        // = 0x18D, and masking gives 0x8D, the same as 0x61 + 0x2C.
        command[3] = (byte) unit;
        command[4] = 0x00;
        command[5] = 0x00;
        // With unit 3, the checksum is 0x61 + 3 = 0x64.
        command[6] = (byte) ((GET_RECORD_PREFIX[2] + unit) & 0xFF);

        return command;
    }

    public static byte[] deleteRecordCommandWithParameter(HashMap<String, Object> parameters) {
        int unit = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);

        byte[] command = new byte[7];
        command[0] = DELETE_RECORD_PREFIX[0];
        command[1] = DELETE_RECORD_PREFIX[1];
        command[2] = DELETE_RECORD_PREFIX[2];
        command[3] = (byte) unit;
        command[4] = 0x00;
        command[5] = 0x00;
        // With unit 3, the checksum is 0x63 + 3 = 0x66.
        command[6] = (byte) ((DELETE_RECORD_PREFIX[2] + unit) & 0xFF);

        return command;
    }

    public static byte[] getDeviceInfoCommand() {
        byte[] command = new byte[7];
        command[0] = GET_DEVICE_INFO_PREFIX[0];
        command[1] = GET_DEVICE_INFO_PREFIX[1];
        command[2] = GET_DEVICE_INFO_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        // The payload is zero, so the checksum is just the opcode, 0x64.
        command[6] = (byte) (GET_DEVICE_INFO_PREFIX[2]);

        return command;
    }

    public static byte[] startRealTimeModeCommand() {
        byte[] command = new byte[7];
        command[0] = START_REAL_TIME_MODE_PREFIX[0];
        command[1] = START_REAL_TIME_MODE_PREFIX[1];
        command[2] = START_REAL_TIME_MODE_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) (START_REAL_TIME_MODE_PREFIX[2]);

        return command;
    }

    public static byte[] stopRealTimeModeCommand() {
        byte[] command = new byte[7];
        command[0] = STOP_REAL_TIME_MODE_PREFIX[0];
        command[1] = STOP_REAL_TIME_MODE_PREFIX[1];
        command[2] = STOP_REAL_TIME_MODE_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) (STOP_REAL_TIME_MODE_PREFIX[2]);

        return command;
    }

    /**
     * Reads the same UNIT key as the record getters. With unit 1, the checksum is 0x69 + 1 = 0x6A.
     */
    public static byte[] getRecordWaveDataCommandWithParameter(HashMap<String, Object> parameters) {
        int unit = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);

        byte[] command = new byte[7];
        command[0] = GET_RECORD_WAVE_DATA_PREFIX[0];
        command[1] = GET_RECORD_WAVE_DATA_PREFIX[1];
        command[2] = GET_RECORD_WAVE_DATA_PREFIX[2];
        command[3] = (byte) unit;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) ((GET_RECORD_WAVE_DATA_PREFIX[2] + unit) & 0xFF);

        return command;
    }

    public static byte[] emptyOperationCommand() {
        byte[] command = new byte[7];
        command[0] = EMPTY_OPERATION_PREFIX[0];
        command[1] = EMPTY_OPERATION_PREFIX[1];
        command[2] = EMPTY_OPERATION_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        // The checksum equals the opcode, 0x70.
        command[6] = (byte) (EMPTY_OPERATION_PREFIX[2]);

        return command;
    }

    public static byte[] setDateCommandWithParameter(HashMap<String, Object> parameters) {
        // The year is sent as an offset from 2000, so one byte covers 2000 through 2255. A year
        // before 2000 gives a negative offset; 1999, for example, becomes -1 and is sent as 0xFF.
        int year = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_YEAR) - 2000;
        int month = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_MONTH);
        int day = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_DAY);

        byte[] command = new byte[7];
        command[0] = SET_DATE_PREFIX[0];
        command[1] = SET_DATE_PREFIX[1];
        command[2] = SET_DATE_PREFIX[2];
        command[3] = (byte) year;
        command[4] = (byte) month;
        command[5] = (byte) day;
        // The checksum sums the offset year rather than the full year. The 0xFF mask keeps it
        // consistent with the wrapped payload bytes for any int values.
        command[6] = (byte) ((SET_DATE_PREFIX[2] + year + month + day) & 0xFF);

        return command;
    }

    public static byte[] setTimeCommandWithParameter(HashMap<String, Object> parameters) {
        int hour = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_HOUR);
        int minute = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_MINUTE);
        int second = (int) parameters.get(CommandFactory.COMMAND_PARAMETER_SECOND);

        byte[] command = new byte[7];
        command[0] = SET_TIME_PREFIX[0];
        command[1] = SET_TIME_PREFIX[1];
        command[2] = SET_TIME_PREFIX[2];
        command[3] = (byte) hour;
        command[4] = (byte) minute;
        command[5] = (byte) second;
        // For 13:45:30, the sum is 0x7B + 13 + 45 + 30 = 211, so the checksum byte is 0xD3.
        command[6] = (byte) ((SET_TIME_PREFIX[2] + hour + minute + second) & 0xFF);

        return command;
    }
}
