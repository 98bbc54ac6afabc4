// Stand-in for PacketTypeRequest (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry): which packet
// kinds a ZephyrProtocol hands on.
package zephyr.android.BioHarnessBT;

public class PacketTypeRequest {

    /** ECG waveform packets, message id 0x22. */
    public boolean ECG_ENABLE;
    /** Summary packets, message id 0x2B. */
    public boolean SUMMARY_ENABLE;

    boolean wants(int msgId) {
        switch (msgId) {
            case ZephyrProtocol.ECG_MSG_ID:
                return ECG_ENABLE;
            case ZephyrProtocol.SUMMARY_MSG_ID:
                return SUMMARY_ENABLE;
            default:
                return false;
        }
    }
}
