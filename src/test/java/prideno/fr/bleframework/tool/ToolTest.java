package prideno.fr.bleframework.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolTest {

    @Test
    public void readsBytesAsUnsignedAndBcd() {
        assertEquals(255, Tool.uint((byte) 0xFF));
        assertEquals(128, Tool.uint((byte) 0x80));
        assertEquals(365, Tool.uint((byte) 0x01) * 256 + Tool.uint((byte) 0x6D));
        assertEquals(24, Tool.bcdValue((byte) 0x24));
        assertEquals(99, Tool.bcdValue((byte) 0x99));
        assertEquals(0x24, Tool.bcdToHex(24));
        assertEquals(0x59, Tool.bcdToHex(59));
    }

    @Test
    public void readsBitsAndPrintsHex() {
        assertTrue(Tool.bitValue((byte) 0x80, 7));
        assertFalse(Tool.bitValue((byte) 0x80, 0));
        assertTrue(Tool.bitValue((byte) 0x21, 5));
        assertEquals("0A FF 00", Tool.bytesToHexString(new byte[]{0x0A, (byte) 0xFF, 0x00}, " "));
        assertEquals("", Tool.bytesToHexString(null, " "));
    }
}
