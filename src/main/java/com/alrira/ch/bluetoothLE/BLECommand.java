/*
 * Builds the raw byte frames sent to the device over BLE. Each public builder returns a new
 * 17-byte array that starts with FRAME_START and then holds a one-byte opcode and a body of fixed
 * text bytes, argument bytes and usually TERMINATOR. Unused positions are filled with PAD_BYTE,
 * and the array ends with FRAME_TAIL. Numeric arguments wider than a byte are split high byte
 * first. Some builders are static and others are instance methods, so the latter need a BLECommand
 * object, but no builder keeps state between calls.
 */
package com.alrira.ch.bluetoothLE;

import java.util.Calendar;

public class BLECommand {

    private static final byte FRAME_START = 0x10;
    private static final byte FRAME_CODE  = (byte)0xAA;
    private static final byte FRAME_END   = (byte)0xEE;
    private static final byte TERMINATOR  = 0x0A;
    private static final byte PAD_BYTE    = (byte)0xFF;

    public static final byte CMD_TYPE_B0  = (byte)0xB0;
    public static final byte CMD_TYPE_B1  = (byte)0xB1;
    public static final byte CMD_TYPE_B2  = (byte)0xB2;
    public static final byte CMD_TYPE_B3  = (byte)0xB3;
    public static final byte CMD_TYPE_B4  = (byte)0xB4;
    public static final byte CMD_TYPE_B5  = (byte)0xB5;

    /**
     * Alias of FRAME_END, and every frame here closes with it, so changing FRAME_END changes the
     * last byte of all commands.
     */
    private static final byte FRAME_TAIL  = FRAME_END;

    /**
     * Wraps a payload into a 21-byte frame: FRAME_START, FRAME_CODE, cmd[0..15], two checksum
     * bytes, then FRAME_TAIL. cmd needs at least 16 bytes, or the copy throws
     * ArrayIndexOutOfBoundsException. Bytes past index 15 still enter the checksum but are not
     * copied.
     */
    private byte[] buildChecksumFrame(byte[] cmd)
    {
        byte sum = 0;
        // Running checksum: each byte is XORed in, and after every even index the sum shifts left
        // one bit, dropping its top bit. For cmd = {0x01, 0x02}, i=0 gives 0x01 and then 0x02, and
        // i=1 gives 0x02 ^ 0x02 = 0x00.
        for (int i = 0; i < cmd.length; i++) {
            sum ^= cmd[i];
            if (i % 2 == 0) {
                sum = (byte)(sum << 1);
            }
        }

        // sum is a byte, so it is sign-extended before the shifts. The first checksum byte is 0xFF
        // when sum is negative and 0x00 otherwise, and the second is sum itself.
        return new byte[] {
                FRAME_START, FRAME_CODE, cmd[0], cmd[1], cmd[2], cmd[3],
                cmd[4], cmd[5], cmd[6], cmd[7], cmd[8], cmd[9],
                cmd[10], cmd[11], cmd[12], cmd[13], cmd[14], cmd[15],
                (byte)(sum >> 8 & 0xFF), (byte)(sum >> 0 & 0xFF),
                FRAME_TAIL
        };
    }

