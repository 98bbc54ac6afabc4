// Stand-in for the packet event of the Zephyr library (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry):
// what a ZephyrProtocol hands to its listeners.
package zephyr.android.BioHarnessBT;

import java.util.EventObject;

public class ZephyrPacketEvent extends EventObject {

    private final transient ZephyrPacketArgs packet;

    public ZephyrPacketEvent(Object source, ZephyrPacketArgs packet) {
        super(source);
        this.packet = packet;
    }

    public ZephyrPacketArgs getPacket() {
        return packet;
    }
}
