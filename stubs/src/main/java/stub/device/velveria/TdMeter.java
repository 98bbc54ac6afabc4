// Stand-in for a Velveria TD meter (TD3128 blood pressure, TD4279 glucose, TD8255 SpO2, TD2555
// scale, TD1261/TD1241 thermometers): the device at the other end of the serial (RFCOMM) link. It
// reads the SDK's command frames (0x51, command, data, 0xa3, one-byte sum) and answers them from the
// readings its caller stores, in the layout the SDK's MeterCmdService parses.
package stub.device.velveria;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A TD meter with its stored readings (newest first, index 0). It answers wake-up (0x22), model
 * (0x24), record time (0x25), record values (0x26), scale record (0x71) and clear (0x52); turn-off
 * (0x50) powers it down. A record it does not hold, and a command it does not know, get no answer.
 */
public final class TdMeter {

    private static final int HEADER = 0x51;
    private static final int FOOTER = 0xa3;

    private final String model;
    private final int users;
    private final List<int[][]> records = new ArrayList<>();
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, Integer> wrongAnswers = new HashMap<>();
    private volatile boolean on = true;

    /**
     * @param model the model, e.g. "TD3128": its digits are the project code the meter reports
     * @param users how many users the meter keeps readings for (1, 2 or 4)
     */
    public TdMeter(String model, int users) {
        this.model = model;
        this.users = users;
    }

    /** The name the meter advertises over Bluetooth. */
    public String getName() {
        return "VELVERIA " + model;
    }

    /** Stores a blood pressure reading (mmHg; pulse in beats per minute). */
    public TdMeter storeBloodPressure(Date time, int systolic, int map, int diastolic, int pulse) {
        return store(time, new int[]{systolic, map, diastolic, pulse});
    }

    /** Stores a blood glucose reading (mg/dL, general meal type). */
    public TdMeter storeGlucose(Date time, int mgdl) {
        return store(time, new int[]{mgdl & 0xff, mgdl >> 8, 0, 0});
    }

    /** Stores a temperature reading (°C, to the tenth) taken with the given ambient temperature. */
    public TdMeter storeTemperature(Date time, double object, double ambient) {
        int o = (int) Math.round(object * 10);
        int a = (int) Math.round(ambient * 10);
        return store(time, new int[]{o & 0xff, o >> 8, a & 0xff, a >> 8});
    }

    /** Stores an oximetry reading (SpO2 in %, pulse in beats per minute). */
    public TdMeter storeSpO2(Date time, int spo2, int pulse) {
        return store(time, new int[]{spo2 & 0xff, spo2 >> 8, 0, pulse});
    }

    /** Stores a scale reading (kg and body fat %, to the tenth; BMI to the tenth). */
    public TdMeter storeWeight(Date time, double kg, double bodyFat, double bmi) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int[] frame = new int[34];
        frame[3] = 1;
        frame[4] = c.get(Calendar.YEAR) - 2000;
        frame[5] = c.get(Calendar.MONTH) + 1;
        frame[6] = c.get(Calendar.DAY_OF_MONTH);
        frame[7] = c.get(Calendar.HOUR_OF_DAY);
        frame[8] = c.get(Calendar.MINUTE);
        putTenths(frame, 16, kg);
        putTenths(frame, 20, bodyFat);
        putTenths(frame, 24, bmi);
        synchronized (records) {
            records.add(0, new int[][]{frame});
        }
        return this;
    }

    /** From now on the meter answers command asked with a frame of command answered. */
    public TdMeter answerWith(int asked, int answered) {
        synchronized (wrongAnswers) {
            wrongAnswers.put(asked, answered);
        }
        return this;
    }

    /** The command bytes received so far, in order. */
    public List<Integer> commandsReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public int storedReadings() {
        synchronized (records) {
            return records.size();
        }
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Serves one link session: reads command frames from the host and writes the answers, on a
     * thread of its own that lives until the meter is turned off or the link breaks.
     */
    public Thread serve(InputStream fromHost, OutputStream toHost) {
        Thread session = new Thread(() -> {
            try {
                while (on) {
                    int[] frame = readFrame(fromHost);
                    received.add(frame[1]);
                    int[] answer = answer(frame);
                    if (answer != null) {
                        for (int b : answer) {
                            toHost.write(b);
                        }
                        toHost.flush();
                    }
                }
            } catch (IOException e) {
                // the link is gone
            }
        }, "TdMeter-" + model);
        session.setDaemon(true);
        session.start();
        return session;
    }

    private TdMeter store(Date time, int[] values) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR) - 2000;
        int[] when = {day | (month & 0x07) << 5, (month >> 3) | year << 1,
                c.get(Calendar.MINUTE), c.get(Calendar.HOUR_OF_DAY)};
        synchronized (records) {
            records.add(0, new int[][]{when, values});
        }
        return this;
    }

    private static void putTenths(int[] frame, int at, double value) {
        int tenths = (int) Math.round(value * 10);
        frame[at] = tenths >> 8;
        frame[at + 1] = tenths & 0xff;
    }

    /** A command frame: 0x51, the command, its data up to the 0xa3 footer, then the sum. */
    private static int[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) throw new IOException("link closed");
        } while (b != HEADER);
        int command = next(in);
        int length = command == 0x71 ? 7 : command == 0x72 ? 12 : 8;
        int[] frame = new int[length];
        frame[0] = HEADER;
        frame[1] = command;
        for (int i = 2; i < length; i++) {
            frame[i] = next(in);
        }
        return frame;
    }

    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new IOException("link closed");
        return b;
    }

    private int[] answer(int[] frame) {
        int command = frame[1];
        int reply;
        synchronized (wrongAnswers) {
            reply = wrongAnswers.getOrDefault(command, command);
        }
        switch (command) {
            case 0x22:
                return frame(reply, 0, 0, 0, 0);
            case 0x24: {
                int code = Integer.parseInt(model.substring(2), 16);
                return frame(reply, code & 0xff, code >> 8, 1, users);
            }
            case 0x25:
            case 0x26: {
                int[][] record = record(frame[2] | frame[3] << 8);
                if (record == null || record.length < 2) return null;
                int[] d = command == 0x25 ? record[0] : record[1];
                return frame(reply, d[0], d[1], d[2], d[3]);
            }
            case 0x71: {
                int[][] record = record(frame[3] | frame[4] << 8);
                if (record == null || record.length != 1) return null;
                int[] scale = record[0].clone();
                scale[0] = HEADER;
                scale[1] = reply;
                scale[scale.length - 2] = FOOTER;
                scale[scale.length - 1] = sum(scale);
                return scale;
            }
            case 0x52:
                synchronized (records) {
                    records.clear();
                }
                return frame(reply, 0, 0, 0, 0);
            case 0x50:
                on = false;
                return null;
            default:
                return null;
        }
    }

    private int[][] record(int index) {
        synchronized (records) {
            return index < records.size() ? records.get(index) : null;
        }
    }

    private static int[] frame(int command, int d0, int d1, int d2, int d3) {
        int[] f = {HEADER, command, d0 & 0xff, d1 & 0xff, d2 & 0xff, d3 & 0xff, FOOTER, 0};
        f[7] = sum(f);
        return f;
    }

    /** The one-byte sum of every byte but the last. */
    private static int sum(int[] f) {
        int s = 0;
        for (int i = 0; i < f.length - 1; i++) s += f[i];
        return s & 0xff;
    }
}
