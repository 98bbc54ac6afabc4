/*
 * Decodes fields of a BioHarness summary packet held as raw bytes. setVersion reads the format
 * version from byte 9, and each getter reads a little-endian field at a fixed offset; for posture,
 * activity, battery, variability and temperature that offset differs between V3 and the other
 * versions. The getters share the stored version and throw IllegalStateException until setVersion
 * has run. Every read goes through getIntValue, which takes its width from the format code and
 * returns null when the field lies past the end of the buffer; getters turn null or the field's
 * no-reading sentinel into 0.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.bh3;

import android.util.SparseArray;

/**
 * This class is used for converting broadCastData sent from bioharness
 * to human consumable format
 */
class AdcSummaryInfoPacket {

    /**
     * Packet layout version. fromId maps any id other than 1, 2 or 3 to V2, so unknown versions
     * use the non-V3 offsets.
     */
    enum Version {
        V1(1),
        V2(2),
        V3(3);

        /**
         * Lookup from id to constant, filled once by the static block below and sized to the
         * number of constants.
         */
        private static final SparseArray<Version> versionSparseArray = new SparseArray<Version>(Version.values().length);

        static {
            for (Version v : Version.values()) {
                versionSparseArray.put(v.id, v);
            }
        }

        public final int id;

        Version(int id) {
            this.id = id;
        }

        static Version fromId(int id) {
            return versionSparseArray.get(id, V2);
        }
    }

    /**
     * Format codes whose low nibble is the field width in bytes, read back by getTypeLen: 17
     * (0x11) is one byte, 18 (0x12) two, 20 (0x14) four and 34 (0x22) two.
     */
    private static final int FORMAT_UINT8 = 17;
    private static final int FORMAT_SINT8 = 33;
    private static final int FORMAT_UINT16 = 18;
    private static final int FORMAT_SINT16 = 34;
    private static final int FORMAT_UINT32 = 20;
    private static final int FORMAT_SINT32 = 36;
    private static final int FORMAT_FLOAT = 52;
    private static final int FORMAT_SFLOAT = 50;
    private AdcSummaryInfoPacket.Version version;

    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Little-endian, with b1 as the low byte, so 0x48, 0x01 gives 0x148 = 328.
     */
    private int unsignedBytesToInt(byte b1, byte b2) {
        return unsignedByteToInt(b1) + (unsignedByteToInt(b2) << 8);
    }

