// Stand-in for ZephyrPacketArgs (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry): one packet
// received from the BioHarness: its message id and its payload bytes.
package zephyr.android.BioHarnessBT;

public class ZephyrPacketArgs {

    private final int msgId;
    private final byte[] bytes;

    public ZephyrPacketArgs(int msgId, byte[] bytes) {
        this.msgId = msgId;
        this.bytes = bytes;
    }

    public int getMsgID() {
        return msgId;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
