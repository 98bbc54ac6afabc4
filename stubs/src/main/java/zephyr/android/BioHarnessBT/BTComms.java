// Stand-in for the link object of the Zephyr library (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry):
// what BTClient reads from the device goes to every ZephyrProtocol opened on it.
package zephyr.android.BioHarnessBT;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BTComms {

    private final List<ZephyrProtocol> protocols = new CopyOnWriteArrayList<>();

    void attach(ZephyrProtocol protocol) {
        protocols.add(protocol);
    }

    void received(byte[] data, int length) {
        for (ZephyrProtocol protocol : protocols) {
            protocol.received(data, length);
        }
    }
}
