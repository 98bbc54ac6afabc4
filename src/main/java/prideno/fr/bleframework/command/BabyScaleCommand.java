/*
 * Holds four-byte message prefixes, each paired with an _ACK variant. It builds a set-unit command
 * by appending a one-byte unit value to SET_UNIT_PREFIX.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

public class BabyScaleCommand {

    /**
     * REALTIME DATA
     */
    public static final byte[] REAL_TIME_DATA_PREFIX = new byte[]{
            0x08, 0x07, 0x07, (byte) 0xB0
    };

    public static final byte[] REAL_TIME_DATA_PREFIX_ACK = new byte[]{
            0x09, 0x04, 0x07, (byte) 0xB0
    };

    /**
     * GET FIRMWARE VERSION
     */

    public static final byte[] GET_FIRMWARE_VERSION_PREFIX = new byte[]{
            0x09, 0x04, 0x07, (byte) 0xAE
    };

    public static final byte[] GET_FIRMWARE_VERSION_PREFIX_ACK = new byte[]{
            0x08, 0x05, 0x07, (byte) 0xAE
    };

    /**
     * SET UNIT
     */
    public static final byte[] SET_UNIT_PREFIX = new byte[]{
            0x09, 0x05, 0x07, (byte) 0xC5
    };
    public static final byte[] SET_UNIT_PREFIX_ACK = new byte[]{
            0x08, 0x04, 0x07, (byte) 0xC5
    };



    /**
     * parameters must map "UNIT" to an Integer: a missing key makes the unboxing throw
     * NullPointerException, and a value of another type throws ClassCastException.
     */
    public static byte[] setUnitCommandWithParameter(HashMap<String,Object> parameters)
    {
        int unit = (Integer) parameters.get("UNIT");
        byte[] command = new byte[5];
        command[0] = SET_UNIT_PREFIX[0];
        command[1] = SET_UNIT_PREFIX[1];
        command[2] = SET_UNIT_PREFIX[2];
        command[3] = SET_UNIT_PREFIX[3];
        // Only the low eight bits of unit are kept, so 257 becomes 0x01 and 255 becomes (byte) -1.
        // The result is the four prefix bytes followed by this value, five bytes in all.
        command[4] = (byte) unit;

        return command;
    }





}
