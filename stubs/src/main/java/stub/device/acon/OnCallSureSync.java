// Stand-in for an Acon OnCall Sure Sync glucose meter on its custom GATT characteristic: takes the
// app's command frames (ASCII command, 0x06, CRC-16/MODBUS of the command from its 7th byte as four
// hex digits, CR CR LF), ignores a frame whose CRC is wrong, and answers "last measure" (&D#) with
// its newest reading given by the caller, framed the same way, in 20-byte notifications:
// "&D# " then 'y' when it holds none or 'n', then RS (0x1E) and "index value flags " (each field ends with a space; value mg/dL;
// flags bit 0 before meal, bit 1 after meal, bit 2 control solution). This frame layout is the
// stand-in's own, shaped after what AdcAconOnCallSureSyncInterpreter reads.
package stub.device.acon;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnCallSureSync {

    private static final byte CRC_DELIMITER = 0x06, RS = 0x1E;
    private static final int CRC_FROM = 6, CHUNK = 20;
    private final List<String> readings = new ArrayList<>();

    /** Stores a reading: value in mg/dL and its flags. */
    public OnCallSureSync store(int mgdl, boolean beforeMeal, boolean afterMeal, boolean control) {
        readings.add(mgdl + " " + ((beforeMeal ? 1 : 0) | (afterMeal ? 2 : 0) | (control ? 4 : 0)) + " ");
        return this;
    }

    public List<byte[]> answer(byte[] written) {
        List<byte[]> chunks = new ArrayList<>();
        int delimiter = indexOf(written, CRC_DELIMITER);
        if (delimiter < CRC_FROM || written.length < delimiter + 5) return chunks;
        String crc = new String(written, delimiter + 1, 4, StandardCharsets.US_ASCII);
        if (!crc.equals(crc(written, CRC_FROM, delimiter))) return chunks;
        String command = new String(written, 0, delimiter, StandardCharsets.US_ASCII);
        if (!command.startsWith("AT+DA=&D#")) return chunks;

        String text = "&D# " + (readings.isEmpty() ? "y" : "n" + (char) RS + readings.size() + " " + readings.get(readings.size() - 1));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        frame.write(bytes, 0, bytes.length);
        frame.write(CRC_DELIMITER);
        byte[] sum = crc(bytes, 0, bytes.length).getBytes(StandardCharsets.US_ASCII);
        frame.write(sum, 0, sum.length);
        frame.write(0x0D);
        frame.write(0x0D);
        frame.write(0x0A);
        byte[] all = frame.toByteArray();
        for (int at = 0; at < all.length; at += CHUNK) chunks.add(Arrays.copyOfRange(all, at, Math.min(all.length, at + CHUNK)));
        return chunks;
    }

    private static int indexOf(byte[] bytes, byte b) {
        for (int i = 0; i < bytes.length; i++) if (bytes[i] == b) return i;
        return -1;
    }

    /** CRC-16/MODBUS (initial 0xFFFF, reflected polynomial 0xA001) as four upper-case hex digits. */
    private static String crc(byte[] bytes, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return String.format("%04X", crc);
    }
}
