/*
 * Checks AdcCrc16ModBus as a running checksum. update adds a range of bytes, getValue reads the
 * result, reset starts over, and getAsciiBytes renders a value as four uppercase hexadecimal ASCII
 * characters.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.acon.onCallSureSync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The checksum of the Acon meter's commands (D: Acon OnCall Sure Sync). */
public class AdcCrc16ModBusTest {

    @Test
    public void matchesTheCrc16ModbusCheckValueAndAModbusFrame() {
        AdcCrc16ModBus crc = new AdcCrc16ModBus();
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        crc.update(check, 0, check.length);
        assertEquals(0x4B37, crc.getValue());
        assertArrayEquals("4B37".getBytes(StandardCharsets.US_ASCII), crc.getAsciiBytes((int) crc.getValue()));

        // Read holding registers 0..9 of slave 1: the frame's CRC is C5 CD (low byte first).
        crc.reset();
        byte[] frame = {0x01, 0x03, 0x00, 0x00, 0x00, 0x0A};
        crc.update(frame, 0, frame.length);
        assertEquals(0xCDC5, crc.getValue());
    }

    @Test
    public void coversOnlyTheWindowGivenAsTheInterfaceCallsIt() {
        AdcCrc16ModBus crc = new AdcCrc16ModBus();
        byte[] command = "AT+DA=&D# ".getBytes(StandardCharsets.US_ASCII);
        // Offset 6 with length 10 − 6 = 4 covers only the last four bytes of the ten-byte command.
        crc.update(command, 6, command.length - 6);
        assertEquals(0x9153, crc.getValue());
        assertArrayEquals("9153".getBytes(StandardCharsets.US_ASCII), crc.getAsciiBytes((int) crc.getValue()));
    }
}
