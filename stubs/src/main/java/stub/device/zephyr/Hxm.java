// Stand-in for a Zephyr HxM heart rate strap on the Bluetooth SIG Heart Rate service: once its
// heart rate measurement characteristic is subscribed it notifies each heart rate its caller gives
// as a Heart Rate Measurement value (flags byte 0, then the rate as one unsigned byte), at a
// strap's pace: the first one two seconds after the subscription (this stand-in's own timing),
// then one a second.
package stub.device.zephyr;

import java.util.function.Consumer;

public class Hxm {

    private static final long FIRST_MS = 2000, PERIOD_MS = 1000;
    private final int[] heartRates;

    public Hxm(int... heartRates) {
        this.heartRates = heartRates.clone();
    }

    /**
     * What the strap sends for a write: once subscribed (an empty write), its rates, each handed
     * to notify when the strap sends it.
     */
    public void answer(byte[] written, Consumer<byte[]> notify) {
        if (written.length != 0) return;
        try {
            Thread.sleep(FIRST_MS);
            for (int i = 0; i < heartRates.length; i++) {
                if (i > 0) Thread.sleep(PERIOD_MS);
                notify.accept(new byte[]{0, (byte) heartRates[i]});
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
