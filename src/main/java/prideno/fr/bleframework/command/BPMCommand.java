/*
 * Builds the byte arrays for two device command sets: five-byte frames labelled BW_BT1, and
 * one-byte codes for an older set. Each BW_BT1 builder copies the two-byte header and then one
 * three-byte command table into a new array, so callers get a fresh buffer and the private tables
 * are never handed out. The clock builder is the exception: it turns a millisecond timestamp into
 * six calendar fields and returns them without a header. Nothing is stored between calls, so the
 * methods can be called in any order.
 */
package prideno.fr.bleframework.command;

import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("all")
public class BPMCommand {


    //Command Define BW-BT1
    private static final byte[] BW_BT1_CMD_HEADER = {0x5A, 0x00};

    /**
     * In each three-byte table below, the last byte equals the XOR of the first two, for example
     * 0x01 ^ 0x05 = 0x04 for the battery-level table and 0x01 ^ 0x10 = 0x11 for the MAM mode
     * table.
     */
    private static final byte[] BW_BT1_CMD_LAUNCH = {0x01, 0x01, 0x00};

    private static final byte[] BW_BT1_CMD_TURN_OFF = {0x01, 0x02, 0x03};

    private static final byte[] BW_BT1_CMD_GET_BATTERY_LEVEL = {0x01, 0x05, 0x04};

    private static final byte[] BW_BT1_CMD_SET_MAM_MODE = {0x01, 0x10, 0x11};

    private static final byte[] BW_BT1_CMD_SET_SINGLE_MODE = {0x01, 0x11, 0x10};

    private static final byte[] BW_BT1_CMD_GET_MODE = {0x01, 0x12, 0x13};

    private static final byte[] BW_BT1_CMD_GET_SN = {0x01, 0x06, 0x07};

    private static final byte[] BW_BT1_CMD_GET_SYSTEM_CLOCK = {0x01, 0x13, 0x12};

    /**
     * SIMPLE COMMAND
     */


    /**
     * START MEASURE
     */
    private static final byte LAUNCH = (byte) (1 & 0xFF);

    /**
     * TURN OFF
     */
    private static final byte TURNOFF = (byte) (2 & 0xFF);

    /**
     * GET_HISTORY_DATA
     */
    private static final byte GET_HISTORY_DATA = (byte) (3 & 0xFF);

    /**
     * RESPONSE COMMAND
     */
    private static final byte RESPONSE = (byte) (4 & 0xFF);

    /**
     * GET BATTERY LEVEL */
    private static final byte GET_BATTERY_LEVEL = (byte) (5 & 0xFF);

    /**
     * GET SERIAL NUMBER  */
    private static final byte GET_SERIAL_NUMBER = (byte) (6 & 0xFF);


    //Command builders BW-BT1: header followed by the 3-byte command
    public static byte[] launchCommand_BW_BT1()
    {
        // The frame is header bytes 0 and 1 followed by command bytes 2 to 4, so launch comes out
        // as 5A 00 01 01 00; every other BW_BT1 builder repeats this layout with its own table.
        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_LAUNCH[0];
        resultCommand[3] = BW_BT1_CMD_LAUNCH[1];
        resultCommand[4] = BW_BT1_CMD_LAUNCH[2];

        return resultCommand;
    }

    public static byte[] turnOffCommand_BW_BT1()
    {
        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_TURN_OFF[0];
        resultCommand[3] = BW_BT1_CMD_TURN_OFF[1];
        resultCommand[4] = BW_BT1_CMD_TURN_OFF[2];

        return resultCommand;
    }


    public static byte[] getBatteryLevelCommand_BW_BT1()
    {
        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_GET_BATTERY_LEVEL[0];
        resultCommand[3] = BW_BT1_CMD_GET_BATTERY_LEVEL[1];
        resultCommand[4] = BW_BT1_CMD_GET_BATTERY_LEVEL[2];

        return resultCommand;
    }


    public static byte[] setMAMModeCommand_BW_BT1()
    {
        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_SET_MAM_MODE[0];
        resultCommand[3] = BW_BT1_CMD_SET_MAM_MODE[1];
        resultCommand[4] = BW_BT1_CMD_SET_MAM_MODE[2];

        return resultCommand;
    }


    public static byte[] setSingleModeCommand_BW_BT1()
    {
        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_SET_SINGLE_MODE[0];
        resultCommand[3] = BW_BT1_CMD_SET_SINGLE_MODE[1];
        resultCommand[4] = BW_BT1_CMD_SET_SINGLE_MODE[2];

        return resultCommand;
    }


    public static byte[] getModeCommand_BW_BT1()
    {
        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_GET_MODE[0];
        resultCommand[3] = BW_BT1_CMD_GET_MODE[1];
        resultCommand[4] = BW_BT1_CMD_GET_MODE[2];

        return resultCommand;

    }


    public static byte[] getSerialNumberCommand_BW_BT1()
    {
        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_GET_SN[0];
        resultCommand[3] = BW_BT1_CMD_GET_SN[1];
        resultCommand[4] = BW_BT1_CMD_GET_SN[2];

        return resultCommand;

    }


    /**
     * The timestamp is read in the JVM's default time zone, so the same nowTs yields different day
     * and hour bytes on systems set to different zones.
     */
    public static byte[] setSystemClockCommand_BW_BT1(long nowTs) {
        final Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(nowTs);

        // The year is stored as an offset from 2000, and the month is shifted by one because
        // Calendar.MONTH counts from zero, so January becomes 1. Each cast keeps only the low
        // eight bits, so the year offset reads as positive only up to 127 and turns negative as a
        // signed byte beyond that. The six bytes are returned bare, with no header or command
        // prefix, unlike the other BW_BT1 builders.
        byte[] param = new byte[]{
                (byte) (c.get(Calendar.YEAR) - 2000),
                (byte) (c.get(Calendar.MONTH) + 1),
                (byte) (c.get(Calendar.DAY_OF_MONTH)),
                (byte) (c.get(Calendar.HOUR_OF_DAY)),
                (byte) (c.get(Calendar.MINUTE)),
                (byte) (c.get(Calendar.SECOND))
        };
        return param;
    }


    public static byte[] getSystemClockCommand_BW_BT1() {

        byte[] resultCommand = new byte[5];
        resultCommand[0] = BW_BT1_CMD_HEADER[0];
        resultCommand[1] = BW_BT1_CMD_HEADER[1];
        resultCommand[2] = BW_BT1_CMD_GET_SYSTEM_CLOCK[0];
        resultCommand[3] = BW_BT1_CMD_GET_SYSTEM_CLOCK[1];
        resultCommand[4] = BW_BT1_CMD_GET_SYSTEM_CLOCK[2];

        return resultCommand;

    }




    /**
     * OLD BPM BLE
     */

    public static byte[] launchCommand() {
        // The older commands are single bytes 1 through 6, and the & 0xFF mask in their constants
        // leaves those small values unchanged. Each array therefore holds just the plain code, for
        // example {0x01} for launch.
        return new byte[]{LAUNCH};
    }


    public static byte[] turnOffCommand() {
        return new byte[]{TURNOFF};
    }


    public static byte[] getHistoryDataCommand() {
        return new byte[]{GET_HISTORY_DATA};
    }


    public static byte[] responseCommand() {
        return new byte[]{RESPONSE};
    }


    public static byte[] getBatteryLevelCommand() {
        return new byte[]{GET_BATTERY_LEVEL};
    }


    public static byte[] getSerialNumberCommand() {
        return new byte[]{GET_SERIAL_NUMBER};
    }
}