    private int unsignedBytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return unsignedByteToInt(b1) + (unsignedByteToInt(b2) << 8) + (unsignedByteToInt(b3) << 16) + (unsignedByteToInt(b4) << 24);
    }

    /**
     * Reinterprets the low sb bits of uValue as two's complement: when bit sb-1 is set, the result
     * is minus (2^(sb-1) less the remaining bits). For 0xFFFE with sb 16, value is 0x8000 and the
     * low bits are 0x7FFE, so the result is -(0x8000-0x7FFE) = -2.
     */
    private int unsignedToSigned(int uValue, int sb) {

        int value = 1;
        value = value << (sb - 1);
        int SignedValue;
        if ((uValue & value) != 0) {
            SignedValue = (value - (uValue & (value - 1))) * (-1);
        } else {
            SignedValue = uValue;
        }

        return SignedValue;

    }

    /**
     * Two-byte float built from a signed 12-bit mantissa (b1 plus the low nibble of b2), scaled by
     * 10 raised to a signed 4-bit exponent (the high nibble of b2). Bytes 0x19, 0xF0 give mantissa
     * 25 and exponent -1, so 2.5.
     */
    private float bytesToFloat(byte b1, byte b2) {
        int mantissa = unsignedToSigned(unsignedByteToInt(b1) + ((unsignedByteToInt(b2) & 0x0F) << 8), 12);
        int exponent = unsignedToSigned(unsignedByteToInt(b2) >> 4, 4);
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /**
     * Four-byte float built from a signed 24-bit mantissa in b1..b3, with b4 taken as a signed
     * power of ten.
     */
    private float bytesToFloat(byte b1, byte b2, byte b3, byte b4) {
        int mantissa = unsignedToSigned(unsignedByteToInt(b1) + (unsignedByteToInt(b2) << 8) + (unsignedByteToInt(b3) << 16), 24);
        return (float) (mantissa * Math.pow(10, b4));
    }

    private Integer getIntValue(byte[] value, int formatType, int offset) {

        // The field would run past the end of the buffer; the getters map this null to 0.
        if (getTypeLen(formatType) + offset > value.length)
            return null;
        Integer ret = null;

        switch (formatType) {

            case FORMAT_UINT8:
                ret = unsignedByteToInt(value[offset]);
                break;

            case FORMAT_SINT8:
                ret = unsignedToSigned(unsignedByteToInt(value[offset]), 8);
                break;

            case FORMAT_UINT16:
                ret = unsignedBytesToInt(value[offset], value[offset + 1]);
                break;

            case FORMAT_UINT32:
                ret = unsignedBytesToInt(value[offset], value[offset + 1], value[offset + 2], value[offset + 3]);
                break;

            case FORMAT_SINT16:
                ret = unsignedToSigned(unsignedBytesToInt(value[offset], value[offset + 1]), 16);
                break;

            case FORMAT_SINT32:
                ret = unsignedToSigned(unsignedBytesToInt(value[offset], value[offset + 1], value[offset + 2], value[offset + 3]), 32);
                break;

            // FLOAT and SFLOAT codes pass the length check but land here, so they yield null.
            default:
                break;
        }

        return ret;
    }

    /**
     * Must run before any getter. The version byte sits at index 9 of the packet bytes.
     */
    void setVersion(byte[] buffer) {
        version = AdcSummaryInfoPacket.Version.fromId(unsignedByteToInt(buffer[9]));
    }

    int getHeartRate(byte[] buffer) {
        if (version != null) {
            Integer heartRate = getIntValue(buffer, FORMAT_UINT16, 10);
            // A value of 255 in this two-byte field counts as no reading and becomes 0.
            return (heartRate == null || heartRate == 255) ? 0 : heartRate;
        } else
            throw new IllegalStateException("Version null. Call setVersion method first");
    }

    double getRespirationRate(byte[] buffer) {
        if (version != null) {
            Integer breathRate = getIntValue(buffer, FORMAT_UINT16, 12);
            // The value is in tenths, so 152 becomes 15.2; 65535 means no reading.
            return (breathRate == null || breathRate == 65535) ? 0 : breathRate / 10.0;
        } else
            throw new IllegalStateException("Version null. Call setVersion method first");
    }

    int getPosture(byte[] buffer) {
        if (version != null) {
            // This is a signed field, so a reading can be negative; -32768 means no reading.
            int offset = (version == Version.V3) ? 14 : 16;
            Integer posture = getIntValue(buffer, FORMAT_SINT16, offset);
            return (posture == null || posture == -32768) ? 0 : posture;
        } else
            throw new IllegalStateException("Version null. Call setVersion method first");
    }

    double getActivity(byte[] buffer) {
        if (version != null) {
            int offset = (version == Version.V3) ? 16 : 18;
            Integer activity = getIntValue(buffer, FORMAT_UINT16, offset);
            // The value is in hundredths, so 25 becomes 0.25.
            return (activity == null || activity == 65535) ? 0 : activity / 100.0;
        } else
            throw new IllegalStateException("Version null. Call setVersion method first");
    }

    int getBatteryLevel(byte[] buffer) {
        if (version != null) {
            // A single byte. A value of 255 or a short buffer gives 0, which the interpreter
            // treats as a low battery.
            int offset = (version == Version.V3) ? 20 : 24;
            Integer batteryLevel = getIntValue(buffer, FORMAT_UINT8, offset);
            return (batteryLevel == null || batteryLevel == 255) ? 0 : batteryLevel;
        } else
            throw new IllegalStateException("Version null. Call setVersion method first");
    }

    int getHeartRateVariability(byte[] buffer) {
        if (version != null) {
            int offset = (version == Version.V3) ? 28 : 35;
            Integer hrv = getIntValue(buffer, FORMAT_UINT16, offset);
            return (hrv == null || hrv == 65535) ? 0 : hrv;
        } else
            throw new IllegalStateException("Version null. Call setVersion method first");
    }

    double getCoreTemperature(byte[] buffer) {
        if (version != null) {
            int offset = (version == Version.V3) ? 37 : 61;
            Integer temperature = getIntValue(buffer, FORMAT_UINT16, offset);
            // The value is in tenths, so 371 becomes 37.1.
            return (temperature == null || temperature == 65535) ? 0 : temperature / 10.0;
        } else
            throw new IllegalStateException("Version null. Call setVersion method first");
    }

    /**
     * The low nibble of the format code is its byte count.
     */
    private int getTypeLen(int formatType) {
        return formatType & 0xF;
    }

}
