// Stand-in for a Vitalograph Lung Monitor BT 4000: once its data characteristic is subscribed
// (TerminalIO, com.telit.terminalio stand-in) it sends the test result its caller gives as the
// 71-byte text record that AdcVitalographLungMonitor4000Interpreter reads, in 20-byte chunks:
// byte 1 the record length, characters 14-31 six 3-digit fields (PEF L/min, FEV1 best-of, FEV1,
// FEV6, FEV1/FEV6, FEF25-75, the last four in hundredths), character 65 '0' for a valid test.
package stub.device.vitalograph;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LungMonitor4000 {

    private static final int RECORD = 71, CHUNK = 20;
    private final byte[] record;

    /** Volumes in litres, FEF25-75 in litres a second, PEF in litres a minute. */
    public LungMonitor4000(int pef, double fev1, double fev6, double ratio, double fef2575, boolean valid) {
        char[] text = new char[RECORD];
        Arrays.fill(text, ' ');
        String fields = String.format("%03d%03d%03d%03d%03d%03d", pef, hundredths(fev1), hundredths(fev1),
                hundredths(fev6), hundredths(ratio), hundredths(fef2575));
        fields.getChars(0, fields.length(), text, 14);
        text[65] = valid ? '0' : '1';
        record = new String(text).getBytes(StandardCharsets.US_ASCII);
        record[0] = 0x02;
        record[1] = RECORD;
    }

    private static int hundredths(double value) {
        return (int) Math.round(value * 100);
    }

    /** What the monitor sends for a write: nothing but the record, once it is subscribed (empty write). */
    public List<byte[]> answer(byte[] written) {
        List<byte[]> chunks = new ArrayList<>();
        if (written.length == 0) {
            for (int at = 0; at < RECORD; at += CHUNK) {
                chunks.add(Arrays.copyOfRange(record, at, Math.min(RECORD, at + CHUNK)));
            }
        }
        return chunks;
    }

    /** Makes the record's length byte wrong, as a monitor of another protocol would send. */
    public LungMonitor4000 otherProtocol() {
        record[1] = 64;
        return this;
    }
}
