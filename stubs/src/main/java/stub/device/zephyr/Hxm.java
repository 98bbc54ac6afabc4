// Stand-in for a Zephyr HxM heart rate strap on the Bluetooth SIG Heart Rate service: once its
// heart rate measurement characteristic is subscribed it notifies each heart rate its caller gives
// as a Heart Rate Measurement value (flags byte 0, then the rate as one unsigned byte), the first
// one two seconds after the subscription (this stand-in's own timing).
package stub.device.zephyr;

import java.util.ArrayList;
import java.util.List;

public class Hxm {

    private static final long FIRST_MS = 2000;
    private final int[] heartRates;

    public Hxm(int... heartRates) {
        this.heartRates = heartRates.clone();
    }

    /**
     * What the strap sends for a write: its rates once subscribed (an empty write), given two
     * seconds later.
     */
    public List<byte[]> answer(byte[] written) {
        List<byte[]> packets = new ArrayList<>();
        if (written.length == 0) {
            try {
                Thread.sleep(FIRST_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return packets;
            }
            for (int rate : heartRates) packets.add(new byte[]{0, (byte) rate});
        }
        return packets;
    }
}
