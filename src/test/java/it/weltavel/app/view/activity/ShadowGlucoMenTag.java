package it.weltavel.app.view.activity;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The GlucoMen meter's NfcV tag: answers READ SINGLE BLOCK from a memory laid out as the glucolib
 * stand-in reads it (bar code, counts and unit, one block a result), filled with the test's values.
 */
@Implements(NfcV.class)
public class ShadowGlucoMenTag extends ShadowBasicTagTechnology {

    /**
     * Static and shared by every test. meter() replaces it.
     */
    static byte[][] blocks = new byte[0][];
    /** Reads of blocks from this one on fail, as when the meter leaves the field. */
    static int lostFrom = Integer.MAX_VALUE;

    /** A meter in mg/dL holding these results, oldest first: {value, control 0/1, before meal 0/1}. */
    static void meter(String barCode, int[]... results) {
        // Blocks 0 and 1 hold the bar code, block 2 the count, then one block per result.
        blocks = new byte[3 + results.length][];
        // Padded with spaces to 8 characters. A longer code keeps only its first 8.
        byte[] code = String.format("%-8s", barCode).getBytes(StandardCharsets.US_ASCII);
        blocks[0] = new byte[]{code[0], code[1], code[2], code[3]};
        blocks[1] = new byte[]{code[4], code[5], code[6], code[7]};
        // The count is one byte, so more than 255 results wrap.
        blocks[2] = new byte[]{(byte) results.length, 0, 0, 0};
        for (int i = 0; i < results.length; i++) {
            int[] r = results[i];
            // The value is little-endian in two bytes, then flags: bit 0 control, bit 1 before
            // meal. For example, {143, 1, 0} gives {143, 0, 1, 0}.
            blocks[3 + i] = new byte[]{(byte) r[0], (byte) (r[0] >> 8), (byte) (r[1] | r[2] << 1), 0};
        }
        // Clears any loss, so lostFrom must be set after this call.
        lostFrom = Integer.MAX_VALUE;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) throw new IOException("Not connected");
        int block = data[2] & 0xFF;
        // Other commands and blocks past the memory get an error answer, not an exception, even at
        // or past lostFrom.
        if (data[1] != 0x20 || block >= blocks.length) return new byte[]{0x01, 0x10};
        if (block >= lostFrom) throw new IOException("Tag was lost");
        // A zero flags byte, then the block's 4 bytes.
        byte[] answer = new byte[5];
        System.arraycopy(blocks[block], 0, answer, 1, 4);
        return answer;
    }
}
