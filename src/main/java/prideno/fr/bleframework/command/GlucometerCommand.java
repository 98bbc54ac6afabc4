/*
 * Builds eight-byte glucometer request frames: two header bytes, four parameter bytes, a constant
 * 0xA3 byte and a last byte holding the low eight bits of the sum of the first seven. Fixed
 * requests return literal arrays with that sum already in place, while parameterised ones read a
 * HashMap, fill bytes 2 to 5 and then compute byte 7. Each call returns a new array.
 */
package prideno.fr.bleframework.command;

import java.util.Calendar;
import java.util.HashMap;

public class GlucometerCommand {
    public static final byte[] GET_CLOCK_TIME_HEADER = new byte[]{0x51, 0x23};
    public static final byte[] GET_DEVICE_MODEL_HEADER = new byte[]{0x51, 0x24};
    public static final byte[] GET_STORAGE_DATA_TIME_HEADER = new byte[]{0x51, 0x25};
    public static final byte[] GET_STORAGE_DATA_HEADER = new byte[]{0x51, 0x26};
    public static final byte[] GET_SERIAL_NUMBER_P1_HEADER = new byte[]{0x51, 0x27};
    public static final byte[] GET_SERIAL_NUMBER_P2_HEADER = new byte[]{0x51, 0x28};
    public static final byte[] GET_STORAGE_NUMBER_HEADER = new byte[]{0x51, 0x2B};
    public static final byte[] SET_CLOCK_TIME_HEADER = new byte[]{0x51, 0x33};
    public static final byte[] TURN_OFF_DEVICE_HEADER = new byte[]{0x51, 0x50};
    public static final byte[] CLEAN_MEMORY_HEADER = new byte[]{0x51, 0x52};

    /**
     * The checksum is precomputed: 0x51 + 0x2B + 0xA3 = 0x11F, whose low byte is 0x1F, and every
     * fixed request below follows the same rule.
     */
    public static byte[] getStorageNumberCommand() {
        return new byte[]{GET_STORAGE_NUMBER_HEADER[0], GET_STORAGE_NUMBER_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X1F};
    }

    public static byte[] getStorageDataTimeCommandWithParameter(HashMap<String, Object> parameter) {
        // UNIT must map to an Integer, and a missing key throws NullPointerException on unboxing.
        int index = (int) parameter.get("UNIT");
        byte[] command = new byte[]{GET_STORAGE_DATA_TIME_HEADER[0], GET_STORAGE_DATA_TIME_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X00};
        // The index goes out little-endian in bytes 2 and 3, so 300 becomes 0x2C then 0x01, and
        // values above 65535 lose their high bits.
        command[2] = (byte) (index & 0xFF);
        command[3] = (byte) ((index / 256) & 0xFF);
        // Java bytes are signed, so 0xA3 adds as -93, yet the 0xFF mask still gives the unsigned
        // sum's low byte.
        command[7] = (byte) ((command[0]
                + command[1]
                + command[2]
                + command[3]
                + command[4]
                + command[5]
                + command[6]) & 0xFF);

        return command;
    }

    public static byte[] getStorageDataCommandWithParameter(HashMap<String, Object> parameter) {
        // This uses the same encoding and checksum as the stored-time request, and only the second
        // header byte differs.
        int index = (int) parameter.get("UNIT");
        byte[] command = new byte[]{GET_STORAGE_DATA_HEADER[0], GET_STORAGE_DATA_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X00};
        command[2] = (byte) (index & 0xFF);
        command[3] = (byte) ((index / 256) & 0xFF);
        command[7] = (byte) ((command[0]
                + command[1]
                + command[2]
                + command[3]
                + command[4]
                + command[5]
                + command[6]) & 0xFF);

        return command;
    }

    public static byte[] getClockTimeCommand() {
        return new byte[]{GET_CLOCK_TIME_HEADER[0], GET_CLOCK_TIME_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X17};
    }

    public static byte[] setClockTimeCommandWithParameter(HashMap<String, Object> parameter) {
        // TIMESTAMP must hold a Long of epoch milliseconds, which is split into fields in the
        // JVM's default time zone.
        long time = (long) parameter.get("TIMESTAMP");
        byte[] command = new byte[]{SET_CLOCK_TIME_HEADER[0], SET_CLOCK_TIME_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X00};
        int year;
        int month;
        int day;
        int hour;
        int minute;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        year = (calendar.get(Calendar.YEAR) - 2000);
        month = (calendar.get(Calendar.MONTH) + 1);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Date is bit-packed: day in the low bits of byte 2, month split across bytes 2 and 3, year above it
        command[2] = (byte) (((month << 5) & 0xFF) + (day & 0xFF));
        command[3] = (byte) (((year << 1) & 0xFF) + ((month >> 3) & 0xFF));
        // Minute and hour are masked to six and five bits, so 10:45 is sent as 0x2D and 0x0A.
        command[4] = (byte) (minute & 0x3F);
        command[5] = (byte) (hour & 0x1F);

        command[7] = (byte) ((command[0]
                + command[1]
                + command[2]
                + command[3]
                + command[4]
                + command[5]
                + command[6]) & 0xFF);

        return command;
    }


    public static byte[] getDeviceModelCommand() {
        return new byte[]{GET_DEVICE_MODEL_HEADER[0], GET_DEVICE_MODEL_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X18};
    }

    public static byte[] getSerialNumberCommandP1() {
        return new byte[]{GET_SERIAL_NUMBER_P1_HEADER[0], GET_SERIAL_NUMBER_P1_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X1B};
    }

    public static byte[] getSerialNumberCommandP2() {
        return new byte[]{GET_SERIAL_NUMBER_P2_HEADER[0], GET_SERIAL_NUMBER_P2_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X1C};
    }

    public static byte[] turnOffDeviceCommand() {
        return new byte[]{TURN_OFF_DEVICE_HEADER[0], TURN_OFF_DEVICE_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X44};
    }

    public static byte[] cleanMemoryCommand() {
        return new byte[]{CLEAN_MEMORY_HEADER[0], CLEAN_MEMORY_HEADER[1], 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0X46};
    }
}
