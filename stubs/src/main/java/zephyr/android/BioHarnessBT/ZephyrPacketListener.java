// Stand-in for ZephyrPacketListener (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry): told of each
// packet a ZephyrProtocol lets through.
package zephyr.android.BioHarnessBT;

public interface ZephyrPacketListener {

    void ReceivedPacket(ZephyrPacketEvent event);
}
