// Stand-in for a Zephyr BioHarness 3 chest belt at the other end of the serial (RFCOMM) link: once
// the link is up it streams a summary packet every second, the first one two seconds after the
// link came up (this stand-in's own timing), carrying the values its caller gives, until the link
// goes. The framing is the one the zephyr.android.BioHarnessBT stand-in (ZephyrProtocol) cuts:
// 0x02, message id 0x2B, payload length, payload, 0x03. The payload layout is this stand-in's own,
// shaped after what AdcZephyrBh3Interpreter reads (format version 3): byte 0 a sequence number,
// 1-2 the year, 3 the month, 4 the day, 5-8 the milliseconds of the day (all little-endian), 9 the
// version (3), 10-11 heart rate (bpm), 12-13 breathing rate (tenths of a breath per minute), 14-15
// posture (degrees, signed), 16-17 activity (hundredths of a g), 20 battery (%), 28-29 heart rate
// variability (ms), 37-38 core temperature (tenths of a degree C).
package stub.device.zephyr;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public final class BioHarness3 {

    private static final int STX = 0x02, ETX = 0x03, SUMMARY = 0x2B, VERSION = 3, LENGTH = 39;
    private static final long FIRST_MS = 2000, PERIOD_MS = 1000;

    private final String name;
    private volatile byte[] summary;
    private volatile boolean linked;

    /** @param name the name the belt pairs with, e.g. "BH BHT012345" */
    public BioHarness3(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The values the belt reports from now on. */
    public BioHarness3 summary(int heartRate, double breathingRate, double coreTemperature, int posture,
                               double activity, int heartRateVariability, int battery) {
        byte[] payload = new byte[LENGTH];
        payload[9] = VERSION;
        put16(payload, 10, heartRate);
        put16(payload, 12, (int) Math.round(breathingRate * 10));
        put16(payload, 14, posture);
        put16(payload, 16, (int) Math.round(activity * 100));
        payload[20] = (byte) battery;
        put16(payload, 28, heartRateVariability);
        put16(payload, 37, (int) Math.round(coreTemperature * 10));
        summary = payload;
        return this;
    }

    /** Whether a link is being served now. */
    public boolean isLinked() {
        return linked;
    }

    /**
     * Serves one link: writes a summary packet to the host every second from two seconds on, on a
     * thread of its own that lives until the host stops reading.
     */
    public Thread serve(OutputStream toHost) {
        Thread session = new Thread(() -> {
            linked = true;
            try {
                Thread.sleep(FIRST_MS);
                for (int sequence = 0; ; sequence++) {
                    byte[] payload = summary;
                    if (payload != null) {
                        toHost.write(frame(sequence, payload));
                        toHost.flush();
                    }
                    Thread.sleep(PERIOD_MS);
                }
            } catch (IOException | InterruptedException e) {
                // the link is gone
            } finally {
                linked = false;
            }
        }, "BioHarness3-" + name);
        session.setDaemon(true);
        session.start();
        return session;
    }

    private static byte[] frame(int sequence, byte[] values) {
        byte[] payload = values.clone();
        Calendar now = Calendar.getInstance();
        payload[0] = (byte) sequence;
        put16(payload, 1, now.get(Calendar.YEAR));
        payload[3] = (byte) (now.get(Calendar.MONTH) + 1);
        payload[4] = (byte) now.get(Calendar.DAY_OF_MONTH);
        long msOfDay = ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000
                + now.get(Calendar.MILLISECOND);
        put16(payload, 5, (int) msOfDay);
        put16(payload, 7, (int) (msOfDay >> 16));
        byte[] frame = new byte[payload.length + 4];
        frame[0] = STX;
        frame[1] = SUMMARY;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = ETX;
        return frame;
    }

    private static void put16(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }
}
