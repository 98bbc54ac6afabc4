/*
 * Builds kitchen scale frames from a four-byte prefix plus one unit byte, and holds the prefixes
 * for real-time data, firmware version and unit setting along with their acknowledgement
 * counterparts.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

public class KitchenScaleCommand {
    public static final byte[] REAL_TIME_DATA_PREFIX = new byte[]{0x08, 0x07, 0x07, (byte) 0xB0};
    public static final byte[] REAL_TIME_DATA_PREFIX_ACK = new byte[]{0x09, 0x04, 0x07, (byte) 0xB0};

    public static final byte[] GET_FIRMWARE_VERSION_PREFIX = new byte[]{0x09, 0x04, 0x07, (byte) 0xAE};
    public static final byte[] GET_FIRMWARE_VERSION_PREFIX_ACK = new byte[]{0x08, 0x05, 0x07, (byte) 0xAE};

    public static final byte[] SET_UNIT_PREFIX = new byte[]{0x09, 0x05, 0x07, (byte) 0xC5};
    public static final byte[] SET_UNIT_PREFIX_ACK = new byte[]{0x08, 0x04, 0x07, (byte) 0xC5};

    /**
     * This produces the same bytes as setUnitCommand, but reads the unit from the UNIT key, which
     * must be an Integer.
     */
    @Deprecated
    public static byte[] setUnitCommandWithParameter(HashMap<String, Object> parameter) {
        int unitPrefix = (int) parameter.get("UNIT");
        return new byte[]{SET_UNIT_PREFIX[0], SET_UNIT_PREFIX[1], SET_UNIT_PREFIX[2], SET_UNIT_PREFIX[3], (byte) unitPrefix};
    }

    /**
     * Only the low eight bits of unitPrefix are sent.
     */
    public static byte[] setUnitCommand(int unitPrefix) {
        return new byte[]{SET_UNIT_PREFIX[0], SET_UNIT_PREFIX[1], SET_UNIT_PREFIX[2], SET_UNIT_PREFIX[3], (byte) unitPrefix};
    }
}
