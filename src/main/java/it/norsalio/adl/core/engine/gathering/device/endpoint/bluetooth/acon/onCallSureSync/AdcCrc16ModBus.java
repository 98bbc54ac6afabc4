package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.acon.onCallSureSync;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.Checksum;

/**
 * CRC-16/MODBUS: initial value 0xFFFF, polynomial 0x8005 processed reflected (0xA001), no final
 * xor. The meter's frames carry it as four upper-case hex digits.
 */
class AdcCrc16ModBus implements Checksum {

    private static final int INITIAL = 0xFFFF;
    private static final int POLYNOMIAL_REFLECTED = 0xA001;

    private int crc = INITIAL;

    @Override
    public void update(int b) {
        // Only the low eight bits count: a sign-extended byte such as -1 (0xFFFFFFFF) is folded in
        // as 0xFF.
        crc ^= (b & 0xFF);
        for (int i = 0; i < 8; i++) {
            // Shifting right and xoring 0xA001 when the dropped bit is 1 keeps crc within
            // 0..0xFFFF, so getValue never exceeds 16 bits.
            crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLYNOMIAL_REFLECTED : crc >>> 1;
        }
    }

    @Override
    public void update(byte[] b, int off, int len) {
        // Each byte goes through update(int), so the same masking applies.
        for (int i = off; i < off + len; i++) update(b[i]);
    }

    @Override
    public long getValue() {
        return crc;
    }

    @Override
    public void reset() {
        crc = INITIAL;
    }

    /**
     * The ASCII text of a CRC value: four upper-case hex digits, e.g. 0x4B37 gives "4B37".
     */
    byte[] getAsciiBytes(int crc) {
        return String.format(Locale.ROOT, "%04X", crc & 0xFFFF).getBytes(StandardCharsets.US_ASCII);
    }
}
