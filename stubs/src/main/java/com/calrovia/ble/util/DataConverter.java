// Stand-in for the CalroVia BLE SDK's DataConverter (com.calrovia.ble.util, not in the tree, served
// by no registry): the hex and integer conversions the SDK's message beans and DataPackage use.
package com.calrovia.ble.util;

public final class DataConverter {

    private DataConverter() {
    }

    /** "1A2B" to {0x1A, 0x2B}; an odd number of digits is read with a leading 0 ("5" is {0x05}). */
    public static byte[] hexToBytes(String hex) {
        String digits = hex.length() % 2 == 0 ? hex : "0" + hex;
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** {0x1A, 0x2B} to "1A2B". */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** Four bytes, most significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