    /**
     * Five fixed bytes and TERMINATOR follow the opcode, and eight PAD_BYTEs bring the frame to 17
     * bytes.
     */
    public static byte[] getComdBLE() {
        byte[] cmd = {
                FRAME_START, (byte)0x9A,
                0x49, 0x53, 0x42, 0x4C, 0x45, TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public static byte[] getComdCRQ() {
        // Captured once so every time field comes from the same instant; reading the clock per
        // field could mix values across a minute or hour rollover.
        Calendar now = Calendar.getInstance();
        // After the text come the year minus 2000, the month plus one (Calendar.MONTH counts from
        // 0), day, 24-hour hour, minute, second and zone, each cut to one byte. getRawOffset
        // leaves out daylight saving, and integer division drops partial hours, so GMT+8 gives 8 +
        // 12 = 20, GMT-5 gives 7 and GMT+5:30 gives 17.
        byte[] cmd = {
                FRAME_START, (byte)0x90,
                0x43, 0x52, 0x51, 0x5F,  // for "CRQ_"
                (byte)(now.get(Calendar.YEAR) - 2000),
                (byte)(now.get(Calendar.MONTH) + 1),
                (byte)(now.get(Calendar.DATE)),

                (byte)(now.get(Calendar.HOUR_OF_DAY)),
                (byte)(now.get(Calendar.MINUTE)),
                (byte)(now.get(Calendar.SECOND)),
                (byte)(now.getTimeZone().getRawOffset() / (3600 * 1000) + 12),
                // Defined the mapping from GMT-12 ~ GMT+12 to 0 ~ 24
                TERMINATOR,
                PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public static byte[] getComdDeviceSN() {
        byte[] cmd = {
                FRAME_START, (byte)0x93,
                0x47, 0x45, 0x54, 0x5F, 0x53, 0x4E, // for "GET_SN"
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    /**
     * Three flag bytes follow the text, each 0x01 for true and 0x00 for false, except that the
     * last is inverted: (true, false, true) yields 0x01, 0x00, 0x00.
     */
    public static byte[] getComdDeviceSetup(boolean isFallNotifyON, boolean isDataACK, boolean isSMSSOS) {
        byte[] cmd = {
                FRAME_START, (byte)0x97,
                0x53, 0x45, 0x54, 0x55, 0x50, // for "SETUP"
                (byte)(isFallNotifyON ? (byte)0x01 : (byte)0x00),
                (byte)(isDataACK ? (byte)0x01 : (byte)0x00),
                (byte)(!isSMSSOS ? (byte)0x01 : (byte)0x00),
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // AA
    public static byte[] getComdFallACK(boolean break_) {
        // FRAME_CODE serves as the opcode here, and break_ becomes 0x01 or 0x00 right after the
        // text.
        byte[] cmd = {
                FRAME_START, FRAME_CODE,
                0x46,0x41,0x4C,0x4C,0x5F,0x41,0x43,0x4B, // for "FALL_ACK"
                (byte)(break_ ? (byte)0x01 : (byte)0x00),
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    /**
     * Each int is cast to a byte, so only its low 8 bits are sent: 1 and 257 both give 0x01, and
     * -1 gives 0xFF.
     */
    public static byte[] getComdHostIdentification(int sosSupport, int sosACK, int sosIndicator) {
        byte[] cmd = {
                FRAME_START, (byte)0x95,
                0x53, 0x45, 0x43, 0x55, 0x52, 0x49, 0x54, 0x59,// for "SECURITY"
                0x3D,
                (byte)sosSupport, (byte)sosACK, (byte)sosIndicator,
                TERMINATOR,
                PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // E0
    public static byte[] getComdSOS(boolean isFollowACK) {
        byte[] cmd = {
                FRAME_START, (byte)0xE0,
                0x43,0x41,0x4C,0x4C,0x49,0x4E,0x47,0x68, // for "CALLINGh"
                (byte)(isFollowACK ? 0x01 : 0x00),
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // E1
    public static byte[] getComdSOSACK(boolean isFollowACK) {
        // The longer text leaves no room for PAD_BYTEs: text, 0x68, the flag, TERMINATOR and
        // FRAME_TAIL fill all 17 bytes.
        byte[] cmd = {
                FRAME_START, (byte)0xE1,
                0x43,0x41,0x4C,0x4C,0x49,0x4E,0x47,0x5F,0x41,0x43,0x4B, // for "CALLING_ACK"
                0x68,
                (byte)(isFollowACK ? 0x01 : 0x00),
                TERMINATOR,
                FRAME_TAIL
        };
        return cmd;
    }

    public static byte[] getComdSTART(byte data) {
        // data is placed unchanged after the text, with no range check.
        byte[] cmd = {
                FRAME_START, (byte)0x9B,
                0x53, 0x54, 0x41, 0x52, 0x54, 0x5F,// for "START_"
                data,
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // 9D
    public static byte[] getComdSTOP() {
        byte[] cmd = {
                FRAME_START, (byte)0x9D,
                0x53, 0x54, 0x4F, 0x50, 0x54, // for "STOPT"
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public static byte[] getFactoryComdSetMode(boolean inFactoryMode) {
        // No TERMINATOR here: the mode flag is followed directly by six PAD_BYTEs.
        byte[] cmd = {
                FRAME_START, (byte)0xF0,
                0x46,0x41,0x43,0x54,0x4F,0x52,0x59, // for "FACTORY"
                (byte)(inFactoryMode ? 0x01 : 0x00),
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // C9
    public static byte[] getSDComdBlockUploadNG() {
        // Same opcode and text as getSDComdBlockUploadOK except the last two text bytes, which are
        // all that tell the two replies apart.
        byte[] cmd = {
                FRAME_START, (byte)0xC9,
                0x42,0x4C,0x4B,0x5F,0x55,0x50,0x4C,0x4F,0x41,0x44,0x5F,0x4E,0x47, // for "BLK_UPLOAD_NG"
                TERMINATOR,
                FRAME_TAIL
        };
        return cmd;
    }

    // C9
    public static byte[] getSDComdBlockUploadOK() {
        byte[] cmd = {
                FRAME_START, (byte)0xC9,
                0x42,0x4C,0x4B,0x5F,0x55,0x50,0x4C,0x4F,0x41,0x44,0x5F,0x4F,0x4B, // for "BLK_UPLOAD_OK"
                TERMINATOR,
                FRAME_TAIL
        };
        return cmd;
    }

    // F8
    public static byte[] getSDComdEraseData() {
        byte[] cmd = {
                FRAME_START, (byte)0xF8,
                0x45,0x52,0x41,0x53,0x45,0x5F,0x52,0x45,0x43,0x4F,0x52,0x44, // for "ERASE_RECORD"
                TERMINATOR,
                PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }


    // C2
    public static byte[] getSDComdStartUpload() {
        byte[] cmd = {
                FRAME_START, (byte)0xC2,
                0x55,0x50,0x4C,0x4F,0x41,0x44,0x5F,0x52,0x45,0x43,0x4F,0x52,0x44, // for "UPLOAD_RECORD"
                PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // C3
    public static byte[] getSDComdStopUpload() {
        byte[] cmd = {
                FRAME_START, (byte)0xC3,
                0x53,0x54,0x4F,0x50,0x5F,0x55,0x50,0x4C,0x4F,0x41,0x44, // for "STOP_UPLOAD"
                PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // C0
    public static byte[] getSDComdUnreadCount() {
        // The 14 text bytes fill the frame exactly, leaving no room for TERMINATOR or padding.
        byte[] cmd = {
                FRAME_START, (byte)0xC0,
                0x47,0x45,0x54,0x5F,0x55,0x4E,0x52,0x45,0x41,0x44,0x5F,0x43,0x4E,0x54, // for "GET_UNREAD_CNT"
                FRAME_TAIL
        };
        return cmd;
    }

    // F5
    public byte[] getCalibrateComdSensorG(int reTryCount, int offsetX, int offsetY, int offsetZ, int hdCntX, int hdCntY) {
        // Six 16-bit values follow the header bytes 0x00, 0x02, each high byte first, and bits
        // above 16 are lost. For offsetX = 300 the pair is 0x01, 0x2C, and for -1 it is 0xFF,
        // 0xFF.
        byte[] cmd = {
                FRAME_START, (byte)0xF5, 0x00, 0x02,
                (byte)(reTryCount >> 8), (byte)(reTryCount),
                (byte)(offsetX >> 8), (byte)(offsetX),
                (byte)(offsetY >> 8), (byte)(offsetY),
                (byte)(offsetZ >> 8), (byte)(offsetZ),
                (byte)(hdCntX >> 8), (byte)(hdCntX),
                (byte)(hdCntY >> 8), (byte)(hdCntY),
                FRAME_TAIL
        };
        return cmd;
    }

    // F5
    public byte[] getCalibrateComdSensorT(int offset, int resolution, int second)
    {
        // Shares opcode 0xF5 with getCalibrateComdSensorG but has 0x01 as the third byte. Three
        // 16-bit values, high byte first, are followed by six PAD_BYTEs.
        byte[] cmd = {
                FRAME_START, (byte)0xF5, 0x01, 0x02,
                (byte)(offset >> 8), (byte)(offset),
                (byte)(resolution >> 8), (byte)(resolution),
                (byte)(second >> 8), (byte)(second),
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public byte[] getComdFactoryTraCHK(String stationCode)
    {
        // getBytes uses the platform default charset, and only the first three bytes are sent. A
        // longer code is cut off, and one shorter than three bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] station = stationCode.getBytes();
        // Same opcode and text as getComdHostIdentification, with the three argument bytes taken
        // from the station code.
        byte[] cmd = {
                FRAME_START, (byte)0x95,
                0x53,0x45,0x43,0x55,0x52,0x49,0x54,0x59,
                0x3D,
                station[0], station[1], station[2],
                TERMINATOR,
                PAD_BYTE, FRAME_TAIL
        };
        return cmd;
    }

    // E2
    public byte[] getComdFall(boolean supportFallConfirm)
    {
        // supportFallConfirm becomes 0x01 or 0x00, and eight PAD_BYTEs after TERMINATOR bring the
        // frame to 17 bytes.
        byte[] cmd = {
                FRAME_START, (byte)0xE2,
                0x46,0x41,0x4C,0x4C, // for "FALL"
                (byte)(supportFallConfirm ? 0x01 : 0x00),
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    // type: A0, B1, B2, B3, B4, B5, C0, C1, or C3 to send
    // select: case A0 or C0 ==> select could be 0x00 or 0x01
    //         case B1 or B2 ==> select could be 0 to 0x3F
    //         case B3 or B4 ==> select could be 0 to 0x4B
    //         case C1 ==> select could be 0 to 0x1F
    //         case C3 ==> select could be 0 or 1
    // bitmask: this is required only if select = B5 to construct the 16-byte bit mask
    // return: the byte array contains the command
    public byte[] getComdLostPack(byte cmdType, byte select, byte bitmask)
    {
        // cmdType is used directly as the opcode byte, with select and bitmask after it. No value
        // is checked against the ranges listed above.
        byte[] cmd = {
                FRAME_START, cmdType, select, bitmask,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public byte[] getComdPowerOFF()
    {
        byte[] cmd = {
                FRAME_START, (byte)0x99,
                0x50,0x4F,0x57,0x45,0x52,0x5F,0x4F,0x46,0x46,// for "POWER_OFF"
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public byte[] getFactoryComdTestLED(int onMS, int offMS)
    {
        // Opcode 0xF3, unlike the boolean overload's 0xF2. Each duration is sent as two bytes,
        // high first, so values above 65535 wrap, and 1000 gives 0x03, 0xE8.
        byte[] cmd = {
                FRAME_START, (byte)0xF3,
                0x54,0x45,0x53,0x54,0x5F,0x53,0x44,// for "TEST_SD"
                (byte)(onMS >> 8), (byte)(onMS),
                (byte)(offMS >> 8), (byte)(offMS),
                TERMINATOR,
                PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public byte[] getFactoryComdTestLED(boolean isON)
    {
        byte[] cmd = {
                FRAME_START, (byte)0xF2,
                0x54,0x45,0x53,0x54,0x5F,0x4C,0x45,0x44,// for "TEST_LED"
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public byte[] getFactoryComdTraSN(String sn, int subCommand)
    {
        byte[] cmd;

        // Default-charset bytes of sn. subCommand 0 needs at least 12 of them and any other value
        // needs at least 18, or indexing throws ArrayIndexOutOfBoundsException.
        byte[] hugeSN = sn.getBytes();

        // The serial is split across two frames that differ in the third byte. 0 sends bytes 0–11
        // with no padding, and any other value sends bytes 12–17 plus six PAD_BYTEs, so bytes past
        // index 17 are never sent.
        if (subCommand == 0) {
            cmd = new byte[] {
                    FRAME_START, (byte)0xF7, 0x00, 0x02,
                    hugeSN[0], hugeSN[1], hugeSN[2], hugeSN[3],
                    hugeSN[4], hugeSN[5], hugeSN[6], hugeSN[7],
                    hugeSN[8], hugeSN[9], hugeSN[10], hugeSN[11],
                    FRAME_TAIL
            };
        } else {
            cmd = new byte[] {
                    FRAME_START, (byte)0xF7, 0x01, 0x02,
                    hugeSN[12], hugeSN[13], hugeSN[14], hugeSN[15],
                    hugeSN[16], hugeSN[17],
                    PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE, PAD_BYTE,
                    FRAME_TAIL
            };
        }

        return cmd;
    }

    public byte[] getLogComdCount()
    {
        byte[] cmd = {
                FRAME_START, (byte)0xC4,
                0x47,0x45,0x54,0x5F,0x4C,0x4F,0x47,0x5F,0x43,0x4E,0x54,0x53, // for GET_LOG_CNTS
                TERMINATOR,
                PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

    public byte[] getLogComdStartUpload()
    {
        // Ten text bytes and TERMINATOR leave three PAD_BYTEs before FRAME_TAIL.
        byte[] cmd = {
                FRAME_START, (byte)0xC6,
                0x55,0x50,0x4C,0x4F,0x41,0x44,0x5F,0x4C,0x4F,0x47, // for UPLOAD_LOG
                TERMINATOR,
                PAD_BYTE, PAD_BYTE, PAD_BYTE,
                FRAME_TAIL
        };
        return cmd;
    }

}
