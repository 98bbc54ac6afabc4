// Stand-in for com.velveria.pclinklibrary.util.Helper, missing from the vendored TD-meter SDK: the
// hex and block-address conversions that the NFC-V (ST M24LR) code in NFCUtil and
// stnfcm24LRBasicOperation uses.
package com.velveria.pclinklibrary.util;

public class Helper {

    /** Two bytes, high byte first, as an unsigned number: {0x01, 0x02} gives 258. */
    public static int Convert2bytesHexaFormatToInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
    }

    /** A number 0..65535 as two bytes, high byte first: 258 gives {0x01, 0x02}. */
    public static byte[] ConvertIntTo2bytesHexaFormat(int value) {
        return new byte[] {(byte) ((value >> 8) & 0xff), (byte) (value & 0xff)};
    }

    /** The first count bytes as upper-case hex, two digits each: {0x07, 0xFF} gives "07FF". */
    public static String ConvertHexBytesToString(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /** Hex text, two digits per byte: "07FF" gives {0x07, (byte) 0xFF}. */
    public static byte[] ConvertStringToHexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The text padded with leading zeros to digits characters: ("7FF", 4) gives "07FF". */
    public static String StringForceDigit(String text, int digits) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < digits) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
