/*
 * Turns a string into a three-character check code. The string's bytes plus a trailing 0xFF go
 * through a bitwise CRC-16, most significant bit first, with no initial value and no final XOR,
 * and the result is written as three base-33 digits from ALPHABET.
 */
package com.alrira.ch.analysis;

import java.util.Arrays;

/**
 * CRC 校验码计算。
 */
public class Crc16Code {
    // XorOut = 0x0000, InitValue = 0x0000, Poly = 0x8005
    private static final int POLYNOMIAL = 0x8005;
    private static final int INITIAL_VALUE = 0x0000;
    private static final int XOR_OUT = 0x0000;
    private static final char[] ALPHABET = {
            '5', 'R', '4', 'L',
            '2', 'P', '0', 'H',
            'C', 'J', '7', 'F',
            'B', 'Q', 'D', 'X',
            'A', 'E', 'T', '1',
            '9', 'K', '8', '6',
            'W', '3', 'Z', 'M',
            'S', 'Y', 'V', 'G',
            'N',
    };

    /**
     * 计算 CRC16 校验码。
     * @param bytes CRC16 校验码计算的字节数组。
     * @return CRC16 校验码。
     */
    private static int crc16(byte[] bytes) {
        int crc = INITIAL_VALUE;
        for(byte b : bytes) {
            // The byte goes into the top 8 bits, and the mask drops the sign extension of negative
            // bytes.
            int c = b << 8 & 0xffff;
            for (int j = 0; j < 8; ++j)
            {
                int t = (crc ^ c) >> 15 & 0xffff;
                c = c << 1 & 0xffff;
                crc = crc << 1 & 0xffff;
                if ((t & 0x1) == 1)
                {
                    crc = (crc ^ POLYNOMIAL) & 0xffff;
                }
            }
        }

        crc = (crc ^ XOR_OUT) & 0xffff;
        return crc;
    }

    /**
     * 使用 CRC16 校验算法编码输入字符串。
     * @param strSerial 用于计算 CRC16 校验码的输入字符串。
     * @return ALPHABET 中提供的字符组合。
     */
    public static char[] encode(String strSerial) {
        byte[] bytes = strSerial.getBytes();
        // With one byte per character this keeps every byte and adds one slot, which the next line
        // sets to 0xFF.
        bytes = Arrays.copyOfRange(bytes, 0, strSerial.length() + 1);
        bytes[bytes.length - 1] = (byte) 0xFF;
        int crc16 = crc16(bytes);
        char[] chars = new char[3];
        for (int i = 0; i < chars.length; ++i) {
            // Least significant digit first: a CRC of 1000 gives 10 ('7'), then 30 ('V'), then 0
            // ('5'). The third digit is also taken mod 33.
            chars[i] = ALPHABET[crc16 % ALPHABET.length];
            crc16 /= ALPHABET.length;
        }
        return chars;
    }
}
