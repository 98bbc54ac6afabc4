// Stand-in for a Zephyr HxM heart rate strap on the Bluetooth SIG Heart Rate service: once its
// heart rate measurement characteristic is subscribed it notifies each heart rate its caller gives
// as a Heart Rate Measurement value (flags byte 0, then the rate as one unsigned byte).
package stub.device.zephyr;

import java.util.ArrayList;
import java.util.List;

public class Hxm {

    private final int[] heartRates;

    public Hxm(int... heartRates) {
        this.heartRates = heartRates.clone();
    }

    /** What the strap sends for a write: its rates once subscribed (an empty write). */
    public List<byte[]> answer(byte[] written) {
        List<byte[]> packets = new ArrayList<>();
        if (written.length == 0) {
            for (int rate : heartRates) packets.add(new byte[]{0, (byte) rate});
        }
        return packets;
    }
}
