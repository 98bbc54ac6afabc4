// Stand-in for ZephyrProtocol (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry): cuts the bytes
// that arrive on a client's link into packets and hands those its PacketTypeRequest asks for to
// its listeners. Packet on the link, as this stand-in reads it: 0x02 (STX), message id, payload
// length n, n payload bytes, 0x03 (ETX); bytes outside such a frame are skipped. It sends no
// requests to the device: the device is expected to stream.
package zephyr.android.BioHarnessBT;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZephyrProtocol {

    static final int ECG_MSG_ID = 0x22;
    static final int SUMMARY_MSG_ID = 0x2B;
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;

    private final PacketTypeRequest request;
    private final List<ZephyrPacketListener> listeners = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public ZephyrProtocol(BTComms comms, PacketTypeRequest request) {
        this.request = request;
        comms.attach(this);
    }

    public void addZephyrPacketEventListener(ZephyrPacketListener listener) {
        listeners.add(listener);
    }

    public void removeZephyrPacketEventListener(ZephyrPacketListener listener) {
        listeners.remove(listener);
    }

    synchronized void received(byte[] data, int length) {
        pending.write(data, 0, length);
        byte[] buffer = pending.toByteArray();
        int start = 0;
        while (true) {
            while (start < buffer.length && buffer[start] != STX) {
                start++;
            }
            if (buffer.length - start < 3) {
                break;
            }
            int end = start + 3 + (buffer[start + 2] & 0xFF);
            if (end >= buffer.length) {
                break;
            }
            if (buffer[end] != ETX) {
                start++;
                continue;
            }
            deliver(buffer[start + 1] & 0xFF, Arrays.copyOfRange(buffer, start + 3, end));
            start = end + 1;
        }
        pending.reset();
        pending.write(buffer, start, buffer.length - start);
    }

    private void deliver(int msgId, byte[] payload) {
        if (!request.wants(msgId)) {
            return;
        }
        ZephyrPacketEvent event = new ZephyrPacketEvent(this, new ZephyrPacketArgs(msgId, payload));
        for (ZephyrPacketListener listener : listeners) {
            listener.ReceivedPacket(event);
        }
    }
}
