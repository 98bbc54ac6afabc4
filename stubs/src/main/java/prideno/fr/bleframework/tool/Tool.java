// Stand-in for the Bewell SDK class prideno.fr.bleframework.tool.Tool, missing from the vendored
// tree: the byte, BCD, bit and hex helpers that the SDK's device parsers and command builders use.
package prideno.fr.bleframework.tool;

/**
 * Byte helpers for the BLE frames. Every method is static, and uint is also imported statically.
 */
public class Tool {

    private Tool() {
    }

    /**
     * Reads a byte as unsigned: (byte) 0xFF gives 255, not -1.
     */
    public static int uint(byte value) {
        return value & 0xFF;
    }

    /**
     * Reads a packed BCD byte as the decimal number it shows: 0x24 gives 24, 0x09 gives 9.
     */
    public static int bcdValue(byte value) {
        return ((value >> 4) & 0x0F) * 10 + (value & 0x0F);
    }

    /**
     * Packs a decimal number from 0 to 99 as BCD, the inverse of bcdValue: 24 gives 0x24 (36).
     * Only the last two decimal digits are kept.
     */
    public static int bcdToHex(int value) {
        return (((value / 10) % 10) << 4) | (value % 10);
    }

    /**
     * Whether bit index (0 is the least significant) is set in value.
     */
    public static boolean bitValue(byte value, int index) {
        return ((value >> index) & 0x1) == 0x1;
    }

    /**
     * Prints each byte as two upper-case hex digits, separated by separator: {0x0A, (byte) 0xFF}
     * with " " gives "0A FF". A null array gives an empty string.
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (int index = 0; index < bytes.length; index++) {
            if (index > 0 && separator != null) {
                builder.append(separator);
            }
            builder.append(String.format("%02X", bytes[index] & 0xFF));
        }
        return builder.toString();
    }
}
