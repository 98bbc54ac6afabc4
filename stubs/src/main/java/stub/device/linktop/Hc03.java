// Stand-in for a Linktop HC-03 device: answers the command frames that the HC-03 SDK stand-in
// (com.zendatro Communicate: module byte, then the module's bytes) writes to it with the frames that
// the SDK's tasks read, from the battery charge and the readings its caller gives. A task's start
// (0x01) is answered with that module's readings; the battery query with the charge.
package stub.device.linktop;

import java.util.ArrayList;
import java.util.List;

public class Hc03 {

    private static final byte BATTERY = 1, TEMPERATURE = 2, OXIMETER = 4, PRESSURE = 5, ECG = 6;

    private final int battery;
    private final List<byte[]> readings = new ArrayList<>();

    public Hc03(int batteryPercent) {
        this.battery = batteryPercent;
    }

    public Hc03 temperature(double celsius) {
        int hundredths = (int) Math.round(celsius * 100);
        return add(TEMPERATURE, hundredths >> 8, hundredths);
    }

    public Hc03 oximetry(int spo2, int pulse) {
        return add(OXIMETER, spo2, pulse);
    }

    public Hc03 pressure(int systolic, int diastolic, int pulse) {
        return add(PRESSURE, systolic >> 8, systolic, diastolic >> 8, diastolic, pulse);
    }

    /** ECG samples (signed 16 bit), then the heart rate, respiration rate and HRV the device computes. */
    public Hc03 ecg(int[] samples, int heartRate, int respirationRate, int hrvMs) {
        int[] wave = new int[1 + 2 * samples.length];
        wave[0] = 1;
        for (int i = 0; i < samples.length; i++) {
            wave[1 + 2 * i] = samples[i] >> 8;
            wave[2 + 2 * i] = samples[i];
        }
        add(ECG, wave);
        add(ECG, 2, heartRate);
        add(ECG, 3, respirationRate);
        return add(ECG, 4, hrvMs >> 8, hrvMs);
    }

    private Hc03 add(byte module, int... bytes) {
        byte[] frame = new byte[bytes.length + 1];
        frame[0] = module;
        for (int i = 0; i < bytes.length; i++) frame[i + 1] = (byte) bytes[i];
        synchronized (readings) {
            readings.add(frame);
        }
        return this;
    }

    /** The frames the device sends back for a command frame. */
    public List<byte[]> answer(byte[] command) {
        List<byte[]> frames = new ArrayList<>();
        if (command.length < 2) return frames;
        if (command[0] == BATTERY) {
            frames.add(new byte[]{BATTERY, (byte) battery});
        } else if (command[1] == 1) {
            synchronized (readings) {
                for (byte[] frame : readings) if (frame[0] == command[0]) frames.add(frame);
            }
        }
        return frames;
    }
}
